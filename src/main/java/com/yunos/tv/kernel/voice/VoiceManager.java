/*
 * playVoice clears all queued messages, ends whatever text is in progress with an exception
 * report, stores a new VoiceInfo and posts a play message. Each play message takes the next chunk
 * and passes it to the engine, which is created on first use; a chunk that arrives before init
 * finishes is parked and spoken when the init message comes. The engine's start, done and error
 * callbacks are reposted to the handler tagged with a numbered utterance id, and done either posts
 * the next play or ends the text. stopVoice marks the text cancelled at once and posts a stop, and
 * every ending goes through onEnd.
 */
package com.yunos.tv.kernel.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.ctrl.Controller;
import com.yunos.tv.kernel.media.AudioTrackEx;
import com.yunos.tv.kernel.model.TtsConfigInfo;
import com.yunos.tv.kernel.session.SessionManager;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.StrUtils;

import java.lang.ref.WeakReference;

/**
 * Speaks TTS text through the host's TextToSpeech engine, one chunk of VoiceInfo at a time; the
 * shared 16 kHz mono 16-bit streaming AudioTrack is stopped with it. Play and stop run as
 * messages on the handler's looper, and the VoiceInfo being played is guarded by mLock.
 */
public class VoiceManager implements IVoice, Handler.Callback {
    private final static String TAG="VoiceManager";

    private final static int MSG_playVoice = 1001;
    private final static int MSG_stopVoice = 1002;
    private final static int MSG_ttsInit = 1003;
    private final static int MSG_ttsStart = 1004;
    private final static int MSG_ttsDone = 1005;
    private final static int MSG_ttsError = 1006;

    public final static int MAX_TTS_LENTH = 300;
    private final static int TTS_SAMPLING_RATE = 16000;

    private AudioTrack mAudioTrack;
    private TtsConfigInfo mTtsConfigInfo;
    
    private Handler mHandler;
    private WeakReference<IVoiceListener> mVoiceListener;
    private Context mContext;
    private VoiceInfo mVoiceInfo;
    private Object mLock = new Object();

    /** The engine's init result while it is still on the way. */
    private final static int TTS_INIT_WAIT = 1;

    private TextToSpeech mTts;
    /**
     * Written from the engine's init callback and read in request, hence volatile. It starts at
     * TTS_INIT_WAIT, which is neither TextToSpeech.SUCCESS (0) nor ERROR (-1).
     */
    private volatile int mTtsStatus = TTS_INIT_WAIT;
    /** Chunk waiting for the engine's init. */
    private String mPendingTts;
    /** Id of the utterance in progress; events of older ones are ignored. */
    private int mUtteranceId;

    public VoiceManager(Context context, Looper looper, Controller control) {
        looper = (null == looper) ? Looper.getMainLooper() : looper;
        mHandler = new Handler(looper, this);
        mContext = context.getApplicationContext();
    }

