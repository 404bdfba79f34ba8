/*
 * Routes each request from the agent thread to a bridge adapter. Discovery, bind and status-change
 * requests go to the matching IotBridgeAdapter send method, command responses are dropped, and
 * other types are only logged. The adapter is stored as Object and cast on each call, so the
 * constructor argument must be an IotBridgeAdapter.
 */
package com.zenratra.iot.core;

import com.zenratra.iot.IotBridgeAdapter;
import com.zenratra.iot.intf.IDeviceNotify;
import com.zenratra.iot.utils.IoTLog;
import com.zenratra.iot.utils.request_t;

public class IoTDeviceNotify implements IDeviceNotify {
	private Object mObj;

	@Override
	public void onNotify(request_t param) {
		IoTLog.d("<IoTDeviceNotify>[onNotify] type =  " + param.type + " request = " + param.request);
		switch (param.type) {
		case REQ_DISCOVERY_INFO:
			((IotBridgeAdapter) mObj).sendDiscoveryInfo(param.request);
			break;
		case REQ_BIND_INFO:
			((IotBridgeAdapter) mObj).sendBindToServer(param.request);
			break;
		case REQ_CMD_RESPONSE:

			break;
		case REQ_STATUS_CHANGE:
			((IotBridgeAdapter) mObj).sendStateChangeToServer(param.request);
			break;
		default:
			IoTLog.d("<IoTDeviceNotify>[onNotify] Don't support the request");
			break;
		}

	}

	public IoTDeviceNotify(Object obj) {
		mObj = obj;
	}

}
