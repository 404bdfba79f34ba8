/*
 * Singleton that wraps one AudioManager to take and give back transient audio focus and to mute or
 * unmute the music stream. The manager is fetched from the first Context passed in and kept.
 * releasAudioFocus does nothing until one of the other methods has set the manager. On API 26 and
 * above it abandons the same AudioFocusRequest that getAudioFocus built.
 */
package com.yunos.tv.cachemanager.utils;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class ControlMusicUtils {

    private ControlMusicUtils() {}

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and only
     * once by the class loader.
     */
    public static ControlMusicUtils getInstance() {
        return InnerClass.instance;
    }

    static class InnerClass {
        private static ControlMusicUtils instance = new ControlMusicUtils();
    }

    private AudioManager mAudioManager;
    /**
     * Passed to both the legacy and the request-based focus calls; it ignores every focus change.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Built once and reused, because abandoning focus on API 26 and above must pass the same
     * request object.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private AudioFocusRequest mFocusRequest;

    /**
     * 请求短暂的音频焦点
     */
    public void getAudioFocus(Context context) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mAudioManager.requestAudioFocus(afChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            if (mFocusRequest == null) {
                mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(afChangeListener)
                        .setWillPauseWhenDucked(false)
                        .build();
            }
            mAudioManager.requestAudioFocus(mFocusRequest);
        }

    }

    /**
     * 跑X1模式
     */
    public void palyX1Mode(Context context) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // 获取媒体当前静音之前的音量值
        int mediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A music volume of 0 skips everything, so neither stream is touched; otherwise music is
        // muted (setStreamMute below API 23, ADJUST_MUTE from 23) and the alarm stream is set to
        // the music volume read just before.
        if (mediaVolume != 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } else {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE,
                        AudioManager.FLAG_PLAY_SOUND);
            }
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mediaVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * 暂停X1模式
     */
    public void pauseX1Mode(Context context) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Unmutes music with the call that matches the API level used to mute it; the alarm volume
        // set by palyX1Mode is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE,
                    AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * 释放音频焦点
     */
    public void releasAudioFocus() {

        // Does nothing when no method has fetched the AudioManager yet.
        if (mAudioManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                mAudioManager.abandonAudioFocus(afChangeListener);
            } else {
                if (mFocusRequest != null) {
                    mAudioManager.abandonAudioFocusRequest(mFocusRequest);
                }
            }
        }
    }
}
