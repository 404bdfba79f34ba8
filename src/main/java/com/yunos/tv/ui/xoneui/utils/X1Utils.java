/*
 * Holds process-wide static state for the voice UI: a cid value, three in-memory flags, four guide
 * counters and a TTS counter. Two helpers parse a client business data string through
 * AppContextData to get a page type or a video id. isPlayPage then classifies page types. The
 * counters live in static fields and are mirrored to a private SharedPreferences file.
 * loadEnterCountFromSharePreferences copies the stored values into the fields, and each counter
 * setter writes both the field and the file. resetSharedPreferencesGuideCount writes only to the
 * file, so a later load is needed before the getters see the reset values.
 */
package com.yunos.tv.ui.xoneui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yunos.tv.alitvasrsdk.AppContextData;
import com.yunos.tv.cachemanager.utils.AppContextType;
import com.yunos.tv.cachemanager.utils.MainApplication;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.JsonUtils;

import org.json.JSONObject;

public class X1Utils {
    private static final String TAG = "X1Utils";
    public static final int SCREENSAVERSTATE = 0;

    /**
     * Starts at -1 until setCid is called. It is static, so every caller in the process shares one
     * value.
     */
    private static int mCid = -1;

    public static void setCid(int cid) {
        mCid = cid;
    }

    public static int getCid() {
        return mCid;
    }

    /**
     * Returns PAGE_TYPE_DEFAULT when the string is null or empty, or when AppContextData.toObject
     * returns null. Otherwise the integer pageType becomes its decimal string (3 becomes "3") and
     * is looked up with valueOfPageType.
     */
    public static AppContextType.PageType getPageTypeFromClientBusinessData(String clientBusinessData) {
        AppLog.d(TAG, "getPageTypeFromClientBusinessData. clientBusinessData = " + clientBusinessData);
        AppContextType.PageType pageType = AppContextType.PageType.PAGE_TYPE_DEFAULT;
        if(!TextUtils.isEmpty(clientBusinessData)) {
            AppContextData appContextData = AppContextData.toObject(clientBusinessData);
            if(appContextData != null) {
                int type = appContextData.pageType;
                // valueOfPageType takes a string, so the int is converted first.
                String typeStr = String.valueOf(type);
                pageType = AppContextType.PageType.valueOfPageType(typeStr);
            }
        }

        AppLog.d(TAG, "getPageTypeFromClientBusinessData. pageType = " + pageType);
        return pageType;
    }

    /**
     * True only for the six detail-play and full-play types of series, movie and variety shows;
     * every other type gives false. A null pageType throws a NullPointerException at the switch.
     */
    public static boolean isPlayPage(AppContextType.PageType pageType) {
        AppLog.d(TAG, "isPlayPage. pageType = " + pageType);
        boolean isPlayPage = false;
        switch(pageType) {
            case PAGE_TYPE_SERIES_DETAIL_PLAY:
            case PAGE_TYPE_SERIES_FULL_PLAY:
            case PAGE_TYPE_MOVIE_DETAIL_PLAY:
            case PAGE_TYPE_MOVIE_FULL_PLAY:
            case PAGE_TYPE_VERIETY_SHOW_DETAIL_PLAY:
            case PAGE_TYPE_VERIETY_SHOW_FULL_PLAY:
                isPlayPage = true;
                break;
            default:
                break;
        }

        AppLog.d(TAG, "isPlayPage. result = " + isPlayPage);
        return isPlayPage;
    }

    /**
     * Returns an empty string unless the data parses and carries a non-null data object. In that
     * case the "id" field is read through JsonUtils.getJSONString, and whatever that returns is
     * passed back unchanged.
     */
    public static String getVideoIdFromClientBusinessData(String clientBusinessData) {
        AppLog.d(TAG, "getVideoIdFromClientBusinessData. clientBusinessData = " + clientBusinessData);
        String videoId = "";
        if(!TextUtils.isEmpty(clientBusinessData)) {
            AppContextData appContextData = AppContextData.toObject(clientBusinessData);
            if(appContextData != null) {
                JSONObject jsonObj = appContextData.data;
                if(jsonObj != null) {
                    videoId = JsonUtils.getJSONString(jsonObj, "id");
                }
            }
        }

        AppLog.d(TAG, "getVideoIdFromClientBusinessData. videoId = " + videoId);
        return videoId;
    }

    /**
     * Stores GUIDE_COUNT (5) under the four guide keys and TTS_COUNT (5) under the TTS key in a
     * single synchronous commit. The static counter fields keep their old values until
     * loadEnterCountFromSharePreferences runs.
     */
    public static void resetSharedPreferencesGuideCount() {
        final String spName = CLIENT_GUIDE_SHAREPREFERENCES_NAME;

        SharedPreferences sharedPreferences = MainApplication.getApplication().getApplicationContext()
                .getSharedPreferences(spName ,Context.MODE_PRIVATE);
        if(null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(CLIENT_GUIDE_KEY_SERIES_COUNT, GUIDE_COUNT);
            editor.putInt(CLIENT_GUIDE_KEY_VERIETY_COUNT, GUIDE_COUNT);
            editor.putInt(CLIENT_GUIDE_KEY_OTHER_COUNT, GUIDE_COUNT);
            editor.putInt(CLIENT_GUIDE_KEY_VIP_COUNT, GUIDE_COUNT);
            editor.putInt(CLIENT_KEY_TTS_COUNT, TTS_COUNT);
            editor.commit();
        }
    }

