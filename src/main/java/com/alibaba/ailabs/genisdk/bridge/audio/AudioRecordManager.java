/*
 * Owns a single AudioRecord at 16 kHz 16-bit PCM and feeds the buffers it reads to the callback
 * registered for the current mode. switchMode rebuilds the recorder when the mode changes and
 * wakes the reader. startRecording is an endless reader loop that waits on the shared lock until a
 * working recorder exists. The lock guards the recorder, its buffer size and the ready flag.
 */
package com.alibaba.ailabs.genisdk.bridge.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioRecordManager {
    private static volatile AudioRecordManager instance;
    public static final int MODE_MIC = 0;
    public static final int MODE_BLUETOOTH = 1;
    /**
     * Starts at -1, which matches no mode constant, so the first switchMode always builds a
     * recorder.
     */
    private volatile int mode = -1;

    private AudioRecord audioRecord;
    private int bufSize;
    private Object lock = new Object();
    private Map<Integer, Callback> modeCallbackMap = new ConcurrentHashMap<>();
    /**
     * True only while the recorder was set up successfully; the reader blocks while it is false.
     */
    private boolean audioRecordCanWork;

    private AudioRecordManager() {}

    public static AudioRecordManager getInstance() {
        if (instance == null) {
            synchronized (AudioRecordManager.class) {
                if (instance == null) {
                    instance = new AudioRecordManager();
                }
            }
        }
        return instance;
    }


    /**
     * The old mode's callback is told about the switch before the lock is taken, and it receives
     * the mode being left. Switching to the current mode only re-enables the reader. Any other
     * mode stops and releases the old recorder and builds a new one.
     */
    public void switchMode(int targetMode, Callback callback) throws InterruptedException {
        int currentMode = mode;
        Callback currentCallback = modeCallbackMap.get(currentMode);
        if(currentCallback != null) {
            currentCallback.onSwitchMode(currentMode);
        }
        synchronized(lock) {
            if(callback != null) {
                modeCallbackMap.put(targetMode, callback);
            }
            if (mode == targetMode) {
               audioRecordCanWork = true;
                lock.notifyAll();
                return;
            } else {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }
                int frequency = 16000;
                // The mic mode records stereo and the other mode records mono; the minimum buffer
                // size depends on this choice.
                int channelConfig = targetMode == MODE_MIC ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
                int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
                bufSize = AudioRecord.getMinBufferSize(frequency, channelConfig, audioEncoding);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        frequency, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufSize*8);
                // If the new recorder failed to initialize, the flag stays false and the reader
                // keeps waiting for the next switch.
                audioRecordCanWork = audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
                mode = targetMode;
                lock.notifyAll();
            }
        }
    }


    /**
     * Never returns, so it must run on its own thread. An interrupt is logged and waiting simply
     * resumes.
     */
    public void startRecording() {
        byte[] inBytes = new byte[bufSize];
        while (true) {
            int bufferReadResult;
            synchronized(lock) {
                while (!audioRecordCanWork) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
				}

                // A freshly built recorder is started here, on the reader's next pass.
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.startRecording();
                }
                // inBytes is sized from bufSize at entry, which is 0 if this runs before the first
                // switchMode, so it is grown once a real size is known.
                if (inBytes.length < bufSize) {
                    inBytes = new byte[bufSize];
                }
                bufferReadResult = audioRecord.read(inBytes, 0, bufSize);
            }


            if (bufferReadResult > 0) {
                // A fresh array on each pass lets callbacks keep the buffer. If bufSize were 1280
                // and a read returned 1000 bytes, the callback would get 1280 bytes with the last
                // 280 left zero.
                byte[] buffer = new byte[bufSize];
                int offset = 0;
                int tempOffset = 0;
                int frameNum = bufferReadResult;
                // Hand the read data to the current mode's callback in chunks of bufSize
                while (offset < frameNum) {
                    tempOffset += bufSize;
                    if (tempOffset > frameNum) {
                        tempOffset = frameNum;
                    }
                    System.arraycopy(inBytes, offset, buffer, 0, tempOffset - offset);
                    offset += bufSize;

                    // The callback is looked up on each chunk, so data goes to the mode active at
                    // delivery time.
                    Callback modeCallback = modeCallbackMap.get(mode);
                    if(modeCallback != null) {
                        modeCallback.onNewBuffer(buffer);
					}
                }
			}
        }
    }


    public interface Callback {
        void onSwitchMode(int newMode);
        void onNewBuffer(byte[] buffer);
    }
}
