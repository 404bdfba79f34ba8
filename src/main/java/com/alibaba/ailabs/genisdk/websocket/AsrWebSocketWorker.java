/*
 * Client side of the cloud speech-recognition WebSocket. It opens the connection, using TLS for
 * wss URIs, and records whether the handshake succeeded. It turns each JSON text message into
 * screen updates, log uploads and gateway events. Partial results stream to the display until a
 * message carries eof 1, and then non-empty final text goes to the gateway together with the
 * recorded speech file. The connectionReady flag is written by the socket callbacks and read by
 * other threads through isConnectionReady.
 */
package com.alibaba.ailabs.genisdk.websocket;

import com.alibaba.ailabs.genisdk.bridge.CloudASREngineBridge;
import com.alibaba.ailabs.genisdk.bridge.DisplayBridge;
import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.ailabs.genisdk.data.STSLogger;
import com.alibaba.ailabs.genisdk.data.event.GatewayEvent;
import com.alibaba.ailabs.genisdk.data.event.TextRecognizeEventParams;
import com.alibaba.ailabs.genisdk.data.event.UploadSpeechEventParams;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.StringUtil;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * asr云识别连接类，接收云端识别出的字符串
 */

public class AsrWebSocketWorker extends WebSocketClient {
    /**
     * volatile because the library's callbacks write it on its own thread while other threads poll
     * it.
     */
    private volatile boolean connectionReady = false;

    public AsrWebSocketWorker(URI serverUri, Draft draft) {
        super(serverUri, draft);
        // This is a static flag, so it turns on the library's debug logging for every WebSocket in
        // the process, not only this one.
        WebSocketImpl.DEBUG = true;

        // Done in the constructor so the TLS socket is in place before any connect call. ws URIs
        // keep the library's default socket.
        if ("wss".equalsIgnoreCase(serverUri.getScheme())) {
            initTlsSocket(this);
        }
    }

    @Override
    public void onOpen(ServerHandshake handShake) {
        LogUtils.d("asr [onOpen] httpStatus:" + handShake.getHttpStatus() + " | httpStatusMessage:"
                + handShake.getHttpStatusMessage(), AsrWebSocketWorker.class);
        // Only a 101 Switching Protocols response marks the connection usable. Any other status
        // leaves the flag false.
        if (handShake.getHttpStatus() == 101) {
            connectionReady = true;
        }
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        LogUtils.d("[asr onWebsocket Ping]getReadyState:" + conn.getReadyState());
        super.onWebsocketPing(conn, f);
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        LogUtils.d("[asr onWebsocket Pong]getReadyState:" + conn.getReadyState());
        super.onWebsocketPong(conn, f);

    }

    @Override
    public void onMessage(String message) {
        LogUtils.d("Receive asr text Message:" + message, AsrWebSocketWorker.class);
        JSONObject obj =JSONObject.parseObject(message);

        // Each message is expected to hold a result object. eof 0 means recognition is still
        // running and eof 1 means it has finished.
        int eof = obj.getJSONObject("result").getInteger("eof");
        String var = obj.getJSONObject("result").getString("var");
        String rec = obj.getJSONObject("result").getString("rec");
        LogUtils.d("eof:" + eof + ",var=" + var + ",rec=" + rec, AsrWebSocketWorker.class);
        if (eof == 0) {
            // A partial hypothesis in var takes priority, and rec is shown only when var is empty.
            // The "false" flag leaves the screen's speech state open.
            if (StringUtil.isNotEmpty(var)){
                LogUtils.d("Send temp voice recognize result to screen:" + var, AsrWebSocketWorker.class);
                DisplayBridge.getInstance().screenSpeechStreaming(var, "false");
            }else if(StringUtil.isNotEmpty(rec)){
                LogUtils.d("Send final voice recognize result to screen:" + rec, AsrWebSocketWorker.class);
                DisplayBridge.getInstance().screenSpeechStreaming(rec, "false");
                JSONObject result = new JSONObject();
                result.put("timeout", "true");
                // This spEnd log carries timeout "true", which sets it apart from the spEnd sent
                // when eof is 1.
                STSLogger.getInstance().uploadLogAsyncWithAsrLogId("asr", "spEnd", result);
            }

        } else if (eof == 1) {
            LogUtils.d("the end of asr voice recognition!", AsrWebSocketWorker.class);

            //在rec为空的情况下也要结束屏幕的speech状态
            DisplayBridge.getInstance().screenSpeechStreaming(rec, "true");
            // With non-empty text, the result goes to the gateway first and then two logs are
            // uploaded. The asrResult log carries the whole raw message, not just rec.
            if (StringUtil.isNotEmpty(rec)) {

                sendRecognizeEventToGateWay(rec);
                JSONObject result = new JSONObject();
                result.put("timeout", "false");
                STSLogger.getInstance().uploadLogAsyncWithAsrLogId("asr", "spEnd", result);

                JSONObject result1 = new JSONObject();
                result1.put("text",message);
                result1.put("timeout",false);
                STSLogger.getInstance().uploadLogAsyncWithAsrLogId("asr", "asrResult", result1);
            }else{
                //若rec为空，延时5秒通知DeviceController
                DeviceController.getInstance().sendEmptyMessageDelayed(DeviceController.MSG_SPEECH_WAKE_UP_TIMEOUT,5000);
            }
        }
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        // Binary frames are only logged, because recognition results arrive as text.
        LogUtils.d("Receive asr byte Message!", AsrWebSocketWorker.class);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtils.d("asr web socket is onClose:" + code + ",reason=" + reason + ",remote=" + remote,
                AsrWebSocketWorker.class);
        // Both close and error clear the flag, so isConnectionReady stays false until a later
        // handshake returns 101.
        connectionReady = false;
    }

    public boolean isConnectionReady() {
        return connectionReady;
    }

    @Override
    public void onError(Exception e) {
        LogUtils.d("asr web socket is onError:" + e.getMessage(), AsrWebSocketWorker.class);
        connectionReady = false;
    }

    static void initTlsSocket(WebSocketClient wsClient) {
        // Use the platform's default trust managers so server certificates are validated
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers mean the client offers no certificate of its own.
            sc.init(null, null, new SecureRandom());
            SSLSocketFactory factory = sc.getSocketFactory();
            // If any step throws, the exception is printed and no socket is set.
            wsClient.setSocket(factory.createSocket());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends three frames in sequence: the recognised text as a user text frame, then an
     * upload-speech system event, then the speech file from CloudASREngineBridge as a binary
     * frame.
     */
    private void sendRecognizeEventToGateWay(String txtResult) {
        // 1 上传语音文本给网关
        TextRecognizeEventParams paras = new TextRecognizeEventParams();
        paras.setInputText(txtResult);
        GatewayEvent event = new GatewayEvent(paras);
        GatewayBridge.getInstance().sendUserTextFrame(event);

        // 2 发送音频上传事件
        UploadSpeechEventParams speech = new UploadSpeechEventParams();
        GatewayEvent event1 = new GatewayEvent(speech);
        GatewayBridge.getInstance().sendSysTextFrame(event1);

        // 3 上传二进制数据
        GatewayBridge.getInstance().sendBinaryFrame(CloudASREngineBridge.getInstance().getSpeechFilePath());
    }

}