    /**
     * Opens the same preference file on every call and commits one int synchronously. Each setter
     * that uses it therefore waits for the write to disk.
     */
    private static void setSharedPreferencesGuideCount(String key, int val) {
        final String spName = CLIENT_GUIDE_SHAREPREFERENCES_NAME;

        SharedPreferences sharedPreferences = MainApplication.getApplication().getApplicationContext()
                .getSharedPreferences(spName ,Context.MODE_PRIVATE);
        if(null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, val);
            editor.commit();
        }
    }

    /**
     * A key that was never written reads as 0, so before any reset or setter all counters load as
     * 0.
     */
    private static int getSharedPreferencesGuideCount(String key) {
        final String spName = CLIENT_GUIDE_SHAREPREFERENCES_NAME;

        int result = 0;
        SharedPreferences sharedPreferences = MainApplication.getApplication().getApplicationContext()
                .getSharedPreferences(spName ,Context.MODE_PRIVATE);
        if(null != sharedPreferences) {
            result = sharedPreferences.getInt(key, 0);
        }
        return result;
    }

    /**
     * The preference file name and keys are shared by the read, write and reset methods. Values
     * stored under a name are read back only while that name stays the same.
     */
    public static final String CLIENT_GUIDE_SHAREPREFERENCES_NAME = "com.yunos.tv.asr.CLIENT_GUIDE";
    public static final String CLIENT_GUIDE_KEY_SERIES_COUNT = "guide_series_count";
    public static final String CLIENT_GUIDE_KEY_VERIETY_COUNT = "guide_veriety_count";
    public static final String CLIENT_GUIDE_KEY_OTHER_COUNT = "guide_other_count";
    public static final String CLIENT_GUIDE_KEY_VIP_COUNT = "guide_vip_count";
    public static final String CLIENT_KEY_TTS_COUNT = "tts_count";
    /**
     * These flags exist only in memory: they are never persisted and are false each time the
     * process starts.
     */
    private static boolean firstGrant = false;
    private static boolean firstGrantTts = false;
    private static boolean firstSearch = false;
    /**
     * In-memory copies of the stored counters. They stay 0 until
     * loadEnterCountFromSharePreferences is called.
     */
    private static int enterSeriesCount = 0;
    private static int enterVerietyCount = 0;
    private static int enterOtherCount = 0;
    private static int enterVipCount = 0;
    private static int ttsCount = 0;
    /**
     * The value that resetSharedPreferencesGuideCount stores under every guide key and the TTS
     * key.
     */
    private static final int GUIDE_COUNT = 5;
    private static final int TTS_COUNT = 5;

    public static boolean isFirstGrant() {
        return firstGrant;
    }

    public static void setFirstGrant(boolean firstGrant) {
        X1Utils.firstGrant = firstGrant;
    }

    public static boolean isFirstGrantTts() {
        return firstGrantTts;
    }

    public static void setFirstGrantTts(boolean firstGrant) {
        X1Utils.firstGrantTts = firstGrant;
    }

    public static boolean isFirstSearch() {
        return firstSearch;
    }

    public static void setFirstSearch(boolean firstSearch) {
        X1Utils.firstSearch = firstSearch;
    }

    /**
     * Replaces all five static counters with the values in the preference file, overwriting any
     * in-memory changes that were not persisted. A reset needs this call before the getters report
     * the reset values.
     */
    public static void loadEnterCountFromSharePreferences() {
        enterSeriesCount = getSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_SERIES_COUNT);
        enterVerietyCount = getSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_VERIETY_COUNT);
        enterOtherCount = getSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_OTHER_COUNT);
        enterVipCount = getSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_VIP_COUNT);
        ttsCount = getSharedPreferencesGuideCount(CLIENT_KEY_TTS_COUNT);
        AppLog.d(TAG, "loadEnterCountFromSharePreferences. enterSeriesCount = " + enterSeriesCount
                                                                + " ;enterVerietyCount = " + enterVerietyCount
                                                                + " ;enterOtherCount = " + enterOtherCount
                                                                + " ;enterVipCount = " + enterVipCount
                                                                + " ;ttsCount = " + ttsCount);
    }
    public static int getEnterSeriesCount() {
        return enterSeriesCount;
    }

    /**
     * Each counter setter updates the field first and then persists the same value, so the field
     * and the file agree after each call.
     */
    public static void setEnterSeriesCount(int enterSeriesCount) {
        X1Utils.enterSeriesCount = enterSeriesCount;
        setSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_SERIES_COUNT, X1Utils.enterSeriesCount);
    }

    public static int getEnterVerietyCount() {
        return enterVerietyCount;
    }

    public static void setEnterVerietyCount(int enterVerietyCount) {
        X1Utils.enterVerietyCount = enterVerietyCount;
        setSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_VERIETY_COUNT, X1Utils.enterVerietyCount);
    }

    public static int getEnterOtherCount() {
        return enterOtherCount;
    }

    public static void setEnterOtherCount(int enterOtherCount) {
        X1Utils.enterOtherCount = enterOtherCount;
        setSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_OTHER_COUNT, X1Utils.enterOtherCount);
    }

    public static int getEnterVipCount() {
        return enterVipCount;
    }

    public static void setEnterVipCount(int enterVipCount) {
        X1Utils.enterVipCount = enterVipCount;
        setSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_VIP_COUNT, X1Utils.enterVipCount);
    }

    public static int getTtsCount() {
        return ttsCount;
    }

    /**
     * The TTS counter follows the same write-through pattern under its own key.
     */
    public static void setTtsCount(int ttsCount) {
        X1Utils.ttsCount = ttsCount;
        setSharedPreferencesGuideCount(CLIENT_KEY_TTS_COUNT, X1Utils.ttsCount);
    }
}
