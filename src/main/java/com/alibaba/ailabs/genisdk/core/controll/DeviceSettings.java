/*
 * Singleton cache of user device settings kept in a private SharedPreferences file named
 * devicesetting. The constructor reads every value once with a default, and each setter updates
 * its field and then writes it back with commit, so getters never touch storage. The first
 * getInstance builds the cache from SystemInfo.getContext, so the application must have set the
 * context before then, as MyApplication.onCreate does. Setters store whatever they are given
 * without checking it.
 */
package com.alibaba.ailabs.genisdk.core.controll;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.ailabs.genisdk.utils.SystemInfo;

public class DeviceSettings {
    /**
     * Keys in the devicesetting file; the wake sound flag is stored under PREFERENCE_WAKEUP_SOUND.
     */
    public static final String PREFERENCE_ASR_RECORD_TIME = "asrRecordTime";
    public static final String PREFERENCE_MESSAGE_COLOR = "messageColor";
    public static final String PREFERENCE_MUSIC_LIGHT = "musicLight";
    public static final String PREFERENCE_NIGHT_MODE = "nightMode";
    public static final String PREFERENCE_VOICE_TYPE = "voiceType";
    public static final String PREFERENCE_WAKEUP_COLOR = "wakeupColor";
    public static final String PREFERENCE_WAKEUP_SOUND = "wakeupSound";

    /**
     * Music light and night mode are each split across separate style, enable, start and end
     * entries.
     */
    private static final String PREFERENCE_MUSIC_LIGHT_STYLE = "musicLightStyle";
    private static final String PREFERENCE_MUSIC_LIGHT_ENABLE = "musicLightEnable";
    private static final String PREFERENCE_NIGHT_MODE_START = "nightModeStart";
    private static final String PREFERENCE_NIGHT_MODE_END = "nightModeEnd";
    private static final String PREFERENCE_NIGHT_MODE_ENABLE = "nightModeEnable";

    /**
     * Fields mirror the stored values and change only through the setters, which write the same
     * value to the file.
     */
    private SharedPreferences preferences;
    private int asrRecordTime;
    private String messageColor;
    private String musicLightStyle;
    private boolean musicLightEnable;
    private String nightModeStart;
    private String nightModeEnd;
    private boolean nightModeEnable;
    private String voiceType;
    private String wakeupColor;
    private boolean wakupSoundEnable;

    private static volatile DeviceSettings instance;

    /**
     * Double-checked lazy creation; the volatile field publishes the fully loaded instance to
     * other threads.
     */
    public static DeviceSettings getInstance(){
        if(instance == null){
            synchronized (DeviceSettings.class){
                if(instance == null){
                    instance = new DeviceSettings();
                }
            }
        }
        return instance;
    }

    private DeviceSettings() {
        // A missing key falls back to its default. Examples: a record time of 5, music light off,
        // night mode on from 22:00 to 07:30, and the wake sound on.
        preferences = SystemInfo.getContext().getSharedPreferences("devicesetting", Context.MODE_PRIVATE);
        asrRecordTime = preferences.getInt(PREFERENCE_ASR_RECORD_TIME, 5);
        messageColor = preferences.getString(PREFERENCE_MESSAGE_COLOR, "orange");
        musicLightStyle = preferences.getString(PREFERENCE_MUSIC_LIGHT_STYLE, "");
        musicLightEnable = preferences.getBoolean(PREFERENCE_MUSIC_LIGHT_ENABLE, false);
        nightModeStart = preferences.getString(PREFERENCE_NIGHT_MODE_START, "22:00");
        nightModeEnd = preferences.getString(PREFERENCE_NIGHT_MODE_END, "07:30");
        nightModeEnable = preferences.getBoolean(PREFERENCE_NIGHT_MODE_ENABLE, true);
        voiceType = preferences.getString(PREFERENCE_VOICE_TYPE, "ailabfgyy");
        wakeupColor = preferences.getString(PREFERENCE_WAKEUP_COLOR, "babyblue");
        wakupSoundEnable = preferences.getBoolean(PREFERENCE_WAKEUP_SOUND, true);

    }

    public int getAsrRecordTime() {
        return asrRecordTime;
    }

    public void setAsrRecordTime(int asrRecordTime) {
        this.asrRecordTime = asrRecordTime;
        // commit writes synchronously on the calling thread before returning; its boolean result
        // is not checked.
        preferences.edit().putInt(PREFERENCE_ASR_RECORD_TIME, asrRecordTime).commit();
    }

    public String getMessageColor() {
        return messageColor;
    }

    public void setMessageColor(String messageColor) {
        this.messageColor = messageColor;
        preferences.edit().putString(PREFERENCE_MESSAGE_COLOR, messageColor).commit();
    }

    public String getMusicLightStyle() {
        return musicLightStyle;
    }

    public void setMusicLightStyle(String musicLightStyle) {
        this.musicLightStyle = musicLightStyle;
        preferences.edit().putString(PREFERENCE_MUSIC_LIGHT_STYLE, musicLightStyle).commit();
    }

    public boolean isMusicLightEnable() {
        return musicLightEnable;
    }

    public void setMusicLightEnable(boolean musicLightEnable) {
        this.musicLightEnable = musicLightEnable;
        preferences.edit().putBoolean(PREFERENCE_MUSIC_LIGHT_ENABLE, musicLightEnable).commit();
    }

    public String getNightModeStart() {
        return nightModeStart;
    }

    /**
     * Times default to the HH:mm form, such as 22:00, but any string is stored as given.
     */
    public void setNightModeStart(String nightModeStart) {
        this.nightModeStart = nightModeStart;
        preferences.edit().putString(PREFERENCE_NIGHT_MODE_START, nightModeStart).commit();
    }

    public String getNightModeEnd() {
        return nightModeEnd;
    }

    public void setNightModeEnd(String nightModeEnd) {
        this.nightModeEnd = nightModeEnd;
        preferences.edit().putString(PREFERENCE_NIGHT_MODE_END, nightModeEnd).commit();
    }

    public boolean isNightModeEnable() {
        return nightModeEnable;
    }

    public void setNightModeEnable(boolean nightModeEnable) {
        this.nightModeEnable = nightModeEnable;
        preferences.edit().putBoolean(PREFERENCE_NIGHT_MODE_ENABLE, nightModeEnable).commit();
    }

    public String getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(String voiceType) {
        this.voiceType = voiceType;
        preferences.edit().putString(PREFERENCE_VOICE_TYPE, voiceType).commit();
    }

    public String getWakeupColor() {
        return wakeupColor;
    }

    public void setWakeupColor(String wakeupColor) {
        this.wakeupColor = wakeupColor;
        preferences.edit().putString(PREFERENCE_WAKEUP_COLOR, wakeupColor).commit();
    }

    public boolean isWakupSoundEnable() {
        return wakupSoundEnable;
    }

    /**
     * Stored under the wakeupSound key, so the getter and setter names differ from the key name.
     */
    public void setWakupSoundEnable(boolean wakupSoundEnable) {
        this.wakupSoundEnable = wakupSoundEnable;
        preferences.edit().putBoolean(PREFERENCE_WAKEUP_SOUND, wakupSoundEnable).commit();
    }
}
