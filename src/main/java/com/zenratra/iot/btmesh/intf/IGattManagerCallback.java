package com.zenratra.iot.btmesh.intf;

import com.zenratra.iot.btmesh.utils.BTDevice;

/**
 * Receives init, bond, discovery, login and online-state events, plus requests to send or remove a
 * message by id.
 */
public interface IGattManagerCallback {

	/** 
	 * @ func: gatt init callback
	 * @ param: reason
	 */
	void onGattInitCallback(int reason);
    /** 
	 * @ func: bond result
	 * @ param: dev, error
	 */
	void notifyBondResult(BTDevice dev, int error);
	
	void notifyDeviceFound(BTDevice dev);
	
	void notifyMasterDeviceLogined();
	
	void notifyOnlineStateChange(int id, boolean isOnline, byte brightness);

	void notifySendMessage(int linkid, int msgid, int destid, Object obj, int timeOut);

	void notifyRemoveMessage(int id);
	
	int OfflineDevNotify();

}
