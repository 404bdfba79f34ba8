/*
 * Callback through which a policy reports login and mesh-update results per device, and
 * online-state changes with brightness.
 */
package com.zenratra.iot.btmesh.intf;

import com.zenratra.iot.btmesh.utils.BTDevice;

public interface IOemPolicyCallback {

    /**
	 * @ func: login
	 * @ param: dev, error
	 */
	void onLogin(BTDevice dev, int error);
	
	void onUpdateMeshResult(BTDevice dev, int error);
	
	void onlineStateNotify(int id, boolean isOnline, byte brightness);
}
