/*
 * Holds string keys, page names and package names for voice and tracking events, plus a few pieces
 * of static state shared by the whole process. The state includes a cid, a lazily built local-info
 * string, the UI style, a cached location, the desktop mode and the sound page type, all held in
 * static fields with no synchronization. getLocationInfo resolves the location through a chain of
 * fallbacks: the cached value, then a system property, then a default from SessionConfigManager,
 * then a string resource, then an empty string. The nested UTUConst class repeats many of the same
 * keys and turns a bit flag into a search-type label.
 */
package com.yunos.tv.cachemanager.utils;

import android.content.Context;
import android.text.TextUtils;

import com.yunos.tv.cachemanager.R;
import com.yunos.tv.cachemanager.manager.SessionConfigManager;
import com.yunos.tv.utils.SysUtils;

/**
 * Only static members, so callers never create an instance. Every setter and getter below reads or
 * writes state shared by the whole process.
 */
public class CacheConsants {
    public static final int SCREENSAVERSTATE = 0;
    /**
     * The click key is the view key with a "click_" prefix. The same pattern holds for the video
     * and search-result pairs below, so a new pair should follow it.
     */
    public static final String TVASR_RECOMMAND_HEAD = "recommend_app";
    public static final String TVASR_CLICK_RECOMMAND_HEAD = "click_recommend_app";

    /**
     * Has the same value as MKEY_CLASS_HEAD and as both class-head constants in UTUConst.
     */
    public static final String TVASR_CLASS_HEAD = "TVASR_";
    /**
     * Package names of other apps, kept as plain strings. Settings is the standard Android
     * settings package.
     */
    public static final String TVASR_PKG_NAME = "com.yunos.tv.alitvasr";
    public static final String TVASR_APPSTORE_PKG_NAME = "com.yunos.tv.appstore";
    public static final String TVASR_VEDOCHAT_PKG_NAME = "com.yunos.tv.videochat";
    public static final String TVASR_TAOBAO_PKG_NAME = "com.yunos.tvtaobao";
    public static final String TVASR_LOCALZONE_PKG_NAME = "com.yunos.localzone";
    public static final String TVASR_DATACENTER_PKG_NAME = "com.yunos.datacenter";
    public static final String TVASR_TVMGR_PKG_NAME = "com.yunos.tvmgr";
    public static final String TVASR_GAMECENTER_PKG_NAME = "com.ali.tv.gamecenter";
    public static final String TVASR_YINGSHI_PKG_NAME = "com.yunos.tv.yingshi.boutique";
    public static final String TVASR_HOMESHELL_PKG_NAME = "com.yunos.tv.homeshell";
    public static final String TVASR_HXIAMI_PKG_NAME = "com.yunos.xiami";
    public static final String TVASR_EDU_PKG_NAME = "com.yunos.tv.edu";
    public static final String TVASR_SETTINGS_PKG_NAME = "com.android.settings";

    /**
     * Each "click_voice_..." key is the "voice_..." key for the same feature with "click_" in
     * front.
     */
    public static final String TVASR_VIDEO_COLLECT_CLICK = "click_voice_video_collect";
    public static final String TVASR_VIDEO_COLLECT = "voice_video_collect";
    public static final String TVASR_VIDEO_HISTORY_CLICK = "click_voice_video_history";
    public static final String TVASR_VIDEO_HISTORY = "voice_video_history";
    public static final String TVASR_VIDEO_SELECTION_CLICK = "click_voice_video_selection";
    public static final String TVASR_VIDEO_SELECTION = "voice_video_selection";
    public static final String TVASR_VIDEO_DEFINITION = "voice_video_definition";
    public static final String TVASR_VIDEO_RATIO = "voice_video_ratio";

    /**
     * Path-like strings, unlike the flat underscore keys around them.
     */
    public static final String MULTIMEDIA_SETUP_DEFINITION = "/Setup/Definition";
    public static final String MULTIMEDIA_SETUP_ASPECTRATION = "/Setup/Aspectratio";

