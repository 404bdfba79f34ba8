/*
 * Handles ASR commands from a far-field microphone source. onDeviceReceive first checks that the
 * type is enabled. onFarDeviceData then reads type, command and param from the Bundle and maps
 * cmd_start, cmd_stop, cmd_stream and cmd_volume onto controller calls that share mSessionId. Any
 * exception is caught and yields a null reply.
 */
package com.yunos.tv.kernel.input.devices;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.yunos.tv.kernel.ctrl.IController;
import com.yunos.tv.kernel.session.SessionID;
import com.yunos.tv.utils.StrUtils;

import org.json.JSONObject;

public class FarDevice extends BaseDevice {

	public FarDevice(IController controller) {
		super(controller);
	}
	
	@Override
	public Bundle onDeviceReceive(int type, int cid, Bundle bundle) {
		if (!isEnable(type)) {
			Log.d(TAG, "onFarDeviceData, ASRKey is disable.");
			return null;
		}
		
		Bundle result = null;
		try {
			result = onFarDeviceData(bundle);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns a ret=true Bundle for a recognised asr command, and null for another type, a null
	 * command or an unknown command. A null bundle throws here, and onDeviceReceive catches it.
	 */
	private Bundle onFarDeviceData (Bundle bundle) throws Throwable {
		Bundle result = null;
		String type = bundle.getString("type");
		String cmd = bundle.getString("command");
		String data = bundle.getString("param");
		
		if (cmd != null && StrUtils.equalsIgnoreCase(type, "asr")) {
			Log.d(TAG, "onFarDeviceData: cmd = " + cmd 
					+ ",type = " + type + ", param = " + data);
			
			IController controller = mController;
			result = getResult(true);
			if ("cmd_start".equals(cmd)) {
				// Port 4 tags sessions from this source; the same port is passed to onStream
				// below.
				mSessionId = SessionID.generateSessionId(4);
				controller.startTalk(mSessionId);
			} else if ("cmd_stop".equals(cmd)) {
				controller.stopTalk(mSessionId);
			} else if ("cmd_stream".equals(cmd)) {
				// Streams with detectByQuestion true and keeps whatever session id onStream used
				// or opened.
				mSessionId = onStream(controller, 4, mSessionId, data, true);
			} else if ("cmd_volume".equals(cmd)) {
				// param must be JSON with an integer volume field; otherwise the exception escapes
				// to onDeviceReceive, which then returns null even though result was already set.
				JSONObject json = new JSONObject(data);
				controller.onVolume(mSessionId, json.getInt("volume"));
			} else {
				Log.e(TAG, "onFarDeviceData: not support cmd = " + cmd + " type = " + type);
				result = null;
			}
		} else {
			Log.e(TAG, "onFarDeviceData: cmd = " + cmd + " type = " + type);
		}
		return result;
	}

	@Override
	public boolean start(int sesionId, Context context, String text, boolean isOpenFarMic) {
		return oprDevice (context, true);
	}

	@Override
	public boolean stop(int sessionId, Context context) {
		return oprDevice (context, false);
	}
	
	private static boolean oprDevice (Context context, boolean isStart) {
		
		return false;
	}

}
