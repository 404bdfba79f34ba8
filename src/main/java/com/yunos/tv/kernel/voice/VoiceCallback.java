/*
 * Forwards TTS events to one of two targets, an IAliTVASRTTSCallback or an IVoiceListener, set by
 * whichever constructor was used. Each event goes to the callback when present, otherwise to the
 * listener. Any exception the target throws is printed and swallowed so the playback flow that
 * raised the event keeps going.
 */
package com.yunos.tv.kernel.voice;

import com.yunos.tv.alitvasr.IAliTVASRTTSCallback;

public class VoiceCallback implements IVoiceListener {
    private IAliTVASRTTSCallback mCallback;
    private IVoiceListener mListener;

    public VoiceCallback(IAliTVASRTTSCallback callback) {
        mCallback = callback;
    }

    public VoiceCallback(IVoiceListener listener) {
        mListener = listener;
    }


    @Override
    public void onTtsStart(String tts) {
        try {
            if (null != mCallback) {
                mCallback.onTtsStart(tts);
            } else if (null != mListener) {
                mListener.onTtsStart(tts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTtsStop() {
        try {
            if (null != mCallback) {
                mCallback.onTtsStop();
            } else if (null != mListener) {
                mListener.onTtsStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onException(String errorMsg) {
        try {
            if (null != mCallback) {
                mCallback.onException(errorMsg);
            } else if (null != mListener) {
                mListener.onException(errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stream events reach only the IVoiceListener target; with the callback constructor they are
     * dropped.
     */
    @Override
    public void onTTSStream(int sessionId) {
        try {
            if (null != mListener) {
                mListener.onTTSStream(sessionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
