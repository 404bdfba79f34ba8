/*
 * Turns a client business-data string into a page type or a video id, and keeps guide and TTS
 * prompt counters that survive restarts. The counters live in static fields that mirror five int
 * keys in one private SharedPreferences file. resetSharedPreferencesGuideCount writes the defaults
 * to storage, loadEnterCountFromSharePreferences copies the stored values into the fields, and
 * each setter updates a field and then commits it. Getters read only the fields, so they return 0
 * until load has run. The first-grant and first-search flags are never stored and go back to false
 * in each new process.
 */
package com.yunos.tv.cachemanager.utils.x1;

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

    public static final String CLIENT_GUIDE_SHAREPREFERENCES_NAME = "com.yunos.tv.asr.CLIENT_GUIDE";                      // 话术sharepreference name

    public static final String CLIENT_GUIDE_KEY_SERIES_COUNT = "guide_series_count";   // 话术key
    public static final String CLIENT_GUIDE_KEY_VERIETY_COUNT = "guide_veriety_count";   // 话术key
    public static final String CLIENT_GUIDE_KEY_OTHER_COUNT = "guide_other_count";   // 话术key
    public static final String CLIENT_GUIDE_KEY_VIP_COUNT = "guide_vip_count";   // 话术key

    public static final String CLIENT_KEY_TTS_COUNT = "tts_count";   // 话术key

    /**
     * Kept in memory only, so these flags start false again in every new process.
     */
    private static boolean firstGrant = false;                 // 第一次授权
    private static boolean firstSearch = false;                // 第一次搜索

    /**
     * These are cached copies of the stored counters: they stay 0 until
     * loadEnterCountFromSharePreferences runs, and each setter keeps the field and the stored key
     * equal.
     */
    private static int enterSeriesCount = 0;                   // 进入电视剧页面次数
    private static int enterVerietyCount = 0;                  // 进入综艺页面次数
    private static int enterOtherCount = 0;                    // 进入其他页面次数
    private static int enterVipCount = 0;                      // 进入Vip页面次数

    /**
     * Reset writes this value to every page key, so reset followed by load makes
     * getEnterSeriesCount return 5.
     */
    private static final int GUIDE_COUNT = 5;                  // 默认提示次数

    private static boolean firstGrantTts = false;                 // 第一次授权
    private static int ttsCount = 0;
    private static final int TTS_COUNT = 5;                  // 默认提示次数

    /**
     * 从clientBusinessData中解析页面类型
     *
     * @param clientBusinessData 客户端业务数据
     * @return PageType 页面类型，解析失败时为PAGE_TYPE_DEFAULT
     */
    public static AppContextType.PageType getPageTypeFromClientBusinessData(String clientBusinessData) {
        AppLog.d(TAG, "getPageTypeFromClientBusinessData. clientBusinessData = " + clientBusinessData);
        // This default is returned when the input is empty or AppContextData.toObject gives null.
        AppContextType.PageType pageType = AppContextType.PageType.PAGE_TYPE_DEFAULT;

        if (!TextUtils.isEmpty(clientBusinessData)) {
            AppContextData contextData = AppContextData.toObject(clientBusinessData);

            if (contextData != null) {
                int type = contextData.pageType;
                // The numeric page type is turned into a string before the lookup, so a pageType
                // of 3 is looked up as "3".
                pageType = AppContextType.PageType.valueOfPageType(String.valueOf(type));
            }
        }
        AppLog.d(TAG, "getPageTypeFromClientBusinessData. pageType = " + pageType);
        return pageType;
    }

    public static boolean isPlayPage(AppContextType.PageType pageType) {
        AppLog.d(TAG, "isPlayPage. pageType = " + pageType);

        // Only the six detail-play and full-play cases for movie, series and variety pages set
        // true; every other page type falls through to false. A null argument throws
        // NullPointerException at the switch.
        boolean result = false;

        switch (pageType) {
            case PAGE_TYPE_MOVIE_DETAIL_PLAY:
                result = true;
                break;
            case PAGE_TYPE_MOVIE_FULL_PLAY:
                result = true;
                break;
            case PAGE_TYPE_SERIES_DETAIL_PLAY:
                result = true;
                break;
            case PAGE_TYPE_SERIES_FULL_PLAY:
                result = true;
                break;
            case PAGE_TYPE_VERIETY_SHOW_DETAIL_PLAY:
                result = true;
                break;
            case PAGE_TYPE_VERIETY_SHOW_FULL_PLAY:
                result = true;
                break;
            default:
                break;
        }

        AppLog.d(TAG, "isPlayPage. result = " + result);
        return result;
    }


    public static String getVideoIdFromClientBusinessData(String clientBusinessData) {
        AppLog.d(TAG, "getVideoIdFromClientBusinessData. clientBusinessData = " + clientBusinessData);

        // Stays empty when the input is empty, cannot be parsed, or carries no data object;
        // otherwise it takes whatever JsonUtils.getJSONString returns for the "id" field.
        String videoId = "";

        if (!TextUtils.isEmpty(clientBusinessData)) {
            AppContextData contextData = AppContextData.toObject(clientBusinessData);

            if (contextData != null) {
                JSONObject jsonObject = contextData.data;
                if (jsonObject != null) {
                    videoId = JsonUtils.getJSONString(jsonObject, "id");
                }
            }
        }
        AppLog.d(TAG, "getVideoIdFromClientBusinessData. videoId = " + videoId);
        return  videoId;
    }

    public static void resetSharedPreferencesGuideCount() {
        // Writes all five keys with one synchronous commit. The static fields are not touched
        // here, so load must run afterwards for the getters to show the new values.
        SharedPreferences sharedPreferences = MainApplication.getApplication().getApplicationContext().getSharedPreferences(CLIENT_GUIDE_SHAREPREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting values to SharedPreferences
            editor.putInt(CLIENT_GUIDE_KEY_SERIES_COUNT, GUIDE_COUNT);
            editor.putInt(CLIENT_GUIDE_KEY_VERIETY_COUNT, GUIDE_COUNT);
            editor.putInt(CLIENT_GUIDE_KEY_OTHER_COUNT, GUIDE_COUNT);
            editor.putInt(CLIENT_GUIDE_KEY_VIP_COUNT, GUIDE_COUNT);

            // The TTS counter shares this file and reset with the page counters but has its own
            // default of 5.
            editor.putInt(CLIENT_KEY_TTS_COUNT, TTS_COUNT);
            // Commit the edits!
            editor.commit();
        }
    }

    /**
     * Shared by every public setter to persist one counter; commit writes to disk synchronously on
     * the calling thread.
     */
    private static void setSharedPreferencesGuideCount(String key, final int value) {
        SharedPreferences sharedPreferences = MainApplication.getApplication().getApplicationContext().getSharedPreferences(CLIENT_GUIDE_SHAREPREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting values to SharedPreferences
            editor.putInt(key, value);
            // Commit the edits!
            editor.commit();
        }
    }

    private static int  getSharedPreferencesGuideCount(String key) {
        SharedPreferences sharedPreferences = MainApplication.getApplication().getApplicationContext().getSharedPreferences(CLIENT_GUIDE_SHAREPREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // A key that has never been written reads as 0, so loading before any reset leaves
            // every counter at 0.
            return sharedPreferences.getInt(key, 0);
        }

        return 0;
    }
    public static boolean isFirstGrant() {
        return firstGrant;
    }

    public static void setFirstGrant(boolean firstGrant) {
        X1Utils.firstGrant = firstGrant;
    }

    public static boolean isFirstGrantTts() {
        return firstGrantTts;
    }

    public static void setFirstGrantTts(boolean firstGrantTts) {
        X1Utils.firstGrantTts = firstGrantTts;
    }

    public static boolean isFirstSearch() {
        return firstSearch;
    }

    public static void setFirstSearch(boolean firstSearch) {
        X1Utils.firstSearch = firstSearch;
    }

    /**
     * Call this before relying on any getter: it overwrites all five fields with the stored
     * values, so any in-memory change not yet committed is replaced.
     */
    public static void loadEnterCountFromSharePreferences() {
        enterSeriesCount = getSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_SERIES_COUNT);
        enterVerietyCount = getSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_VERIETY_COUNT);
        enterOtherCount = getSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_OTHER_COUNT);
        enterVipCount = getSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_VIP_COUNT);

        ttsCount = getSharedPreferencesGuideCount(CLIENT_KEY_TTS_COUNT);

        AppLog.d(TAG, "loadEnterCountFromSharePreferences. enterSeriesCount = " + enterSeriesCount + " ;enterVerietyCount = " + enterVerietyCount + " ;enterOtherCount = " + enterOtherCount
        + " ;enterVipCount = " + enterVipCount + " ;ttsCount = " + ttsCount);
    }

    public static int getEnterSeriesCount() {
        return enterSeriesCount;
    }

    /**
     * The field is set first and then persisted; any int is accepted, including negatives, with no
     * range check.
     */
    public static void setEnterSeriesCount(int count) {
        enterSeriesCount = count;
        setSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_SERIES_COUNT, enterSeriesCount);
    }

    public static int getEnterVerietyCount() {
        return enterVerietyCount;
    }

    /**
     * Same pattern as the series counter, stored under the variety key.
     */
    public static void setEnterVerietyCount(int count) {
        enterVerietyCount = count;
        setSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_VERIETY_COUNT, enterVerietyCount);
    }

    public static int getEnterOtherCount() {
        return enterOtherCount;
    }

    /**
     * Same pattern, stored under the key for all other pages.
     */
    public static void setEnterOtherCount(int count) {
        enterOtherCount = count;
        setSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_OTHER_COUNT, enterOtherCount);
    }

    public static int getEnterVipCount() {
        return enterVipCount;
    }

    /**
     * Same pattern, stored under the VIP page key.
     */
    public static void setEnterVipCount(int count) {
        enterVipCount = count;
        setSharedPreferencesGuideCount(CLIENT_GUIDE_KEY_VIP_COUNT, enterVipCount);
    }

    public static int getTtsCount() {
        return ttsCount;
    }

    /**
     * Updates the TTS counter in memory and storage; reset returns it to TTS_COUNT.
     */
    public static void setTtsCount(int count) {
        ttsCount = count;
        setSharedPreferencesGuideCount(CLIENT_KEY_TTS_COUNT, ttsCount);
    }



}
