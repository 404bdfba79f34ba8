package com.zenratra.iot.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenratra.iot.utils.CommandBase;
import com.zenratra.iot.utils.DevBoundInfo;
import com.zenratra.iot.utils.DeviceFoundInfo;
import com.zenratra.iot.utils.DeviceStateChangeInfo;
import com.zenratra.iot.utils.IoTLog;
import com.zenratra.iot.utils.command_t;
import com.zenratra.iot.utils.request_t;
import com.zenratra.iot.utils.request_type_t;
import com.zenratra.iot.utils.search_type_t;

/**
 * Base for device services: keeps the local device table, holds a task handler, and builds the
 * JSON payloads sent through the service manager.
 */
public class IoTServiceBase extends CommandBase {

	protected IoTServiceManager mSrvManager;
	protected IoTCore mIoTCore;

	/* device local manager */
	protected IoTLocalDeviceManager mLocalDeviceManager;

	protected HandlerThread mHanderThread;
	/**
	 * Must be set by a subclass before command is called.
	 */
	protected Handler mHander;
	
	/* service name */
	protected String mServiceName;

	/* action types handled by the service */
	protected String mActionType[] = { "powerstate", "color", "brightness",
			"mode" };

	/*
	 * search type can be app or audio, which kind of search the service
	 * received now
	 */
	protected search_type_t mSearchType = search_type_t.SEARCH_TYPE_AUDIO;

	/* Constructor */
	public IoTServiceBase(String serviceName) {
		mServiceName = serviceName;
		mLocalDeviceManager = new IoTLocalDeviceManager();
	}

	/* get the service name */
	public String getServiceName() {
		return mServiceName;
	}

	/* scan device */
	public void scan(search_type_t type) {

	}

	/* init */
	public void init(IoTServiceManager srvmanager, IoTCore core) {
		mSrvManager = srvmanager;
		mIoTCore = core;
	}

	/* request informtion to zenratra server */
	public int request(request_t req) {
		// Stays -1 until init has supplied a service manager.
		int retval = -1;
		if (mSrvManager != null) {
			retval = mSrvManager.request(req);
		}
		return retval;
	}

	public int command(command_t cmd) {
		/* send the command to the handle in the task thread */
		Message msg = Message.obtain(mHander, cmd.type.code, cmd);
		mHander.sendMessage(msg);

		return 0;
	}

	protected String createToken(String device_id) {
		// The base class supplies an empty token.
		return "";
	}

	public String getUserAccountId() {
		// Null until init has run and an account id has been set on the core.
		String userid = null;

		if (mIoTCore != null)
			userid = mIoTCore.getUserAccountId();

		return userid;
	}

	/* escape a value for use inside a JSON string literal */
	private static String jsonEscape(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/* upload bind information */
	protected void uploadDevBoundInfo(DevBoundInfo info) {
		String searchtype;
		if (search_type_t.SEARCH_TYPE_APP == mSearchType) {
			searchtype = "app";
		} else {
			searchtype = "audio";
		}

		// Field values are JSON-escaped before they are pasted in, except dev_prop, which callers
		// pass with its quotes already backslash-escaped. Alias, zone and extensions are always
		// empty, and both model keys carry dev_model.
		String bind_info = "{" + "\"bindSuccess\": " + info.bindsuccess + ","
				+ "\"error\": \"" + jsonEscape(info.error) + "\"," + "\"searchSource\": \""
				+ searchtype + "\","
				+ "\"subDevice\": {"
				+ "\"subDeviceId\": \"" + jsonEscape(info.dev_id) + "\","
				+ "\"subDeviceType\": \"" + jsonEscape(info.dev_type) + "\","
				+ "\"subDeviceAlias\": \"" + "" + "\"," + "\"subDeviceBrand\": \""
				+ jsonEscape(info.dev_brand) + "\"," + "\"subDeviceZone\": \"" + "" + "\","
				+ "\"subDeviceIcon\": \"" + jsonEscape(info.dev_icon) + "\","
				+ "\"subDeviceProperties\": \"" + info.dev_prop + "\","
				+ "\"subDeviceModel\": \"" + jsonEscape(info.dev_model) + "\","
				+ "\"subDeviceParticularModel\": \"" + jsonEscape(info.dev_model) + "\","
				+ "\"subDeviceToken\": \"" + jsonEscape(info.dev_token) + "\","
				+ "\"subDevicePlatform\": \"" + jsonEscape(info.dev_platform) + "\","
				+ "\"extensions\": \"" + "" + "\"" + "}}" + " ";

		IoTLog.d("<IoTServiceBase>[uploadDevBoundInfo] info: " +bind_info);
		
		request_t request = new request_t();
		request.type = request_type_t.REQ_BIND_INFO;
		request.request = bind_info;

		// The send result is not passed back.
		request(request);
	}

	/* upload discovery information to zenratra server */
	protected int uploadDevFoundInfo(DeviceFoundInfo info) {
		request_t request;
		String searchtype;		
		String dev_info;

		if (search_type_t.SEARCH_TYPE_APP == mSearchType) {
			searchtype = "app";
		} else {
			searchtype = "audio";
		}
		
		// A null dev_id still sends a discovery request, with an empty payload.
		if(info.dev_id == null) {
			dev_info = "";
		}else {
			dev_info = "{ \"subDeviceId\": \"" + jsonEscape(info.dev_id) + "\","
					+ "\"subDeviceType\": \"" + jsonEscape(info.dev_type) + "\","
					+ "\"subDeviceBrand\": \"" + jsonEscape(info.dev_brand) + "\","
					+ "\"subDevicePlatform\": \"" + jsonEscape(info.dev_platform) + "\","
					+ "\"searchSource\": \"" + searchtype + "\" }";
		}
		
		request = new request_t();
		request.type = request_type_t.REQ_DISCOVERY_INFO;
		request.request = dev_info;
		
		IoTLog.d("<IoTServiceBase>[uploadDevFoundInfo] info: " +dev_info);
		
		return request(request);
	}


	/* upload device state changes to the server */
	protected void uploadDevStateChangeInfo(DeviceStateChangeInfo info) {
		
		// fullData is false, so the server gets only this one device's status.
		String req = "{\"fullData\": false,"
				+ "\"subDeviceStatuses\": ["
				+ " {\"subDeviceId\": \""
				+ info.dev_id
				+ "\",\"status\": \""
				+ info.dev_status + "\"" + "}]}";

		request_t request = new request_t();
		request.type = request_type_t.REQ_STATUS_CHANGE;
		request.request = req;
		
		IoTLog.d("<IoTServiceBase>[uploadDevStateChangeInfo] info: " +req);

		request(request);
	}
}
