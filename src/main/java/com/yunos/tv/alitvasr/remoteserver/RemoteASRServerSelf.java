/*
 * Connects an AssistantClient to the BaseRemoteASRServer callbacks. start() creates and starts the
 * client once, and stop() tears it down. Client state changes map to onClientEnter and
 * onClientLeave. Incoming bytes are decoded with ASRDataPacket and passed on through
 * onClientReceive. Outgoing commands are wrapped in ASRDataPacketSelf and sent either to one
 * client id or to every client, so start() must run before any send.
 */
package com.yunos.tv.alitvasr.remoteserver;

import android.content.Context;

import com.alibaba.ailabs.tg.sdk.AssistantClient;
import com.alibaba.ailabs.tg.sdk.IReceiveListener;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

public class RemoteASRServerSelf extends BaseRemoteASRServer implements IReceiveListener {
    public static final String ASR_MODULE_NAME = "com.yunos.tv.asr:etao";
    private static final String  TAG           = "RemoteASRServerSelf";
    /**
     * Non-null only between start() and stop(); its null check makes repeated start() calls
     * no-ops.
     */
    private AssistantClient      mClient;

    public RemoteASRServerSelf(Context context) {
        super(context);
    }

    @Override
    public void start() {
        if (mClient == null) {
            // The client gets this object as its IReceiveListener, so connection state and
            // incoming packets come back through the callbacks below.
            mClient = new AssistantClient(mContext, ASR_MODULE_NAME, this, AssistantClient.Mode.AUTO_CONNECTED);
            mClient.start();
        }
    }

    @Override
    public void stop() {
        LogEx.d(TAG, "stop, context=" + mContext);
        if (mClient != null) {
            mClient.stop();
            // Clearing the field lets a later start() build a fresh client instead of reusing the
            // stopped one.
            mClient = null;
        }
    }

    @Override
    public void onClientStateChanged(int cid, int state) {
        // Exceptions from the enter and leave handlers are caught and printed rather than passed
        // back into the client's callback; any other state value is ignored.
        try {
            // 2: client left, 1: client entered
            if (state == 2) {
                onClientLeave(cid);
            } else if (state == 1) {
                onClientEnter(cid);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onReceivePackageFromClient(int cid, byte[] data) {
        // Null or empty payloads are dropped before any decode attempt.
        if (data != null && data.length > 0) {
            //根据模块不同的协议内容来处理封包的内容
            try {
                ASRDataPacket dataPacket = new ASRDataPacket();
                boolean canDecode = dataPacket.decode(data);
                // A packet that fails to decode is dropped without notice; only a successful
                // decode supplies the ASR name and payload.
                if (true == canDecode) {
                    onClientReceive(cid, dataPacket.mASRName, dataPacket.mData);
                }
            }catch (Throwable e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onSendPackageToClient(String commandType, byte[] data,int cid) {
        //根据模块不同的协议内容来处理数据
        ASRDataPacketSelf dataPackage = new ASRDataPacketSelf(commandType, data);
        LogEx.d(TAG, "send client, cid: " + cid + "data: " + dataPackage.toString());
        try {
            // Depends on start() having created mClient; any failure here, including its absence,
            // is caught and only printed.
            mClient.sendPackageToClient(dataPackage,cid);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBroadcastPackageToClient(String commandType,byte[] data) {
        //根据模块不同的协议内容来处理数据
        ASRDataPacketSelf dataPackage = new ASRDataPacketSelf(commandType, data);
        LogEx.d(TAG, "broadcast client, to send data: " + dataPackage.toString());
        try {
            // Same path as the single-client send, but goes to every connected client.
            mClient.sendBroadcastToClient(dataPackage);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
