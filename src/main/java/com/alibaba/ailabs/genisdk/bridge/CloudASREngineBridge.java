/*
 * Streams recorded speech to a cloud speech-recognition service over a websocket and keeps a local
 * PCM copy of each session. The socket opens when the control service connects, and
 * checkConnection reopens it when needed before a session's request header is sent. A session
 * starts with onBeginningOfSpeech, which sends the header. Next come onBufferReceived calls, sent
 * as binary frames of at most 1408 bytes and also appended to speech.pcm. onEndOfSpeech then sends
 * an empty frame and closes the file. sendVoiceBinaryFile replays the saved file as a new session
 * and deletes it.
 */
package com.alibaba.ailabs.genisdk.bridge;

import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.core.Constants;
import com.alibaba.ailabs.genisdk.utils.DigestUtils;
import com.alibaba.ailabs.genisdk.utils.FileUtil;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.ailabs.genisdk.websocket.AsrWebSocketWorker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;

public class CloudASREngineBridge extends ServiceBridge {

    private static CloudASREngineBridge INSTANCE = null;
    private AsrWebSocketWorker mAsrWs = null;
    /**
     * Maximum bytes per binary frame; at the 16 kHz, 2-byte mono format in the header, this is 44
     * ms of audio.
     */
    private final int MAX_VOICE_LENTH = 1408;

    /**
     * Open only from the first buffer of a session until its end; null means the next buffer
     * starts a new file.
     */
    private FileOutputStream outStream = null;
    private String uploadSpeechFilePath = Constants.localFilePath + "speech.pcm";

    private CloudASREngineBridge() {
        enable = true;
    }

