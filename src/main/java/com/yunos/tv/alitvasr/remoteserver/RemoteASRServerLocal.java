/*
 * Server variant that reaches clients through the SDK's LocalAssistantClient instead of binding
 * the service itself. It acts as the client's IReceiveListener, turning state changes and packets
 * into the base class's enter, leave and receive calls, and it sends with ASRDataPacketSelf. start
 * creates the client once. stop stops it but keeps the reference, so a later start does not create
 * a new client.
 */
package com.yunos.tv.alitvasr.remoteserver;

import android.content.Context;

import com.alibaba.ailabs.tg.sdk.IReceiveListener;
import com.alibaba.ailabs.tg.sdk.LocalAssistantClient;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

public class RemoteASRServerLocal extends BaseRemoteASRServer implements IReceiveListener {

	private static final String TAG = "RemoteASRServerSelf";

	private LocalAssistantClient mClient = null;

	public RemoteASRServerLocal(Context context) {
		super(context);
	}

	@Override
	public void start() {

		if (this.mClient == null){
			this.mClient = new LocalAssistantClient(this.mContext, ASR_MODULE_NAME, this);
		}
	}

	@Override
	public void stop() {

		LogEx.d(TAG, "stop, context=" + mContext);
		if (mClient != null){
			mClient.stop();
		}
	}

	@Override
	public void onClientStateChanged(int cid, int state) {
		try {
			// 2: disconnected, 1: connected
			if (state == 2){
				onClientLeave(cid);
			} else if (state == 1){
				onClientEnter(cid);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceivePackageFromClient(int cid, byte[] pktData) {
		if (pktData != null && pktData.length>0){
			try {
				// Decoded with ASRDataPacket, which uses the same JSON keys as ASRDataPacketSelf
				// on the sending side.
				ASRDataPacket msgPack = new ASRDataPacket();

				if (msgPack.decode(pktData)){
					RemoteASRServerLocal.this.onClientReceive(cid, msgPack.mASRName, msgPack.mData);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onSendPackageToClient(String commandType, byte[] pktData, int cid) {
		ASRDataPacketSelf msgPacku = new ASRDataPacketSelf(commandType, pktData);
		LogEx.d(TAG, "send client, cid: " + cid + "data: " + msgPacku.toString());

		try {
			// Before start, mClient is null; the exception is caught as a Throwable and printed.
			this.mClient.sendPackageToClient(msgPacku, cid);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBroadcastPackageToClient(String commandType, byte[] pktData) {
		ASRDataPacketSelf msgPacku = new ASRDataPacketSelf(commandType, pktData);
		LogEx.d(TAG, "broadcast client, to send data: " + msgPacku.toString());

		try {
			this.mClient.sendBroadcastToClient(msgPacku);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


}
