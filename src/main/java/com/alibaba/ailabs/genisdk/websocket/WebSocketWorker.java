package com.alibaba.ailabs.genisdk.websocket;

import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.ailabs.genisdk.utils.LogUtils;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 网关连接类: text frames are commands, binary frames are attachments of the commands. Opening and
 * closing are reported to DeviceController.
 */
public class WebSocketWorker extends WebSocketClient {

    public WebSocketWorker(URI serverUri, Draft draft) {
        super(serverUri, draft);
        if ("wss".equalsIgnoreCase(serverUri.getScheme())) {
            AsrWebSocketWorker.initTlsSocket(this);
        }
    }

    /**
     * The token check and the connected state come before the boot flow, because the boot flow's
     * first step purges the messages queued before it; the boot flow ends in the status sync.
     */
    @Override
    public void onOpen(ServerHandshake handShake) {
        LogUtils.d("gateway [onOpen] httpStatus:" + handShake.getHttpStatus() + " | httpStatusMessage:"
                + handShake.getHttpStatusMessage(), WebSocketWorker.class);
        DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_STARTUP_CONNECTED);
        DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_STARTUP_CHECK_ACCESSTOKEN);
        DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_STARTUP_SYSTEM_READY);
    }

    @Override
    public void onMessage(String message) {
        GatewayBridge.getInstance().onReceivedCommand(message);
    }

    /**
     * The attachment is copied into a buffer of its own size, since its reader writes the whole
     * backing array.
     */
    @Override
    public void onMessage(ByteBuffer bytes) {
        ByteBuffer attachment = ByteBuffer.allocate(bytes.remaining());
        attachment.put(bytes);
        attachment.flip();
        GatewayBridge.getInstance().onReceivedAttachment(attachment);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtils.d("gateway web socket is onClose:" + code + ",reason=" + reason + ",remote=" + remote,
                WebSocketWorker.class);
        DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_STARTUP_DISCONNECTED);
    }

    @Override
    public void onError(Exception e) {
        LogUtils.d("gateway web socket is onError:" + e.getMessage(), WebSocketWorker.class);
    }
}
