/*
 * Maps scene tag strings to integer scene ids and keeps the tips for each scene, so callers can
 * get the tip text for a numbered scene. Tips come from a JSON object handed to onSaveRequestData.
 * Its keys are tags and its values are arrays of tip objects. parseSceneTipInfo turns that object
 * into a map, which a Runnable posted to MsgHandler stores in mTips. getString and getSceneInfo
 * read mTips and fall back to built-in resource-string lists for scenes it lacks. Until that
 * posted parse has run, lookups see only the built-in tips.
 */
package com.yunos.tv.cachemanager.manager;

import android.content.Context;
import android.text.TextUtils;

import com.yunos.tv.cachemanager.R;
import com.yunos.tv.cachemanager.model.SceneInfo;
import com.yunos.tv.cachemanager.model.SceneTipInfo;
import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.cachemanager.utils.MainApplication;
import com.yunos.tv.kernel.session.SessionID;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.MsgHandler;
import com.yunos.tv.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneTipsManager extends BaseManager {
    /**
     * Scene id to tips taken from saved JSON. It stays null until the first getSceneInfo call or
     * the posted parse. The parse replaces the whole map, so no saved entry is ever merged into an
     * old one.
     */
    private Map<Integer, SceneInfo> mTips;

    /** 没有听清楚 */
    public static final int TIPS_NOT_CLEAR_SHORT_TIME = 1;
    /** 没有听清楚 */
    public static final int TIPS_NOT_CLEAR_LONG_TIME = 2;
    /** 没理解 */
    public static final int TIPS_NOT_UNDERSTAND = 3;
    /** 未听清楚第三次或未理解第三次 */
    public static final int TIPS_NOT_CLEAR_OR_NOT_UNDERSTAND_THIRD_TIMES = 4;
    /** 未搜到结果提示 */
    public static final int TIPS_NOT_FOUND = 5;
    /** 闲聊提示 */
    public static final int TIPS_CHAT = 6;
    /** 万年历 */
    public static final int TIPS_DATE = 7;
    /** 计算, 换算 */
    public static final int TIPS_MATH = 8;
    /** 古诗 */
    public static final int TIPS_POETRY = 9;
    /** 天气 */
    public static final int TIPS_WEATHER = 10;

    /**
     * 开机语音推荐天气 闲聊 视频 诗 等
     */
    public static final int RECOMMAND_START_ASR = 11;
    /** 播放页提示 */
    public static final int RECOMMAND_START_ASR_FROM_MOVIE = 12;
    /** 搜索结果较少时的提示 */
    public static final int RESULT_TIPS_SEARCH_TOO_LESS = 13;
    /** 搜索结果较多时的提示 */
    public static final int RESULT_TIPS_SEARCH_TOO_MORE = 14;

    /**
     * Scene for the tag "search_result"; its built-in list is the recommendation tips.
     */
    public static final int RESULT_TIPS_SEARCH_MIX = 15;
    /**
     * Ids 101 to 119 are reached only through their tags in getSceneId. Neither
     * getDefaultStringList nor getDefaultString has a case for them, so their tips exist only when
     * the saved JSON supplies them.
     */
    public static final int FAR_TIPS_LUNBO_PAGE = 101;
    public static final int FAR_TIPS_SEARCH_RESULT_MORE = 102;
    public static final int FAR_TIPS_SEARCH_RESULT_LESS = 103;
    public static final int FAR_TIPS_OPEN_SERIES_PLAY_PAGE = 104;
    public static final int FAR_TIPS_OPEN_VARIETY_PLAY_PAGE = 105;
    public static final int FAR_TIPS_OPEN_OTHER_PLAY_PAGE = 106;
    public static final int FAR_TIPS_NEED_VIDEO_VIP = 107;
    public static final int FAR_TIPS_AWAKEN = 108;
    public static final int FAR_TIPS_PLAY_AWAKEN = 109;
    public static final int FAR_TIPS_PLAY_PAGE_NEED_VIP = 110;
    public static final int FAR_TIPS_PLAY_PAGE_NEED_BUY = 111;
    public static final int FAR_TIPS_PLAY_PAGE_NEED_VIP_OR_BUY = 112;
    public static final int FAR_TIPS_PLAY_PAGE_NEED__TICKET_OR_BUY = 113;
    public static final int FAR_TIPS_PLAY_PAGE_NEED_VIP_OR_TICKET_OR_BUY = 114;
    public static final int FAR_TIPS_GUIDE_SPROG = 115;
    public static final int FAR_TIPS_GUIDE_SPROG_PIC = 116;
    public static final int FAR_TIPS_LUNBO_PAGE_PIC = 117;
    public static final int FAR_TIPS_PLAY_SELECT = 118;
    public static final int FAR_TIPS_PLAY_OVER = 119;

    @Override
    String onGetLocalSavedKey() {
        return "sceneTips";
    }

    /**
     * Picks one fallback string per scene from resources. For some scenes the choice depends on
     * whether SessionID.isRemoteDevices(type) is true, and for TIPS_NOT_FOUND it depends on
     * uiStyle.
     */
    private String getDefaultString(int sceneId, int type, CacheConsants.UIStyle uiStyle) {
        // This help string is the result for any scene id the switch does not name, such as 0 or
        // any FAR_TIPS id.
        String result = getResourceString(R.string.tips_say_help_to_introduce);
        switch (sceneId) {
            case TIPS_NOT_FOUND:
                // Only the NORMAL style gets the alternative text; any other uiStyle keeps the
                // help string set above.
                if (uiStyle == CacheConsants.UIStyle.NORMAL) {
                    result = getResourceString(R.string.tips_movie_Soulmate);
                }
                break;
            case TIPS_MATH:// 计算
                result = getResourceString(R.string.tips_the_poetry);
                break;
            case TIPS_POETRY:
                result = getResourceString(R.string.tips_get_the_lucky_money);
                break;
            case TIPS_NOT_CLEAR_SHORT_TIME:
                // Example: TIPS_NOT_CLEAR_SHORT_TIME with a remote-device type gives the help
                // string; any other type gives the release-key string.
                if (SessionID.isRemoteDevices(type)) {
                    result = getResourceString(R.string.tips_say_help_to_introduce);
                } else {
                    result = getResourceString(R.string.tips_release_key_after_all);
                }
                break;
            case TIPS_WEATHER:// 天气
                result = getResourceString(R.string.tips_weather_tomorrow);
                break;
            case TIPS_NOT_CLEAR_LONG_TIME:
                if (SessionID.isRemoteDevices(type)) {
                    result = getResourceString(R.string.tips_say_help_to_introduce);
                } else {
                    result = getResourceString(R.string.tips_speak_to_the_microphone);
                }
                break;
            case TIPS_NOT_UNDERSTAND:
                result = getResourceString(R.string.tips_say_help_to_introduce);
                break;
            case TIPS_NOT_CLEAR_OR_NOT_UNDERSTAND_THIRD_TIMES: // 未听清楚或未理解第三次
                if (SessionID.isRemoteDevices(type)) {
                    result = getResourceString(R.string.tips_say_help_to_introduce);
                } else {
                    result = getResourceString(R.string.tips_key_the_menu_to_introduce);
                }
                break;
            case TIPS_CHAT: // 闲聊
                result = getResourceString(R.string.tips_music_of_sad);
                break;
            case TIPS_DATE:
                result = getResourceString(R.string.tips_math);
                break;
            case RECOMMAND_START_ASR:
                result = getResourceString(R.string.tips_movie_Soulmate);
                break;
            case RECOMMAND_START_ASR_FROM_MOVIE:
                result = getResourceString(R.string.tips_movie_select_next_episode);
                break;
            case RESULT_TIPS_SEARCH_TOO_LESS:
                if (SessionID.isRemoteDevices(type)) {
                    result = getResourceString(R.string.tips_select_first);
                } else {
                    result = getResourceString(R.string.tips_movie_recommand_science_fiction);
                }
                break;
            case RESULT_TIPS_SEARCH_TOO_MORE:
                if (SessionID.isRemoteDevices(type)) {
                    result = getResourceString(R.string.tips_select_first_or_change);
                } else {
                    result = getResourceString(R.string.tips_movie_recommand_science_fiction);
                }
                break;
            case RESULT_TIPS_SEARCH_MIX:
                if (SessionID.isRemoteDevices(type)) {
                    result = getResourceString(R.string.tips_music_of_Wangfei);
                } else {
                    result = getResourceString(R.string.tips_select_first);
                }
                break;
        }

        return result;
    }

    /**
     * 根据Tag找到场景。
     */
    public static int getSceneId(String tag) {
        // 0 matches none of the scene constants, so it is returned for a tag that matches no
        // branch.
        int result = 0;
        // Tags are compared ignoring case, and the first branch that matches decides the result.
        // For example, "Search_Result_More" reaches the search_result_more test at 175 first and
        // yields RESULT_TIPS_SEARCH_TOO_MORE (14).
        if (StrUtils.equalsIgnoreCase(tag, "search_result")) {
            result = RESULT_TIPS_SEARCH_MIX;
        } else if (StrUtils.equalsIgnoreCase(tag, "search_result_less")) {
            result = RESULT_TIPS_SEARCH_TOO_LESS;
        } else if (StrUtils.equalsIgnoreCase(tag, "search_result_more")) {
            result = RESULT_TIPS_SEARCH_TOO_MORE;
        } else if (StrUtils.equalsIgnoreCase(tag, "poem")) {
            result = TIPS_POETRY;
        } else if (StrUtils.equalsIgnoreCase(tag, "weather")) {
            result = TIPS_WEATHER;
        } else if (StrUtils.equalsIgnoreCase(tag, "calendar")) {
            result = TIPS_DATE;
        } else if (StrUtils.equalsIgnoreCase(tag, "math")) {
            result = TIPS_MATH;
        } else if (StrUtils.equalsIgnoreCase(tag, "chat")) {
            result = TIPS_CHAT;
        } else if (StrUtils.equalsIgnoreCase(tag, "normal_start")) {
            result = RECOMMAND_START_ASR;
        } else if (StrUtils.equalsIgnoreCase(tag, "not_understand")) {
            result = TIPS_NOT_UNDERSTAND;
        } else if (StrUtils.equalsIgnoreCase(tag, "not_clear_repeat")) {
            result = TIPS_NOT_CLEAR_OR_NOT_UNDERSTAND_THIRD_TIMES;
        } else if (StrUtils.equalsIgnoreCase(tag, "video")) {
            result = RECOMMAND_START_ASR_FROM_MOVIE;
        } else if (StrUtils.equalsIgnoreCase(tag, "not_found")) {
            result = TIPS_NOT_FOUND;
        } else if (StrUtils.equalsIgnoreCase(tag, "not_clear_less")) {
            result = TIPS_NOT_CLEAR_SHORT_TIME;
        } else if (StrUtils.equalsIgnoreCase(tag, "not_clear_more")) {
            result = TIPS_NOT_CLEAR_LONG_TIME;
        } else if (StrUtils.equalsIgnoreCase(tag, "lunbo_page")) {
            result = FAR_TIPS_LUNBO_PAGE;
        } else if (StrUtils.equalsIgnoreCase(tag, "search_result_more")) {
            result = FAR_TIPS_SEARCH_RESULT_MORE;
        } else if (StrUtils.equalsIgnoreCase(tag, "search_result_less")) {
            result = FAR_TIPS_SEARCH_RESULT_LESS;
        } else if (StrUtils.equalsIgnoreCase(tag, "open_series_play_page")) {
            result = FAR_TIPS_OPEN_SERIES_PLAY_PAGE;
        } else if (StrUtils.equalsIgnoreCase(tag, "open_variety_play_page")) {
            result = FAR_TIPS_OPEN_VARIETY_PLAY_PAGE;
        } else if (StrUtils.equalsIgnoreCase(tag, "open_other_play_page")) {
            result = FAR_TIPS_OPEN_OTHER_PLAY_PAGE;
        } else if (StrUtils.equalsIgnoreCase(tag, "need_video_vip")) {
            result = FAR_TIPS_NEED_VIDEO_VIP;
        } else if (StrUtils.equalsIgnoreCase(tag, "awaken")) {
            result = FAR_TIPS_AWAKEN;
        } else if (StrUtils.equalsIgnoreCase(tag, "play_awaken")) {
            result = FAR_TIPS_PLAY_AWAKEN;
        } else if (StrUtils.equalsIgnoreCase(tag, "play_page_need_vip")) {
            result = FAR_TIPS_PLAY_PAGE_NEED_VIP;
        } else if (StrUtils.equalsIgnoreCase(tag, "play_page_need_buy")) {
            result = FAR_TIPS_PLAY_PAGE_NEED_BUY;
        } else if (StrUtils.equalsIgnoreCase(tag, "play_page_need_vip_or_buy")) {
            result = FAR_TIPS_PLAY_PAGE_NEED_VIP_OR_BUY;
        } else if (StrUtils.equalsIgnoreCase(tag, "play_page_need_ticket_or_buy")) {
            result = FAR_TIPS_PLAY_PAGE_NEED__TICKET_OR_BUY;
        } else if (StrUtils.equalsIgnoreCase(tag, "play_page_need_vip_or_ticket_or_buy")) {
            result = FAR_TIPS_PLAY_PAGE_NEED_VIP_OR_TICKET_OR_BUY;
        } else if (StrUtils.equalsIgnoreCase(tag, "guide_sprog")) {
            result = FAR_TIPS_GUIDE_SPROG;
        } else if (StrUtils.equalsIgnoreCase(tag, "guide_sprog_pic")) {
            result = FAR_TIPS_GUIDE_SPROG_PIC;
        } else if (StrUtils.equalsIgnoreCase(tag, "lunbo_page_pic")) {
            result = FAR_TIPS_LUNBO_PAGE_PIC;
        } else if (StrUtils.equalsIgnoreCase(tag, "play_select")) {
            result = FAR_TIPS_PLAY_SELECT;
        } else if (StrUtils.equalsIgnoreCase(tag, "play_over")) {
            result = FAR_TIPS_PLAY_OVER;
        }

        return result;
    }

    /**
     * Left empty; in this class mTips is filled only from the JSON that reaches onSaveRequestData.
     */
    @Override
    public void onRequestData() {
    }

    /**
     * Builds the built-in tip list for a scene from string resources, each with two int arguments
     * fixed per entry. Scenes without a case, including every FAR_TIPS id and 0, end with an empty
     * list.
     */
    private SceneInfo getDefaultStringList(int sceneId) {
        List<SceneTipInfo> result = new ArrayList<SceneTipInfo>();
        // Uses the manager's own mContext, while getResourceString goes through the application
        // instead.
        Context context = mContext;
        switch (sceneId) {
            case TIPS_POETRY:// 古诗
                result.add(new SceneTipInfo(context, R.string.tips_music_of_sad, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_math, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_get_the_lucky_money, 0, 2));
                break;
            case TIPS_WEATHER:// 天气
                result.add(new SceneTipInfo(context, R.string.tips_weather_tomorrow, 2,
                        2));
                result.add(new SceneTipInfo(context, R.string.tips_weather_of_Beijing, 2,
                        2));
                break;
            case TIPS_CHAT: // 闲聊
                result.add(new SceneTipInfo(context, R.string.tips_music_of_sad, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_math, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_the_poetry, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_get_the_lucky_money, 0, 2));
                break;
            case TIPS_MATH:// 计算
                result.add(new SceneTipInfo(context, R.string.tips_music_of_sad, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_the_poetry, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_get_the_lucky_money, 0, 2));
                break;
            case TIPS_DATE:
                result.add(new SceneTipInfo(context, R.string.tips_music_of_sad, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_math, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_the_poetry, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_get_the_lucky_money, 0, 2));
                break;
            case RECOMMAND_START_ASR:
                result.add(new SceneTipInfo(context, R.string.tips_the_poetry, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_weather_today, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_math, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_say_help_to_introduce, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_movie_Soulmate, 0, 2));
                result.add(new SceneTipInfo(context, R.string.tips_get_the_lucky_money, 0, 2));
                result.add(new SceneTipInfo(context, R.string.tips_movie_The_Princess_Weiyang, 0, 2));
                result.add(new SceneTipInfo(context, R.string.tips_movie_of_Capricornus, 0, 2));
                break;
            case RECOMMAND_START_ASR_FROM_MOVIE: // 视频页
                result.add(new SceneTipInfo(context, R.string.tips_movie_switch_to_HD, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_movie_speed_to_ten_minute, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_movie_select_next_episode, 2, 2));
                break;
            case RESULT_TIPS_SEARCH_TOO_LESS: // 结果较少时的提示
                result.add(new SceneTipInfo(context, R.string.tips_select_first, 2, 2));
                result.add(new SceneTipInfo(context, R.string.tips_movie_recommand_science_fiction, 0,
                        1));
                break;
            case RESULT_TIPS_SEARCH_TOO_MORE: // 结果较多时的提示
                result.add(new SceneTipInfo(context, R.string.tips_select_first_or_change, 2,
                        2));
                result.add(new SceneTipInfo(context, R.string.tips_movie_recommand_science_fiction, 0,
                        1));
                break;
            case RESULT_TIPS_SEARCH_MIX: // 推荐时的提示
                result.add(new SceneTipInfo(context, R.string.tips_music_of_Wangfei, 0, 0));
                result.add(new SceneTipInfo(context, R.string.tips_apps_or_games, 2, 0));
                result.add(new SceneTipInfo(context, R.string.tips_select_first, 2, 1));
                result.add(new SceneTipInfo(context, R.string.tips_say_help_to_introduce, 2, 1));
                break;
        }

        // An empty list becomes null rather than an empty SceneInfo, so getSceneInfo returns null
        // and getString returns null for such a scene.
        return !result.isEmpty() ? new SceneInfo(result) : null;
    }

    /**
     * Looks up text through MainApplication's application context, so it needs no Context from the
     * caller.
     */
    private String getResourceString(int resourceId) {
        return MainApplication.getApplication().getString(resourceId);
    }

    /**
     * Resolves the scene's SceneInfo (saved or built-in) and lets SceneInfo choose one string for
     * the given type and uiStyle. A missing SceneInfo and an empty string both end as null.
     */
    public String getString(int sceneId, int type, CacheConsants.UIStyle uiStyle) {
        String result = null;
        SceneInfo info = getSceneInfo(sceneId, type, uiStyle);
        if (info != null) {
            result = info.getString(type, uiStyle);
        }

        // Empty text is treated like no result, so callers need to check for null only.
        if (!TextUtils.isEmpty(result)) {
            // The debug log is written only when AppLog reports it is not online.
            if (!AppLog.isOnline()) {
                AppLog.d("BaseManager", "getString: (sceneId = " + sceneId + " ,sessionId = " + type + ",uiStyle = " + uiStyle + " result = " + result);
            }
            return result;
        }

        return null;
    }

    /**
     * type and uiStyle are not used for the lookup; only sceneId selects the entry. Creates an
     * empty map on first use. A scene with no saved tips gets the built-in ones, or null when it
     * has none.
     */
    public SceneInfo getSceneInfo(int sceneId, int type, CacheConsants.UIStyle uiStyle) {
        // Reads mTips once into a local, so the null check, the lazy creation and the lookup all
        // use the same map, even if the posted parse replaces mTips meanwhile.
        Map<Integer, SceneInfo> tips = mTips;

        if (tips == null) {
            tips = new HashMap<Integer, SceneInfo>();
            mTips = tips;
        }
        SceneInfo sceneInfo = tips.get(sceneId);
        // Saved tips win for a scene. Scenes missing from the saved map, or every scene while the
        // map is still empty, use the built-in list.
        if (sceneInfo == null) {
            sceneInfo = getDefaultStringList(sceneId);
        }
        return sceneInfo;
    }

    @Override
    public void onSaveRequestData(final JSONObject jsonObject, Object savedData, boolean isNeedSaved) {

        super.onSaveRequestData(jsonObject, savedData, isNeedSaved);
        // Unchecked cast: savedData must be null or a Map, otherwise this line throws
        // ClassCastException.
        Map<Integer, SceneInfo> oldData = (Map<Integer, SceneInfo>) savedData;
        // With both a JSON object and old data present, nothing is re-parsed and mTips keeps its
        // current contents.
        if (jsonObject != null && oldData == null) {
            MsgHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    // The result may be null if parsing threw. The next getSceneInfo call then
                    // installs an empty map, and every scene falls back to built-ins.
                    mTips = parseSceneTipInfo(jsonObject);
                }
            });
        }
    }

    /**
     * Turns each tag key into a scene id and each array of tip objects into a SceneInfo. It
     * returns null for a null object or on any exception.
     */
    private static Map<Integer, SceneInfo> parseSceneTipInfo(JSONObject object) {
        if (object != null) {
            try {
                Map<Integer, SceneInfo> map = new HashMap<Integer, SceneInfo>();
                // One scratch list is reused for every key; it is cleared before each key's array
                // is read.
                List<SceneTipInfo> tmp = new ArrayList<SceneTipInfo>();
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!TextUtils.isEmpty(key)) {
                        // Unmatched tags come back from getSceneId as 0, not as a negative value.
                        int scenceId = getSceneId(key);
                        JSONArray array = object.optJSONArray(key);
                        // Keys whose value is not an array, or is an empty array, add nothing to
                        // the map.
                        if (array != null && array.length() > 0) {
                            if (scenceId < 0) {
                                continue;
                            }
                            tmp.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.optJSONObject(i);
                                String tip = null;
                                if (data != null) {
                                    // A null array element leaves tip null, so that element is
                                    // dropped below like one with an empty "tip".
                                    tip = data.optString("tip");
                                }
                                if (!TextUtils.isEmpty(tip)) {
                                    // childMode and distance arrive as strings and go through
                                    // StrUtils.toInt with 0 as the default. The spoken, openFarMic
                                    // and pic fields are copied onto the item as well.
                                    SceneTipInfo itemInfo = new SceneTipInfo(tip, StrUtils.toInt(data.optString("childMode"), 0), StrUtils.toInt(
                                            data.optString("distance"), 0));
                                    itemInfo.setTts(data.optString("spoken"));
                                    itemInfo.setOpenFarMic(StrUtils.toBoolean(data.optString("openFarMic")));
                                    itemInfo.setPic(data.optString("pic"));
                                    tmp.add(itemInfo);
                                }
                            }
                            // A scene enters the map only if it has at least one tip. Example:
                            // {"weather":[{"tip":"A","distance":"1"},{"spoken":"b"}]} gives key
                            // "weather", scene id 10 and one item with distance 1 and childMode 0.
                            // The second element has no tip and is dropped, so the result is {10:
                            // SceneInfo of one tip}.
                            if (tmp.size() > 0) {
                                SceneInfo result = new SceneInfo(tmp);
                                map.put(scenceId, result);
                                if (!AppLog.isOnline()) {
                                    AppLog.d("BaseManager", " scenceId = " + scenceId + " = " + result.toString());
                                }
                            }
                        }
                    }

                }
                return map;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }
}
