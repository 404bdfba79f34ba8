/*
 * Shared base for input devices that turn received commands into calls on an IController. It holds
 * the controller and the current session id. Subclasses overwrite that id when they start a talk
 * and read it back when they stop, stream or set volume. Its start and stop return false unless a
 * subclass overrides them.
 */
package com.yunos.tv.kernel.input.devices;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.yunos.tv.kernel.ctrl.IController;
import com.yunos.tv.kernel.input.IDevice;
import com.yunos.tv.kernel.session.SessionID;
import com.yunos.tv.kernel.session.SessionManager;

import org.json.JSONObject;

public abstract class BaseDevice implements IDevice {

	protected static final String TAG = "BaseDevice";
	
	protected IController mController;
	protected int mSessionId;
	
	public BaseDevice(IController controller) {
		mController = controller;
	}
	
	public IController getController () {
		return mController;
	}

	@Override
	public void onDeviceStateChanged(int type, int state, int cid, Bundle extra) {
		if (mController != null) {
			SessionManager sm = mController.getSessionManager();
			if (sm != null) {
				sm.onDeviceStatusUpdated(type, state);
			}
		}
	}

	@Override
	public boolean start(int sesionId, Context context, String text, boolean isOpenFarMic) {
		return false;
	}

	@Override
	public boolean stop(int sessionId, Context context) {
		return false;
	}
	
	/**
	 * Parses pkgContent as JSON with question and finish fields and feeds it to the controller. It
	 * returns the session id it used, which callers store so later chunks reach the same session.
	 * Empty content, a null controller or unparsable JSON return the passed id unchanged.
	 */
	protected int onStream (IController controller, int port, int sessionId, 
			String pkgContent, boolean detectByQuestion) {
		
		if (controller != null && !TextUtils.isEmpty(pkgContent)) {
			try {
				JSONObject json = new JSONObject(pkgContent);
				String question = json.optString("question");
				boolean finish = json.optBoolean("finish");
				
				if (!controller.isSessionValid()) {
					// no active session: open one just for this stream
					sessionId = SessionID.generateSessionId(port);
					controller.startTalk(sessionId);
					controller.onStream(sessionId, question, finish, detectByQuestion);
					// A one-shot session opened here is closed as soon as a chunk marks finish
					// true.
					if (finish) {
						controller.stopTalk(sessionId);
					}
				} else {
					controller.onStream(sessionId, question, finish, detectByQuestion);
				}		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sessionId;
	}
	
	/**
	 * Wraps a success flag under the key ret, the reply format the onDeviceReceive implementations
	 * return.
	 */
	protected static Bundle getResult (boolean ret) {
		Bundle result = new Bundle();
		result.putBoolean("ret", ret);
		return result;
	}
	
	/**
	 * With no controller, every type counts as enabled.
	 */
	protected boolean isEnable (int type) {
		return mController != null ? mController.isAsrEnable(type) : true;
	}

}