    public static final String TVASR_MEMO = "voice_memo";
    public static final String TVASR_SEARCH_RESULT = "voice_search_result";
    public static final String TVASR_SEARCH_RESULT_ONLY = "voice_result_only";
    public static final String TVASR_SEARCH_RESULT_CLICK = "click_voice_search_result";
    public static final String TVASR_SEARCH_RESULT_ONLY_CLICK = "click_voice_result_only";
    public static final String TVASR_TAKEOUT_PAY = "voice_takeout_pay";
    public static final String TVASR_TAKEOUT_PAY_RESULT = "voice_takeout_pay_result";
    public static final String TVASR_TAKEOUT_ORDER = "voice_takeout_order";
    public static final String TVASR_TAKEOUT_DISH = "voice_takeout_dish";
    public static final String TVASR_SEARCH_WEATHER = "weather";
    public static final String TVASR_FILM_NEWS = "voice_film_news";
    /**
     * OPEN and Close have mixed-case names, but their values are "Open" and "Close" exactly as
     * written.
     */
    public static final String MKEY_NAVIGATOR = "Mkey_Navigator";
    public static final String OPEN = "Open";
    public static final String Close = "Close";
    public static final String MKEY_CLASS_HEAD = "TVASR_";
    /**
     * Field names for event payloads. Their values match the same-named constants in UTUConst, so
     * changing one side alone makes the two sets disagree.
     */
    public static final String TVASR_UID = "uid";
    public static final String TVASR_PROTOCAL = "protocal";
    public static final String TVASR_CLASS = "class";
    public static final String TVASR_CLASS_APP= "app";
    public static final String TVASR_CLASS_NOTHING = "nothing";
    public static final String TVASR_CLASS_OTHER = "other";
    public static final String TVASR_QUESTION = "question";
    public static final String TVASR_ANSWER = "answer";
    public static final String TVASR_CONTENT = "content";
    public static final String TVASR_LANGUAGE = "language";
    public static final String TVASR_CALL_DEVICE = "call_device";
    public static final String TVASR_CALL_TYPE = "call_type";
    public static final String TVASR_LOCATION = "location";
    public static final String TVASR_VOICE_SEARCH = "voice_search";
    public static final String TVASR_RECOMMEND = "voice_recommend";
    public static final String TVASR_VOICE_SEARCH_SETUP_PAGE = "voice_search_setup";
    public static final String TVASR_VOICE_SEARCH_HELP = "voice_search_help";
    public static final String TVASR_VOICE_SEARCH_SETUP_CLICK = "click_voice_search_setup";
    public static final String TVASR_SEARCH_TYPE = "search_type";
    public static final String TVASR_SEARCH_ID = "search_id";
    public static final String TVASR_SERVER = "server";
    public static final String TVASR_SERVER_CODE = "server_code";
    public static final String TVASR_BROADCAST = "broadcast";
    public static final String TVASR_VOICE = "voice";
    public static final String TVASR_VOICE_NAME = "voice_name";
    public static final String TVASR_MENU = "menu";
    public static final String TVASR_HELP = "help";
    public static final String TVASR_FEEDBACK = "feedback";
    public static final String TVASR_SETTINGS = "settings";
    public static final String TVASR_FROM = "from";
    public static final String TVASR_FROM_APP_NAME = "from_app_name";
    public static final String TVASR_FROM_APK_NAME = "from_apk_name";
    public static final String TVASR_AFTER_APP_NAME = "after_app_name";
    public static final String TVASR_AFTER_APK_NAME = "after_apk_name";
    public static final String TVASR_MODE = "mode";
    public static final String TVASR_IS_SEC = "is_sec";
    public static final String TVASR_IS_GUIDE = "is_guide";
    public static final String TVASR_SEC_PAGE = "sec_page";
    public static final String TVASR_FROM_ACT = "from_act";
    public static final String TVASR_PANEL_APPEAR = "panel_appear";
    public static final String TVASR_PANEL_DISAPPEAR = "panel_disappear";
    public static final String TVASR_CONTROLNAME = "controlname";
    public static final String TVASR_VOICE_OPEN = "voice_open";
    public static final String TVASR_VOICE_CLOSE = "voice_close";
    public static final String TVASR_VOICE_CNT = "voice_cnt";
    public static final String TVASR_VOICE_DUR = "voice_dur";
    public static final String TVASR_SHOW_ID = "show_id";
    public static final String TVASR_CANCEL_BROADCAST = "cancel_broadcast";

