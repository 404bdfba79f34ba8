package com.yunos.tv.alitvasr.remoteserver;

/**
 * Called by BaseRemoteASRServer outside its client-list lock.
 */
public interface IVCServerDataReceiveListener {
	
	/**
	 * 收到数据包
	 * @param pktData	包数据
	 * @param cid 客户端ID
	 */
	public void onReceivePackageFromClient(byte[] pktData, int cid);
	
	/**
	 * 设备状态变更
	 * @param deviceId 设备ID
	 * @param state 状态，1为连接，0为断开
	 * @param lastClientNum 当前连接的客户端数量
	 */
	public void onClientStateChanged(int deviceId, int state, int lastClientNum);
}