    /**
     * Creates the shared track once, with double-checked locking on the class, using 2048 bytes
     * when the platform reports no valid minimum buffer size. When a config is given, its sample
     * rate, converted with 16000 as the fallback, replaces the playback rate if different; onEnd
     * passes null, so no rate change happens there.
     */
    private AudioTrack getAudioTrack(TtsConfigInfo mTtsConfigInfo) {
        AudioTrack audioTrack = mAudioTrack;
        if (null == mAudioTrack) {
            synchronized (VoiceManager.class) {
                if (null == mAudioTrack) {
                    int iTTSMinBufSize = AudioTrack.getMinBufferSize(
                            TTS_SAMPLING_RATE,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    if(iTTSMinBufSize <= 0) {
                        AppLog.e(TAG, "getMinBufferSize error:" + iTTSMinBufSize);
                        iTTSMinBufSize = 1024 * 2;
                    }
                    try {
                        mAudioTrack = new AudioTrackEx(
                                AudioManager.STREAM_MUSIC,
                                TTS_SAMPLING_RATE,
                                AudioFormat.CHANNEL_OUT_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                iTTSMinBufSize,
                                AudioTrack.MODE_STREAM);
                        audioTrack = mAudioTrack;
                    } catch(Exception e) {
                        AppLog.e(TAG, "create AudioTrack error:" + e.getLocalizedMessage());
                    }
                }
            }
        }

        if (null != audioTrack && null != mTtsConfigInfo) {
            try {
                int sampleRate = StrUtils.toInt(mTtsConfigInfo.getSampleRate(), TTS_SAMPLING_RATE);
                if (sampleRate != audioTrack.getPlaybackRate()) {
                    AppLog.d(TAG, "sampleRate = " + sampleRate);
                    audioTrack.setPlaybackRate(sampleRate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return audioTrack;
    }

    /**
     * Always returns 0. Removing all queued messages keeps a pending play or stop of the previous
     * text from acting on the new one. onEnd(true, false) then reports the interrupted text
     * through onException and stops the engine before the new VoiceInfo is stored.
     */
    @Override
    public int playVoice(String text, VoiceCallback callback) {
        int sessionId = 0;
        mHandler.removeCallbacksAndMessages(null);

        VoiceInfo voiceInfo = new VoiceInfo(text, callback);
        onEnd(true, false);
        setVoiceInfo(voiceInfo);
        sendMsg(MSG_playVoice, sessionId, 0, voiceInfo);

        return sessionId;
    }

    /**
     * Setting cancel under mLock right away makes getNextTts return null, so a play message
     * already queued speaks nothing more. The stop message then reports onTtsStop, not an
     * exception, and a stop still queued is replaced.
     */
    @Override
    public void stopVoice(int sessionId) {
        removeMsg(MSG_stopVoice);

        synchronized (mLock) {
            if (null != mVoiceInfo) {
                mVoiceInfo.setCancel(true);
            }
        }

        sendMsg(MSG_stopVoice, sessionId, 0, null);
    }

    private boolean write(byte[] data) {
        boolean result = false;
        try {
            AudioTrack audioTrack = getAudioTrack(mTtsConfigInfo);
            if (null != audioTrack) {
                if (null != data && data.length > 0) {
                    audioTrack.write(data, 0, data.length);
                }
                if (AudioTrack.STATE_INITIALIZED == audioTrack.getState()) {
                    audioTrack.play();
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setVoiceInfo(VoiceInfo voiceInfo) {
    	synchronized (mLock) {
        	mVoiceInfo = voiceInfo;
		}
    }

    /**
     * Detaches the VoiceInfo under mLock and leaves it cancelled. It then reports onException("1")
     * when isException and onTtsStop otherwise, to the text's callback and to the listener, and
     * finally stops the audio track and the engine. Both reports need a VoiceInfo to have been
     * present, so a second onEnd in a row reports nothing; exceptions are printed and swallowed.
     */
    private void onEnd(boolean isException, boolean isStopped) {
        AppLog.d(TAG, "onEnd isException = " + isException + " isStopped = " + isStopped);
        VoiceCallback callback = null;
        try {
            boolean isExist = false;
            VoiceInfo voiceInfo = null;
            synchronized (mLock) {
				voiceInfo = mVoiceInfo;
				if (null != voiceInfo) {
                    callback = voiceInfo.getVoiceCallback();
                    if (!isStopped) {
                        voiceInfo.setCancel(true);
                    }
					mVoiceInfo = null;
					isExist = true;
				}
			}
            if (null != voiceInfo) {
                if (!voiceInfo.isCancel()) {
                    voiceInfo.setCancel(true);
                }
            }
            IVoiceListener listener = getVoiceListener();
            if (isException) {
                if (null != callback) {
                    callback.onException("1");
                }
                if (null != listener && isExist) {
                    listener.onException("1");
                }
            } else {
                if (null != callback) {
                    callback.onTtsStop();
                }
                if (null != listener && isExist) {
                    listener.onTtsStop();
                }
            }

            AudioTrack audioTrack = getAudioTrack(null);
            if (null != audioTrack) {
                audioTrack.stop();
            }
            // Clearing the parked chunk keeps a later init message from speaking text that has
            // ended.
            mPendingTts = null;
            if (null != mTts) {
                mTts.stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

   /**
    * Returns false for empty text; otherwise the engine is created on first use, with init and
    * progress callbacks that only post messages. While init is pending the text is parked,
    * replacing any earlier parked one, and true is returned. Otherwise a new utterance id is
    * taken, e.g. "3" after two earlier speaks, and speak uses QUEUE_FLUSH so the engine drops
    * anything still queued. If init failed or speak is rejected, an error message with that same
    * id is posted, so the failure ends the text through the handler.
    */
   private boolean request(String text) {
       if (TextUtils.isEmpty(text)) {
           return false;
       }
       if (null == mTts) {
           mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
               @Override
               public void onInit(int status) {
                   mTtsStatus = status;
                   sendMsg(MSG_ttsInit, status, 0, null);
               }
           });
           mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
               @Override
               public void onStart(String utteranceId) {
                   sendMsg(MSG_ttsStart, 0, 0, utteranceId);
               }

               @Override
               public void onDone(String utteranceId) {
                   sendMsg(MSG_ttsDone, 0, 0, utteranceId);
               }

               @Override
               public void onError(String utteranceId) {
                   sendMsg(MSG_ttsError, 0, 0, utteranceId);
               }
           });
       }
       if (TTS_INIT_WAIT == mTtsStatus) {
           mPendingTts = text;
           return true;
       }
       mUtteranceId++;
       String utteranceId = String.valueOf(mUtteranceId);
       if (TextToSpeech.SUCCESS == mTtsStatus
               && TextToSpeech.SUCCESS == mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)) {
           return true;
       }
       AppLog.e(TAG, "TextToSpeech error, init status:" + mTtsStatus);
       sendMsg(MSG_ttsError, 0, 0, utteranceId);
       return false;
    }

    /** Whether a message of the engine is about the utterance in progress. */
    private boolean isCurrentUtterance(Message msg) {
        // Ids are compared as strings because the engine reports them as the String given to
        // speak; done or error of a flushed utterance carries an older number and is ignored.
        return String.valueOf(mUtteranceId).equals(msg.obj);
    }

	/**
	 * Returns null once the text is cancelled or absent; request then returns false and no further
	 * play is posted.
	 */
	private String getNextTts() {
		synchronized (mLock) {
			String t = null;
            if (null != mVoiceInfo && !mVoiceInfo.isCancel()) {
            // 取出当前待播报的TTS
                t = mVoiceInfo.getNext();
            }
            return t;
        }
    }

    private VoiceInfo getVoiceInfo() {
        synchronized (mLock) {
            return mVoiceInfo;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_playVoice:
            String t = getNextTts();
            request(t);
            break;
        case MSG_stopVoice:{
            onEnd(false, true);
        } break;
        case MSG_ttsInit:
            // request reads mTtsStatus, which onInit set before posting this message; after a
            // failed init that request posts an error and the text ends.
            if (null != mPendingTts) {
                String pending = mPendingTts;
                mPendingTts = null;
                request(pending);
            }
            break;
        case MSG_ttsStart:
            VoiceInfo info = getVoiceInfo();
            if (isCurrentUtterance(msg) && null != info && !info.hasVoice()) {
                // Reported once, for the first chunk of the text.
                info.setHasVoice(true);
                if (null != info.getVoiceCallback()) {
                    info.getVoiceCallback().onTtsStart(info.getContent());
                }
                IVoiceListener listener = getVoiceListener();
                if (null != listener) {
                    listener.onTtsStart(info.getContent());
                }
            }
            break;
        case MSG_ttsDone:
            // More text is checked for before the next chunk is taken. For 650 characters, the
            // first two done events post a play that advances to chunks 2 and 3, and the third
            // finds isEnd true and ends with onTtsStop.
            if (isCurrentUtterance(msg) && null != getVoiceInfo()) {
                if (getVoiceInfo().isEnd()) {
                    onEnd(false, false);
                } else {
                    sendMsg(MSG_playVoice, 0, 0, null);
                }
            }
            break;
        case MSG_ttsError:
            // An error of the current utterance ends the text with onException, including the
            // error request posts for its own id.
            if (isCurrentUtterance(msg)) {
                onEnd(true, false);
            }
            break;
        }
        return true;
    }

    private void sendMsg(int what, int arg1, int arg2, Object obj) {
        Message msg = Message.obtain(mHandler, what, arg1, arg2, obj);
        msg.sendToTarget();
    }

    private void removeMsg(int what) {
        mHandler.removeMessages(what);
    }

    private String getPacakgeName() {
        String packName = null;
        SessionManager sessionManager = CoreManager.getSessionManager();
        if (null != sessionManager) {
            packName = sessionManager.getPackageName();
        }
        return packName;
    }

    private IVoiceListener getVoiceListener() {
        return null == mVoiceListener ? null : mVoiceListener.get();
    }

    /**
     * Only a weak reference is kept, so the listener must be held elsewhere or it may be collected
     * and its events dropped; null clears it.
     */
    public void setVoiceListener(IVoiceListener listener) {
        if (null != mVoiceListener) {
            mVoiceListener.clear();
            mVoiceListener = null;
        }

        if (null != listener) {
            mVoiceListener = new WeakReference<IVoiceListener>(listener);
        }
    }

    private String getVoiceName() {
        String voiceName = "";
        return voiceName;
    }
}