    /**
     * Same value as UTUConst.CALL_DEVICE_REMOTE_SPEAKER.
     */
    public static final String CALL_DEVICE_REMOTE_SPEAKER = "x1box";

    /**
     * Stays -1 until setCid runs. setCid stores any int with no range check, so -1 is the only
     * value that means it was never set.
     */
    private static int mCid = -1;
    public static void setCid(int cid){
        mCid = cid;
    }

    public static int getCid(){
        return mCid;
    }
    /**
     * Cache for getLocalInfo. A null or empty value makes the next getLocalInfo call rebuild it.
     */
    private static String mLocalInfo = null;
    /**
     * Passing null or "" does not clear anything for good; getLocalInfo treats both as unset and
     * rebuilds the value.
     */
    public static void setLocalInfo(String localInfo){
        mLocalInfo = localInfo;
    }

    /**
     * Fills the cache on first use by calling toString on the object from
     * SystemProUtils.getLocalInfo. A non-empty value is returned unchanged until setLocalInfo
     * replaces it.
     */
    public static String getLocalInfo(){
        if(TextUtils.isEmpty(mLocalInfo)){
            mLocalInfo =  SystemProUtils.getLocalInfo(MainApplication.getApplication()).toString();
        }
        return mLocalInfo;
    }
    /**
     * NORMAL and ALICE are the only two styles.
     */
    public enum UIStyle{
        NORMAL,
        ALICE,
    }
    /**
     * Public and mutable with no setter. Any class can change it directly, and NORMAL is the
     * starting value.
     */
    public static UIStyle mUIStyle = UIStyle.NORMAL;
    /**
     * Cache for getLocationInfo. It only counts as filled when it is non-empty.
     */
    private static String mLocationString = null;

    /**
     * Ignores null and empty input, so this method can replace the cached location but can never
     * clear it.
     */
    public static void setLocationInfo(String location) {
        if(!TextUtils.isEmpty(location)) {
            mLocationString = location;
        }
    }

