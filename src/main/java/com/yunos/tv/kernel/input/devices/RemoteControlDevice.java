/*
 * Turns remote-control key status into talk sessions: status 1 opens a new session on port 0, and
 * status 2 stops the current one. A ret Bundle reports success, while a null controller or bundle,
 * or a disabled type, yields null.
 */
package com.yunos.tv.kernel.input.devices;

import android.os.Bundle;
import android.util.Log;

import com.yunos.tv.kernel.ctrl.IController;
import com.yunos.tv.kernel.session.SessionID;

public class RemoteControlDevice extends BaseDevice {
	
	public RemoteControlDevice(IController controller) {
		super(controller);
	}

	@Override
	public Bundle onDeviceReceive(int type, int cid, Bundle bundle) {
		Bundle result = null;
		IController controller = mController;
		if (controller != null && bundle != null) {
			if (!isEnable(type)) {
				Log.e(TAG, "asr disable");
			} else {
				// A missing status counts as 2, so an empty bundle stops the current session; any
				// other value matches no case and gives ret=false.
				int status = bundle.getInt("status", 2);
				boolean success = false;
				switch (status) {
				case 1: 
					mSessionId = SessionID.generateSessionId(0);
					success = controller.startTalk(mSessionId);
					if (!success) {
						Log.e(TAG, "start talk error");
					}
					break;
				case 2: 
					success = controller != null;
					if (success) {
						controller.stopTalk(mSessionId);
					}
					break;
				}
				result = getResult(success);
			}
		}
		
		return result;
	}

}
