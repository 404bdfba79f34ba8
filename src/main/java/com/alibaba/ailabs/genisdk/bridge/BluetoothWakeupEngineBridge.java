/*
 * Feeds microphone audio from two sources into CloudASREngineBridge as speech sessions, each made
 * of a beginning call, buffers and an end call. A voice key drives the near-field path:
 * startRecord raises the flags and starts a recorder thread that streams until stopRecord clears
 * voiceKeyPressed. Far-field audio arrives as buffers through onReceiveFarFieldBuffer, and a 500
 * ms timer, reset by each buffer, closes that session. The volatile flags are shared by caller
 * threads, the recorder thread and the timer thread, and they also decide whether Bluetooth
 * pairing is allowed.
 */
package com.alibaba.ailabs.genisdk.bridge;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.alibaba.ailabs.genisdk.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothWakeupEngineBridge extends ServiceBridge {

    /**
     * Created lazily on the first getInstance call, without locking.
     */
    private static BluetoothWakeupEngineBridge INSTANCE;

    private BluetoothWakeupEngineBridge() {
        LogUtils.d("initBridge", BluetoothWakeupEngineBridge.class);
        enable = true;
    }

    /**
     * 语音输入源
     *
     * <p>近场优先级逻辑供设备打开开关使用
     */
    volatile boolean farFieldBtMicRecording = false;

    /**
     * Set by startRecord and cleared by stopRecord; the near-field recorder thread keeps reading
     * only while it is true.
     */
    volatile boolean voiceKeyPressed = false;
    /**
     * True while a far-field session is open; the first accepted buffer sets it, and the timer
     * clears it after 500 ms without data.
     */
    volatile boolean farFieldBtMicEnable = false;
    /**
     * Set by startRecord; while either this or farFieldBtMicEnable is true, isBtPairedPermit
     * returns false.
     */
    volatile boolean nearFieldBtMicEnable = false;

    public static BluetoothWakeupEngineBridge getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new BluetoothWakeupEngineBridge();
        }
        return INSTANCE;
    }

    public boolean isBtPairedPermit() {
        // 如果语音输入源正在使用则不允许配对操作
        return farFieldBtMicEnable || nearFieldBtMicEnable ? false : true;
    }

    /**
     * The flags are set before the thread starts, so its loop sees voiceKeyPressed as true from
     * the first check. Clearing farFieldBtMicRecording while a far-field session is open makes
     * onReceiveFarFieldBuffer drop later far-field buffers. Each call starts its own recorder
     * thread.
     */
    public void startRecord() {
        nearFieldBtMicEnable = true;
        LogUtils.d("startRecord", BluetoothWakeupEngineBridge.class);
        if (farFieldBtMicEnable) {
            farFieldBtMicRecording = false;
            LogUtils.i("Close BT far Field Mic", BluetoothWakeupEngineBridge.class);
        }
        voiceKeyPressed = true;
        // 如果近场标识true，则远场标识改为false，远场结束线程
        // 准备开始识别
        CloudASREngineBridge.getInstance().onReadyForSpeech();
        Thread threadFarFieldBTMicRecorder = new Thread(new NearFieldBTMicRecorder());
        threadFarFieldBTMicRecorder.start();
    }

    /**
     * Does nothing unless the key is pressed, so a second call is a no-op. Clearing
     * voiceKeyPressed ends the recorder loop, which then sends end of speech. Far-field buffers
     * are accepted again only if a far-field session was open.
     */
    public void stopRecord() {
        if (voiceKeyPressed) {
            LogUtils.d("stopRecord", BluetoothWakeupEngineBridge.class);
            voiceKeyPressed = false;
            // 如果远场标识true，则近场标识改为false，并重启远场线程
            if (farFieldBtMicEnable) {
                LogUtils.i("Open BT Far Field Mic", BluetoothWakeupEngineBridge.class);
                farFieldBtMicRecording = true;
            }
        }
    }

    // 接收远场BTMic发过来的数据
    public void onReceiveFarFieldBuffer(byte[] buffer) {
        LogUtils.d("onReceiveFarFieldBuffer", BluetoothWakeupEngineBridge.class);
        // 如果进入录音过程，则不接收任何远场语音
        if (farFieldBtMicRecording == false) {
            LogUtils.w("Far Field Bt Mic Recording is not permitted!", BluetoothWakeupEngineBridge.class);
            return;
        }
        // 远场标识未设置说明开始接收数据,并启动数据接收超时定时器
        if (!farFieldBtMicEnable) {
            LogUtils.d(
                    "####### Far field BT mic is open,start to receive data #######", BluetoothWakeupEngineBridge.class);
            // 准备接收语音
            CloudASREngineBridge.getInstance().onReadyForSpeech();

            farFieldBtMicEnable = true;
            timer = new Timer();
        }
        // 重置定时器，超时后结束本次ASR识别
        if (timer != null) {
            timer.cancel();
            // 已取消的Timer不能再调度任务，需重新创建
            timer = new Timer();
            // Each buffer cancels the pending task and schedules a new one, so the session ends
            // 500 ms after the last buffer. With buffers at 0, 100 and 200 ms, it ends at 700 ms,
            // and the next buffer after that opens a new session.
            timer.schedule(
                    new TimerTask() {
                        public void run() {
                            CloudASREngineBridge.getInstance().onEndOfSpeech();
                            farFieldBtMicEnable = false;
                        }
                    },
                    500);
        }
        // 开始接收语音
        CloudASREngineBridge.getInstance().onBeginningOfSpeech();
        // 如果满足条件，传输数据
        CloudASREngineBridge.getInstance().onBufferReceived(buffer);
    }

    public boolean isVoiceKeyPressed() {
        return voiceKeyPressed;
    }

    /**
     * Stays null until the first far-field buffer opens a session; from then on it holds the
     * latest Timer.
     */
    Timer timer = null;

    /**
     * Records from the device mic while farFieldBtMicRecording is true, at 16 kHz, 16-bit mono. A
     * read result other than 0 counts as data and opens a session on first use; a result of 0 ends
     * that session. The AudioRecord buffer is eight times the minimum size while each read asks
     * for the minimum. The recorder is stopped and released once the flag drops.
     */
    private class FarFieldBTMicRecorder implements Runnable {
        @Override
        public void run() {
            try {
                int frequence = 16000;
                int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
                int m_in_buf_size =
                        AudioRecord.getMinBufferSize(frequence, channelConfig, audioEncoding);
                LogUtils.d(
                        "####### Far field BT mic is open,start to recording data #######", BluetoothWakeupEngineBridge.class);
                AudioRecord m_in_rec =
                        new AudioRecord(
                                MediaRecorder.AudioSource.MIC,
                                frequence,
                                channelConfig,
                                audioEncoding,
                                m_in_buf_size * 8);
                byte[] m_in_bytes = new byte[m_in_buf_size];
                boolean inSession = false;
                CloudASREngineBridge.getInstance().onBeginningOfSpeech();
                m_in_rec.startRecording();
                while (farFieldBtMicRecording) {
                    int bufferReadResult = m_in_rec.read(m_in_bytes, 0, m_in_buf_size);
                    if (bufferReadResult != 0) {
                        LogUtils.d("receive data from far field BtMic");
                        if (!inSession) {
                            inSession = true;
                            // 收到语音数据，准备进入识别
                            CloudASREngineBridge.getInstance().onReadyForSpeech();
                        }
                        // 向云端识别写入字节数据
                        CloudASREngineBridge.getInstance().onBufferReceived(m_in_bytes);
                    } else {
                        LogUtils.d("receive none from far field BtMic");
                        if (inSession) {
                            inSession = false;

                            CloudASREngineBridge.getInstance().onEndOfSpeech();
                        }
                    }
                }
                if (m_in_rec != null) {
                    m_in_rec.stop();
                    m_in_rec.release();
                }
                farFieldBtMicRecording = false;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("FarFieldBTMicRecorder exist exception:" + e.getMessage());
            }
        }
    }

    /**
     * Streams the device mic for one key press. It first sends the session header through
     * onBeginningOfSpeech, then reads chunks of the minimum size from a recorder buffer eight
     * times larger, at 16 kHz, 16-bit mono, the format the ASR header announces.
     */
    private class NearFieldBTMicRecorder implements Runnable {
        @Override
        public void run() {
            try {
                int frequence = 16000;
                int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
                int m_in_buf_size =
                        AudioRecord.getMinBufferSize(frequence, channelConfig, audioEncoding);
                LogUtils.d(
                        "####### Near field BT mic is open,start to recording data #######", BluetoothWakeupEngineBridge.class);

                CloudASREngineBridge.getInstance().onBeginningOfSpeech();

                AudioRecord m_in_rec =
                        new AudioRecord(
                                MediaRecorder.AudioSource.MIC,
                                frequence,
                                channelConfig,
                                audioEncoding,
                                m_in_buf_size * 8);

                byte[] m_in_bytes = new byte[m_in_buf_size];

                try {
                    m_in_rec.startRecording();
                    LogUtils.d("start read data", BluetoothWakeupEngineBridge.class);

                    while (voiceKeyPressed){
                        int bufferReadResult = m_in_rec.read(m_in_bytes, 0, m_in_buf_size);
                        // Only positive counts are sent, and a short read is copied so stale bytes
                        // from an earlier read never go out. For example, with a 1280-byte buffer
                        // and a 640-byte read, only the first 640 bytes are sent.
                        if (bufferReadResult > 0) {
                            CloudASREngineBridge.getInstance().onBufferReceived(
                                    bufferReadResult == m_in_bytes.length
                                            ? m_in_bytes
                                            : Arrays.copyOf(m_in_bytes, bufferReadResult));
                        }
                    }
                } finally {
                    // End of speech is sent after the key is released or recording fails, and before
                    // the recorder is stopped and released; a failed send still releases it.
                    try {
                        CloudASREngineBridge.getInstance().onEndOfSpeech();
                    } finally {
                        if (m_in_rec != null) {
                            try {
                                m_in_rec.stop();
                            } catch (IllegalStateException e) {
                                LogUtils.e("NearFieldBTMicRecorder stop exception:" + e.getMessage());
                            }
                            m_in_rec.release();
                        }
                    }
                }
            } catch (Exception e) {
                // Catches failures from recorder setup and from the end-of-speech send; they are
                // logged and the thread ends.
                e.printStackTrace();
                LogUtils.e("NearFieldBTMicRecorder exist exception:" + e.getMessage());
            }
        }
    }

    /**
     * Writes pcmBytes to ykq.pcm in the external storage root, deleting any earlier file first. A
     * file that cannot be created raises IllegalStateException, which the IOException handler does
     * not catch. array_pcm is only flushed and closed; its contents are not written.
     */
    private void savePcm(ByteArrayOutputStream array_pcm, byte[] pcmBytes) {
        try {
            File file =
                    new File(
                            Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/ykq.pcm");
            LogUtils.d("generate >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> file.");
            if (file.exists()) {
                file.delete();
            }
            DataOutputStream dos;
            try {
                file.createNewFile();
                OutputStream os = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(os);
                dos = new DataOutputStream(bos);
            } catch (IOException e) {
                throw new IllegalStateException("未能创建" + file.toString());
            }

            try {
                dos.write(pcmBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }

            array_pcm.flush();

            array_pcm.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