    /**
     * Returns the cache if it is non-empty. Otherwise it tries each source in turn and keeps the
     * first non-empty value. If every source comes up empty, it stores "" and returns it; because
     * "" counts as empty, the next call walks the whole chain again.
     */
    public static String getLocationInfo() {
        if(!TextUtils.isEmpty(mLocationString)) {
            return mLocationString;
        }
        String extra = null;
        try {
            // Any exception thrown while reading or splitting the property is printed and
            // swallowed, so the chain goes on to the session default.
            String LocationStr = SysUtils.getSystemProperties("persist.sys.location.info");
            if(!TextUtils.isEmpty(LocationStr)){
                // '|'-separated fields; the fourth one is taken as the location
                String[] item = LocationStr.split("[|]");
                // The regex "[|]" matches a literal pipe. For example, "a|b|c|d" gives four items,
                // so "d" is taken. "a|b|c" gives only three items and is skipped. "a|b|c|" also
                // gives three, because split drops trailing empty strings.
                if(item.length > 3 && !TextUtils.isEmpty(item[3])){
                    extra = item[3];
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // Used only when the property was missing, too short, or had an empty fourth field.
        if(TextUtils.isEmpty(extra)){
            extra = SessionConfigManager.getDefaultLocation();
        }

        // The resource fallback needs an application context. With a null context this step is
        // skipped and extra may still be null.
        Context ctx = MainApplication.getApplication();
        try {
            if (TextUtils.isEmpty(extra) && null != ctx)
                extra = ctx.getString(R.string.asr_setting_addr_default);
        }catch (Exception e){
            // An exception from getString is printed and swallowed, so the method still returns a
            // value.
            e.printStackTrace();
        }

        // Makes sure the method never returns null. "" stands for "no location found".
        if(null==extra){
            extra="";
        }
        // Also caches a non-empty result from the system property, the session default or the
        // resource, so later calls skip those lookups.
        mLocationString = extra;
        return mLocationString;

    }

    /**
     * The three layout types use distinct values 1, 2 and 3.
     */
    public static final int Layout_Type_Title = 1;/*带有滚动标题的布局*/
    public static final int Layout_Type_No_Title_Serial = 2;/*不带滚动标题的连续剧布局*/
    public static final int Layout_Type_No_Title_Shows = 3;/*不带滚动标题的综艺类布局*/

    /**
     * Plain int constants, not an enum, so desktopMode can hold any int, including values outside
     * 1 to 3.
     */
    public static class DesktopMode{

        public static final int UNKNOWN = 1;
        /*儿童模式*/
        public static final int CHILD = 2;
        /*普通模式*/
        public static final int PARENT = 3;
    }
    /**
     * Public mutable field that starts as PARENT rather than UNKNOWN.
     */
    public static int desktopMode = DesktopMode.PARENT;
    /**
     * Public mutable field that starts as SOUND_PAGE_TYPE_NONE.
     */
    public static AppContextType.SoundPageType soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_NONE;

    /**
     * Repeats most of the outer keys and package names with identical values, and adds the
     * call-device values and getSearchType. Code can use either copy of a key and get the same
     * string.
     */
    public static class UTUConst {

        /**
         * Values for the call_device field. CALL_DEVICE_REMOTE_SPEAKER matches the outer constant
         * of the same name.
         */
        public static final String CALL_DEVICE_REMOTE_TV = "tvassist";
        public static final String CALL_DEVICE_REMOTE_SPEAKER = "x1box";
        public static final String CALL_DEVICE_REMOTE_CONTROL = "remote_control";
        public static final String CALL_DEVICE_MICROPHONES = "longrange";

        /*UT的关键字*/
        public static final String TVASR_CALL_DEVICE = "call_device";
        public static final String TVASR_CALL_TYPE = "call_type";
        public static final String TVASR_MEMO = "voice_memo";
        public static final String TVASR_LOCATION = "location";
        public static final String TVASR_IS_SEC = "is_sec";
        public static final String TVASR_IS_GUIDE = "is_guide";
        public static final String TVASR_SEC_PAGE = "sec_page";
        public static final String TVASR_FROM_ACT = "from_act";
        public static final String TVASR_PANEL_APPEAR = "panel_appear";
        public static final String TVASR_PANEL_DISAPPEAR = "panel_disappear";
        public static final String TVASR_CONTROLNAME = "controlname";

        public static final String TVASR_FROM_APP_NAME = "from_app_name";
        public static final String TVASR_FROM_APK_NAME = "from_apk_name";
        public static final String TVASR_AFTER_APP_NAME = "after_app_name";
        public static final String TVASR_AFTER_APK_NAME = "after_apk_name";


        public static final String TVASR_FROM = "from";
        public static final String TVASR_HOMESHELL_PKG_NAME = "com.yunos.tv.homeshell";
        public static final String TVASR_VOICE_SEARCH = "voice_search";
        public static final String TVASR_RECOMMEND = "voice_recommend";
        public static final String TVASR_VOICE_SEARCH_SETUP_PAGE = "voice_search_setup";
        public static final String TVASR_VOICE_SEARCH_HELP = "voice_search_help";
        public static final String TVASR_VOICE_SEARCH_SETUP_CLICK = "click_voice_search_setup";
        public static final String TVASR_SEARCH_TYPE = "search_type";
        public static final String TVASR_SEARCH_ID = "search_id";
        public static final String TVASR_SERVER = "server";
        public static final String TVASR_MODE = "mode";
        public static final String TVASR_SERVER_CODE = "server_code";
        public static final String TVASR_VOICE_OPEN = "voice_open";
        public static final String TVASR_VOICE_CLOSE = "voice_close";
        public static final String TVASR_VOICE_CNT = "voice_cnt";
        public static final String TVASR_VOICE_DUR = "voice_dur";
        public static final String TVASR_SHOW_ID = "show_id";
        public static final String TVASR_BROADCAST = "broadcast";
        public static final String TVASR_VOICE = "voice";
        public static final String TVASR_VOICE_NAME = "voice_name";
        public static final String TVASR_CANCEL_BROADCAST = "cancel_broadcast";
        public static final String TVASR_MENU = "menu";
        public static final String TVASR_HELP = "help";
        public static final String TVASR_FEEDBACK = "feedback";
        public static final String TVASR_SETTINGS = "settings";


        public static final String TVASR_VIDEO_COLLECT_CLICK = "click_voice_video_collect";
        public static final String TVASR_VIDEO_COLLECT = "voice_video_collect";
        public static final String TVASR_VIDEO_HISTORY_CLICK = "click_voice_video_history";
        public static final String TVASR_VIDEO_HISTORY = "voice_video_history";
        public static final String TVASR_VIDEO_SELECTION_CLICK = "click_voice_video_selection";
        public static final String TVASR_VIDEO_SELECTION = "voice_video_selection";
        public static final String TVASR_VIDEO_DEFINITION = "voice_video_definition";
        public static final String TVASR_VIDEO_RATIO = "voice_video_ratio";
        public static final String TVASR_SEARCH_RESULT = "voice_search_result";
        public static final String TVASR_SEARCH_RESULT_ONLY = "voice_result_only";
        public static final String TVASR_SEARCH_RESULT_CLICK = "click_voice_search_result";
        public static final String TVASR_SEARCH_RESULT_ONLY_CLICK = "click_voice_result_only";
        public static final String TVASR_TAKEOUT_PAY = "voice_takeout_pay";
        public static final String TVASR_TAKEOUT_PAY_RESULT = "voice_takeout_pay_result";
        public static final String TVASR_TAKEOUT_ORDER = "voice_takeout_order";
        public static final String TVASR_TAKEOUT_DISH = "voice_takeout_dish";
        public static final String TVASR_SEARCH_WEATHER = "weather";
        public static final String TVASR_FILM_NEWS = "voice_film_news";

        public static final String TVASR_UID = "uid";
        public static final String TVASR_PROTOCAL = "protocal";
        public static final String TVASR_CLASS = "class";
        public static final String TVASR_CLASS_APP= "app";
        public static final String TVASR_CLASS_NOTHING = "nothing";
        public static final String TVASR_CLASS_OTHER = "other";
        public static final String TVASR_QUESTION = "question";
        public static final String TVASR_ANSWER = "answer";
        public static final String TVASR_CONTENT = "content";

        public static final String TVASR_LANGUAGE = "language";

        public static final String MKEY_NAVIGATOR = "Mkey_Navigator";
        public static final String MKEY_CLASS_HEAD = "TVASR_";
        public static final String TVASR_CLASS_HEAD = "TVASR_";
        public static final String TVASR_PKG_NAME = "com.yunos.tv.alitvasr";
        public static final String TVASR_APPSTORE_PKG_NAME = "com.yunos.tv.appstore";
        public static final String TVASR_VEDOCHAT_PKG_NAME = "com.yunos.tv.videochat";
        public static final String TVASR_LOCALZONE_PKG_NAME = "com.yunos.localzone";
        public static final String TVASR_TAOBAO_PKG_NAME = "com.yunos.tvtaobao";
        public static final String TVASR_DATACENTER_PKG_NAME = "com.yunos.datacenter";
        public static final String TVASR_TVMGR_PKG_NAME = "com.yunos.tvmgr";
        public static final String TVASR_GAMECENTER_PKG_NAME = "com.ali.tv.gamecenter";
        public static final String TVASR_YINGSHI_PKG_NAME = "com.yunos.tv.yingshi.boutique";
        public static final String TVASR_HXIAMI_PKG_NAME = "com.yunos.xiami";
        public static final String TVASR_EDU_PKG_NAME = "com.yunos.tv.edu";
        public static final String TVASR_SETTINGS_PKG_NAME = "com.android.settings";
        public static final String TVASR_RECOMMAND_HEAD = "recommend_app";
        public static final String TVASR_CLICK_RECOMMAND_HEAD = "click_recommend_app";
        /**
         * Bit 2 is checked before bit 1, so bit 2 wins when both are set. For example, 3 gives
         * "backup", 2 gives "backup", 1 gives "unknown", and 0 or 4 gives "normal". Higher bits
         * are ignored. A negative flag such as -1 has bit 2 set and gives "backup".
         */
        public static String getSearchType(int contentFlag){
            String Tmp = "normal";
            if ((contentFlag & 2) != 0) {
                Tmp = "backup";
            } else if ((contentFlag & 1) != 0) {
                Tmp = "unknown";
            }
            return Tmp;
        }


    }

}