    public static CloudASREngineBridge getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new CloudASREngineBridge();
        }
        return INSTANCE;
    }

    /**
     * Nothing happens when enable is false. The listener is assigned before super.initBridge() and
     * connects to the ASR server each time the control service connects; disconnects are ignored.
     */
    @Override
    public void initBridge() {
        if(enable) {
            LogUtils.d("initBridge", CloudASREngineBridge.class);
            mControlServiceBindListener = new ControlServiceBindListener() {
                @Override
                public void onServiceConnected() {
                    connectAsrServer();
                }

                @Override
                public void onServiceDisconnected() {

                }
            };
            super.initBridge();
        }
    }

    /**
     * Connects when no socket exists yet, and reconnects when a socket exists but is not ready.
     */
    private void checkConnection() {
        if (mAsrWs == null || !mAsrWs.isConnectionReady()) {
            connectAsrServer();
        }
    }

    /**
     * The scheme is wss only when the port is 443. The timestamp is in seconds, and the signature
     * is built from it and the device uuid. Host and port are settings (system properties) whose
     * defaults are the service's own.
     */
    private URI createUri() {
        String host = SystemInfo.getSystemProperty("persist.sys.geniesdk.asr.host", "speech-service.example");
        String port = SystemInfo.getSystemProperty("persist.sys.geniesdk.asr.port", "443");
        String scheme = "ws";
        if ("443".equals(port)) {
            scheme = "wss";
        }

        String timestamp = "" + System.currentTimeMillis() / 1000;
        String applicationId = "YOUR_APPLICATION_ID";

        String authId = Config.getInstance().getParamConfig().getUuid();
        String sign = DigestUtils.getAsrSign(timestamp, authId);

        String uri = String.format("%s://%s:%s/%s/%s?applicationId=%s&timestamp=%s&authId=%s&sig=%s",
                scheme, host, port, "cn.asr.rec", "aihome", applicationId, timestamp, authId, sign);
        LogUtils.d("create asr websocket uri:" + uri, CloudASREngineBridge.class);
        return URI.create(uri);
    }

    /**
     * Locks on the singleton so two callers cannot open sockets at once. It closes any previous
     * socket first and blocks until the new handshake ends; failures are only logged.
     */
    public void connectAsrServer() {
        synchronized (INSTANCE) {
            try {
                if (null != mAsrWs) {
                    LogUtils.e("closeConnection", CloudASREngineBridge.class);
                    mAsrWs.closeConnection(CloseFrame.NORMAL, "");
                    mAsrWs = null;
                }

                URI uri = createUri();
                mAsrWs = new AsrWebSocketWorker(uri, new Draft_6455());

                LogUtils.e("mAsrWs connectBlocking start ", CloudASREngineBridge.class);
                mAsrWs.connectBlocking();
                LogUtils.e("mAsrWs connectBlocking end", CloudASREngineBridge.class);
            } catch (Exception e) {
                LogUtils.e("Failed to connect to asr server", CloudASREngineBridge.class);
                e.printStackTrace();
            }
        }
    }

    /**
     * The JSON header announces raw 16 kHz, 2-byte, mono audio, so the buffers that follow must be
     * in that format.
     */
    private void sendVoiceBinaryBegin() {
        checkConnection();

        LogUtils.d("send header of uploading voice!", CloudASREngineBridge.class);
        String REALTIME_CONTENT_WAV =
                "{\"coreProvideType\": \"cloud\",\"vadEnable\": 0,\"app\": {\"userId\": \"sdk-user\"},\"audio\": {\"audioType\": \"wav\",\"sampleBytes\": 2,\"sampleRate\": 16000, \"channel\": 1,\"compress\": \"raw\"},\"request\": {\"coreType\": \"cn.asr.rec\",\"env\": \"use_frame_split=1;use_vad_restart=1;\",\"res\":\"aihome\"}}";
        mAsrWs.send(REALTIME_CONTENT_WAV);
    }

    /**
     * Sends full 1408-byte frames, then one frame for the remainder, so 3000 bytes go out as 1408,
     * 1408 and 184. An empty array sends nothing. The socket is used as it stands, without
     * checkConnection.
     */
    private void sendVoiceBinary(byte[] bytes) {
        int point = 0;
        while ((bytes.length - point) >= MAX_VOICE_LENTH) {
            mAsrWs.sendFragmentedFrame(
                    Framedata.Opcode.BINARY, ByteBuffer.wrap(bytes, point, MAX_VOICE_LENTH), true);
            point += MAX_VOICE_LENTH;
            LogUtils.d("sendVoiceBinary:" + MAX_VOICE_LENTH, CloudASREngineBridge.class);
        }
        if (bytes.length - point > 0) {
            mAsrWs.sendFragmentedFrame(
                    Framedata.Opcode.BINARY, ByteBuffer.wrap(bytes, point, bytes.length - point), true);
            LogUtils.d("send last VoiceBinary:" + (bytes.length - point));
        }
    }

    /**
     * An empty binary frame marks the end of the uploaded audio.
     */
    private void sendVoiceBinaryEnd() {

        // send end emptyData
        LogUtils.d("send end of uploading voice!", CloudASREngineBridge.class);
        mAsrWs.sendFragmentedFrame(Framedata.Opcode.BINARY, ByteBuffer.wrap(new byte[0]), true);
    }

    /**
     * Only logs; sending starts in onBeginningOfSpeech.
     */
    public void onReadyForSpeech() {
        LogUtils.i("onReadyForSpeech", CloudASREngineBridge.class);
    }

    public void onBeginningOfSpeech() {
        LogUtils.i("onBeginningOfSpeech", CloudASREngineBridge.class);
        sendVoiceBinaryBegin();
    }

    /**
     * Closing outStream here means the next session's first buffer reopens speech.pcm.
     * FileOutputStream without append truncates the file, so it holds only the latest session.
     */
    public void onEndOfSpeech() {
        LogUtils.i("onEndOfSpeech", CloudASREngineBridge.class);
        sendVoiceBinaryEnd();

        DisplayBridge.getInstance().screenEndSpeech();

        if (outStream != null) {
            try {
                outStream.flush();
                outStream.close();
            } catch (IOException e) {
                LogUtils.d(e.getMessage(), CloudASREngineBridge.class);
            }
            outStream = null;
        }
    }

    public void onBufferReceived(byte[] buffer) {
        sendVoiceBinary(buffer);
        writeToPcm(buffer);
    }

    /**
     * Write errors are printed and dropped, so the local copy can miss data while the upload
     * continues.
     */
    private void writeToPcm(byte[] buffer) {
        try {
            if (outStream == null) {
                outStream = new FileOutputStream(uploadSpeechFilePath);
            }
            outStream.write(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file in 2265-byte pieces, and each full piece goes out as a 1408-byte frame and an
     * 857-byte frame. Only the bytes actually read are passed on. Any open session stream is
     * closed before the file is deleted, and each failure is printed and swallowed.
     */
    public void sendVoiceBinaryFile() {

        try {
            // 发送请求头
            sendVoiceBinaryBegin();
            FileInputStream fis = new FileInputStream(uploadSpeechFilePath);
            try {
                byte[] data = new byte[2265];
                int length;
                //分段发送文件，只发送实际读到的字节
                while ((length = fis.read(data)) != -1) {
                    sendVoiceBinary(Arrays.copyOf(data, length));
                }
                LogUtils.d(">>>>>>>>>> sendToPrivateCloud end");
                sendVoiceBinaryEnd();
            } finally {
                fis.close();
            }

            if (outStream != null) {
                outStream.flush();
                outStream.close();
                outStream = null;
            }

            FileUtil.deleteFile(uploadSpeechFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSpeechFilePath() {
        return uploadSpeechFilePath;
    }
}
