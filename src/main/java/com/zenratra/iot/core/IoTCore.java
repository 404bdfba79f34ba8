/*
 * Central singleton that joins the service manager and the agent. init hands itself to
 * IoTServiceManager and then takes the IoTAgent singleton. After that, outgoing requests go to the
 * agent and incoming commands go to the service manager. It also holds the user account id that
 * services read back. Until init has set them, request and command return -1.
 */
package com.zenratra.iot.core;

import android.content.Context;

import com.zenratra.iot.utils.IoTLog;
import com.zenratra.iot.utils.command_t;
import com.zenratra.iot.utils.request_t;

public final class IoTCore {

	private static volatile IoTCore singleInstance = null;

	private IoTServiceManager mSrvMng;
	private IoTAgent mIotAgent;

	/* user account id */
	private String mUserAccountId;

	private IoTCore() {
	}

	public static IoTCore getInstance() {
		if (singleInstance == null) {
			synchronized (IoTCore.class) {
				if (singleInstance == null) {
					singleInstance = new IoTCore();
				}
			}
		}
		return singleInstance;
	}

	public int init(Context context) {
		int error = -1;
		mSrvMng = IoTServiceManager.getInstance(context);
		if (mSrvMng == null) {
			IoTLog.d("IoTCore: init Fatal error! create IoTServiceManager failed, abort.");
			return error;
		} else {
			// If the agent lookup below fails, mSrvMng is still set, so command() keeps forwarding
			// while request() returns -1.
			mSrvMng.init(this);
		}

		mIotAgent = IoTAgent.getInstance();
		if (mIotAgent == null) {
			IoTLog.d("IoTCore: init Fatal error! create IoTAgent failed, abort.");
			return error;
		}

		return 0;
	}

	/* request informtion to zenratra server */
	public int request(request_t req) {
		IoTLog.d("<IoTCore>[request]: begin." + req.toString());
		int error = -1;

		if (mIotAgent != null) {
			return mIotAgent.request(req);
		} else {
			IoTLog.d("<IoTCore>[request]: request Fatal error! create IotAgent failed, abort.");
		}

		return error;
	}

	/* process the command from zenratra server */
	public int command(command_t cmd) {
		if (mSrvMng != null)
			return mSrvMng.command(cmd);

		return -1;
	}

	/* set the user account id */
	public void setUserAccountId(String userid) {
		mUserAccountId = userid;
	}

	public String getUserAccountId() {
		return mUserAccountId;
	}

}
