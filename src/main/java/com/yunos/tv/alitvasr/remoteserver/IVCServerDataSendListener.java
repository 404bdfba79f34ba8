package com.yunos.tv.alitvasr.remoteserver;

/**
 * commandType becomes the packet's asr_name field on the wire.
 */
public interface IVCServerDataSendListener {
	/**
	 * 发送一个数据包到设备
	 * @param pktData	待发送数据包
	 * @param cid 客户端ID
	 */
	public void onSendPackageToClient(String commandType, byte[] pktData, int cid);
	
	/**
	 * 广播一个数据包到所有连接上的设备
	 * @param pktData	待广播数据包
	 */
	public void onBroadcastPackageToClient(String commandType, byte[] pktData);

}
