/*
 * Bridges a paired client app to the controller. Each packet is JSON, optionally wrapped in
 * asr_data, whose pk_type selects an action and whose pk_devicemodel picks the input. Input 2 uses
 * the smart_* packet set and its own session id, while other inputs use the plain set and the
 * inherited mSessionId. Status packets are forwarded with the client id, recording packets start
 * and stop talks, and streaming, volume and result packets act on the current session. start sends
 * a smart_notice packet back to the client stored in Global.cid.
 */
package com.yunos.tv.kernel.input.devices;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.Global;
import com.yunos.tv.kernel.ctrl.IController;
import com.yunos.tv.kernel.input.IVDeviceStatusListener;
import com.yunos.tv.kernel.protocol.IParser;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.session.SessionID;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.AppUtils;
import com.yunos.tv.utils.StrUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TvAssistantDevice extends BaseDevice {

	private static final String TAG = "TvAssistantDevice";

	private static final String PACKAGE_TYPE_KEY 				= "pk_type";
	private static final String PACKAGE_KEY_DEVICE_MODEL		= "pk_devicemodel";

	private static final String PACKAGE_CONTENT_KEY 			= "pk_content";
	
	private static final String PACKAGE_VALUE_START_RECORDING 	= "record_start";
	private static final String PACKAGE_VALUE_STOP_RECORDING 	= "record_stop";

	private static final String PACKAGE_VALUE_START_RECOGNIZING = "recognize_start";
	private static final String PACKAGE_VALUE_STOP_RECOGNIZING = "recognize_stop";

	private static final String PACKAGE_VALUE_ASR_STREAMING 	= "asr_streaming";
	private static final String PACKAGE_VALUE_VOLUME 			= "volume";
	private static final String PACKAGE_VALUE_RESULT 			= "result";
	private static final String PACKAGE_VALUE_RESULT_CODE 		= "result_code";
	
	private static final String PACKAGE_VALUE_TYPE_SMART_RECOGNIZE_RESULT	= "smart_recognize_result";
	private static final String PACKAGE_VALUE_TYPE_SMART_ASR_STREAMING 		= "smart_asr_streaming";
	private static final String PACKAGE_VALUE_TYPE_SMART_RECORD_START		= "smart_record_start";
	private static final String PACKAGE_VALUE_TYPE_SMART_RECORD_STOP		= "smart_record_stop";
	private static final String PACKAGE_VALUE_TYPE_SMART_RECOGNIZE_START 	= "smart_recognize_start";
	private static final String PACKAGE_VALUE_TYPE_SMART_VOLUME				= "smart_volume";
	private static final String PACKAGE_VALUE_TYPE_SMART_CONNECT			= "smart_connect";
	private static final String PACKAGE_VALUE_TYPE_SMART_SCREEN_CLEAN 		= "smart_screen_clean";
	private static final String PACKAGE_VALUE_TYPE_SMART_BIND_SUCCESS		= "smart_bind_success";
	private static final String PACKAGE_VALUE_TYPE_SMART_BIND_REQUEST		= "smart_bind_request";
	private static final String PACKAGE_VALUE_TYPE_SMART_HEARTBEAT			= "smart_heartbeat";
	private static final String PACKAGE_VALUE_TYPE_SMART_TTS_PLAY			= "smart_tts_play";

	/**
	 * Session for input 2 packets, kept apart from mSessionId so the two packet sets never
	 * overwrite each other's session.
	 */
	private int mSpeakerSessionId;
	
	public TvAssistantDevice(IController controller) {
		super(controller);
	}

	@Override
	public Bundle onDeviceReceive(int type, int cid, Bundle bundle) {
		// The packet body comes from the data key; the reply only reports whether handling
		// succeeded.
		byte[] data = bundle.getByteArray("data");
		boolean ret = onReceivePackageFromClient(data, cid);
		return getResult(ret);
	}
	
	/**
	 * Returns false when type 1 is disabled, when input 2 arrives with Global.enableX1 off, or
	 * when parsing or a controller call throws. Otherwise it returns true, including for
	 * unrecognised pk_type values.
	 */
	private boolean onReceivePackageFromClient(byte[] data, int cid) {
		IController controller = mController;
		if (!isEnable(1)) {
			AppLog.d(TAG, "onReceivePackageFromClient, ASRKey is disable.");
			return false;
		}
		
		// Bytes are decoded with the platform default charset.
		String msg = new String(data);
		try {
			JSONObject obj = new JSONObject(msg);
			// Accepts both a bare packet and one nested under asr_data.
			JSONObject json = obj.optJSONObject("asr_data");
			if (json == null) {
				json = obj;
			}
			// A missing pk_type throws here and makes the call return false.
			String packageType = json.getString(PACKAGE_TYPE_KEY);
			// The device model string maps to an input number; input 2 takes the smart_* branch
			// below.
			int input = SessionID.getInput(json.optString(PACKAGE_KEY_DEVICE_MODEL));
			// The full packet is logged only when AppLog is not in online mode.
			if (AppLog.isOnline()) {
			} else {
				AppLog.d(TAG, "onReceivePackageFromClient: " + json.toString() + " ;packageType = " + packageType);
			}
			String pkgContent = json.optString(PACKAGE_CONTENT_KEY);
			if (2 == input) {
				if (!Global.enableX1) {
					return false;
				}

				if (PACKAGE_VALUE_TYPE_SMART_BIND_REQUEST.equalsIgnoreCase(packageType)) {
					controller.onDeviceStatus(IVDeviceStatusListener.STATUS_REQUEST_BIND, json, cid);
				} else if (PACKAGE_VALUE_TYPE_SMART_CONNECT.equalsIgnoreCase(packageType)) {
					controller.onDeviceStatus(IVDeviceStatusListener.STATUS_CONNECT, json, cid);
					
				} else if (PACKAGE_VALUE_TYPE_SMART_SCREEN_CLEAN.equalsIgnoreCase(packageType)) {
					controller.onDeviceStatus(IVDeviceStatusListener.STATUS_SCREEN_CLEAN, json, cid);
				} else if (PACKAGE_VALUE_TYPE_SMART_RECORD_START.equalsIgnoreCase(packageType)) {
					// Remembers which client started recording, so start addresses its notice to
					// that client.
					Global.cid = cid;
					// The input value doubles as the port for the generated session id.
					mSpeakerSessionId = SessionID.generateSessionId(input);
					controller.startTalk(mSpeakerSessionId);
					
				} else if (PACKAGE_VALUE_TYPE_SMART_RECORD_STOP.equalsIgnoreCase(packageType)) {
					controller.stopTalk(mSpeakerSessionId);
					
				} else if (PACKAGE_VALUE_TYPE_SMART_ASR_STREAMING.equalsIgnoreCase(packageType)) {
					// Unlike the plain asr_streaming path, this passes detectByQuestion as false.
					mSpeakerSessionId = onStream(controller, input, mSpeakerSessionId, pkgContent, false);
					Log.d(TAG, "####onReceivePackageFromClient: pkgContent = " + pkgContent);
					
				} else if (PACKAGE_VALUE_TYPE_SMART_VOLUME.equalsIgnoreCase(packageType)) {
					// pkgContent is read as an integer, with 0 passed as the fallback.
					controller.onVolume(mSpeakerSessionId, StrUtils.toInt(pkgContent, 0));
					
				} else if (PACKAGE_VALUE_TYPE_SMART_RECOGNIZE_START.equalsIgnoreCase(packageType)) {
				} else if (PACKAGE_VALUE_TYPE_SMART_RECOGNIZE_RESULT.equalsIgnoreCase(packageType)) {
					
					// Without a parser the controller still gets onNLPResult, with null data; the
					// parser receives both the unwrapped JSON and the raw bytes.
					ProtocolData data1 = null;
					IParser parser = controller.getIParser();
					if (parser != null) {
						data1 = parser.onParser(2, json, data);
					}

					controller.onNLPResult(mSpeakerSessionId, data1);
					
				} else if (PACKAGE_VALUE_TYPE_SMART_BIND_SUCCESS.equalsIgnoreCase(packageType)) {
					controller.onDeviceStatus(IVDeviceStatusListener.STATUS_BIND_SUCCESS, json, cid);
				} else if (PACKAGE_VALUE_TYPE_SMART_HEARTBEAT.equalsIgnoreCase(packageType)) {
					controller.onDeviceStatus(IVDeviceStatusListener.STATUS_HEART_BEAT, json, cid);
				} else if (PACKAGE_VALUE_TYPE_SMART_TTS_PLAY.equalsIgnoreCase(packageType)) {
					controller.onDeviceStatus(IVDeviceStatusListener.STATUS_TTS_PLAY, json, cid);
				}
				
			} else {
				if (PACKAGE_VALUE_VOLUME.equalsIgnoreCase(packageType)) {
					// Volume for non-smart inputs applies to the inherited mSessionId, not
					// mSpeakerSessionId.
					controller.onVolume(mSessionId, StrUtils.toInt(pkgContent, 0));
				} else if (PACKAGE_VALUE_START_RECORDING.equalsIgnoreCase(packageType)) {
					// Each record_start replaces the stored session, so a later record_stop only
					// stops the most recent one.
					mSessionId = SessionID.generateSessionId(input);
					controller.startTalk(mSessionId);
					
				} else if (PACKAGE_VALUE_STOP_RECORDING.equalsIgnoreCase(packageType)) {
					controller.stopTalk(mSessionId);
					
				} else if (PACKAGE_VALUE_START_RECOGNIZING.equalsIgnoreCase(packageType)) {
				} else if (PACKAGE_VALUE_STOP_RECOGNIZING.equalsIgnoreCase(packageType)) {
				} else if (PACKAGE_VALUE_ASR_STREAMING.equalsIgnoreCase(packageType)) {
					// Plain streaming detects by question and keeps any session onStream opened.
					mSessionId = onStream(controller, input, mSessionId, pkgContent, true);
				} else if (PACKAGE_VALUE_RESULT.equalsIgnoreCase(packageType)) {
				} else if (PACKAGE_VALUE_RESULT_CODE.equalsIgnoreCase(packageType)) {
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Any JSON or controller error becomes a false ret instead of propagating.
			return false;
		}
		
		return true;
	}

	@Override
	public boolean start(int sesionId, Context context, String text, boolean isOpenFarMic) {
		CoreManager coreManager = CoreManager.getCoreManager();
		coreManager.sendPackageToClient(null, 
				sendNoticeToClient(mController.getContext(), text, isOpenFarMic), Global.cid);
		return true;
	}

	/**
	 * Builds the notice JSON with pk_type smart_notice, this device's model, the app version code,
	 * command_type request, and a pk_content object holding text and open_mic. On a JSONException
	 * the fields already put are still returned.
	 */
	public static String sendNoticeToClient(Context context, String text, boolean isOpenFarMic) {
		AppLog.d(TAG, "sendNoticeToClient .tts = " + text + " ;openMic = " + isOpenFarMic);
		JSONObject json = new JSONObject();
		try {
			json.put("pk_type", "smart_notice");
			json.put("pk_devicemodel", Build.MODEL);
			json.put("pk_versioncode", AppUtils.getAppVersionCode(context));
			json.put("command_type", "request");
			
			JSONObject contentObj = new JSONObject();
			// Null text is sent as an empty string so the field is always present.
			contentObj.put("text", text == null ? "" : text);
			contentObj.put("open_mic", isOpenFarMic);
			json.put("pk_content", contentObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
