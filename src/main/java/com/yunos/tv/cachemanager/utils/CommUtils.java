/*
 * Turns JSON responses from the server into lists, maps and model objects, and builds the JSON
 * strings sent to the phone client. The parsers skip entries that are empty or fail to parse. When
 * input is missing they return null, an empty list or a fallback value. The request builders
 * create a fresh JSONObject, stamp it with the device model and app version, and return its text,
 * while the heartbeat builder fills in the caller's object instead. The request builders read the
 * context kept in MainApplication, so setApplication must have run first, and decode relies on one
 * shared Gson instance.
 */
package com.yunos.tv.cachemanager.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yunos.tv.kernel.model.TtsConfigInfo;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.AppUtils;
import com.yunos.tv.utils.JsonUtils;
import com.yunos.tv.utils.StrUtils;
import com.yunos.tv.utils.SysUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将请求接口返回的数据进行整理
 *
 */
public class CommUtils {
    private static final String TAG = "CommUtils";
    /**
     * Shared by every decode call, since a Gson instance can be reused across calls.
     */
    static Gson mGson = new Gson();

    /**
     * 接口返回的response是什么样的数据。
     * @param packageInfo
     * @return
     */
    public static List<String> parseSupportPackageInfo(JSONObject packageInfo){
        // The list is created before the null check, so callers get a non-null list, empty when
        // the input is null or has no "result" array.
        List<String> supportApps = new ArrayList<String>();
        if(packageInfo == null){
            return supportApps;
        }
        JSONArray dataJsonArray = packageInfo.optJSONArray("result");
        if(dataJsonArray != null){
            int size = dataJsonArray.length();
            for(int i=0; i<size; i++) {
                // optString yields an empty string for null or missing entries, which the next
                // check drops, so only non-empty names are kept, in array order.
                String packageName = dataJsonArray.optString(i);
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                supportApps.add(packageName);
            }
        }

        return supportApps;
    }

    /**
     * Json的TtsInfo转成TtsInfo对象
     * @param json
     * @return
     */
    public static TtsConfigInfo parseTtsInfo(JSONObject json){
        // Any missing key makes getString throw; the catch below then turns the whole result into
        // null rather than a partly filled object.
        if(json == null){
            return null;
        }

        TtsConfigInfo info = new TtsConfigInfo();
        try {
            info.setId(json.getString("id"));
            info.setBgMusic(json.getString("bgMusic"));
            info.setEncodeType(json.getString("encodeType"));
            // "isRec" is read as text and converted with 0 passed as the default; any value other
            // than 0 marks the entry as recommended, e.g. "1" gives true and "0" gives false.
            info.setIsRec(StrUtils.toInt(json.getString("isRec"), 0) != 0);
            info.setName(json.getString("name"));
            info.setPitchRate(json.getString("pitchRate"));
            info.setSampleRate(json.getString("sampleRate"));
            info.setSpeechRate(json.getString("speechRate"));
            info.setVoiceName(json.getString("voiceName"));
            info.setVolume(json.getString("volume"));
        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        }

        return info;
    }

    /**
     * 请求就 Json转成 List<TtsConfigInfo>
     * @param jsonObject
     * @return
     */
    public static List<TtsConfigInfo> parseTtsConfigInfo(JSONObject jsonObject){
        // Returns null when no "result" array is found, unlike parseSupportPackageInfo, which
        // returns an empty list.
        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "result");
        if(jsonArray == null){
            return null;
        }
        List<TtsConfigInfo> infos = new ArrayList<TtsConfigInfo>();

        TtsConfigInfo recItem = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = JsonUtils.getJSONObject(jsonArray, i);
            // Entries that are not objects or lack a field come back null from parseTtsInfo and
            // are skipped.
            TtsConfigInfo item = parseTtsInfo(jsonObj);
            if(item == null){
                continue;
            }

            // Only the first recommended entry is held back, and later ones stay in place; for [A,
            // B(rec), C(rec)] the result is [B, A, C].
            if (recItem == null && item.isRec()) {
                recItem = item;
            } else {
                infos.add(item);
            }
        }

        if (recItem != null) {
            // Inserting at index 0 shifts the others right, so the recommended entry comes first
            // while the rest keep their input order.
            infos.add(0, recItem);
        }

        return infos;
    }

    /**
     * 解析字符串数组
     * @param jsonArray
     * @return
     */
    public static String[] parseArrayString(JSONArray jsonArray) {
        if(jsonArray == null || jsonArray.length() <= 0){
            return null;
        }

        // The set tracks strings already taken, so duplicates are dropped while the list keeps
        // first-seen order, e.g. ["a", "", "a", "b"] gives ["a", "b"].
        Set<String> hashSet = new HashSet<String>();
        List<String> result = new ArrayList<String>();
        for(int i=0; i<jsonArray.length(); i++){
            String url = jsonArray.optString(i);
            if(!TextUtils.isEmpty(url) && !hashSet.contains(url)){
                hashSet.add(url);
                result.add(url);
            }
        }

        result.size();
        // Returns null instead of an empty array when every entry was empty or repeated.
        return result.isEmpty() ? null : result.toArray(new String[result.size()]);
    }

    /**
     * Maps the "normal" array to NORMAL and the "child" array to ALICE; a style is left out when
     * its array is missing or yields nothing, and null is returned when both are left out.
     */
    public static Map<CacheConsants.UIStyle, String[]> parseGuideDoc(JSONObject jsonObject) {
        Map<CacheConsants.UIStyle, String[]> guide = new HashMap<CacheConsants.UIStyle, String[]>();
        
        String[] normal = parseArrayString(JsonUtils.getJSONArray(jsonObject, "normal"));
        if(normal != null && normal.length > 0){
            guide.put(CacheConsants.UIStyle.NORMAL, normal);
        }
        
        String[] child = parseArrayString(JsonUtils.getJSONArray(jsonObject, "child"));
        if(child != null && child.length > 0){
            guide.put(CacheConsants.UIStyle.ALICE, child);
        }
        
        if(guide.size() <= 0){
            return null;
        }

        return guide;
    }

    /**
     * 解析小酷宝模式（儿童模式）
     * @param data
     * @return
     */
    public static boolean parserXiaokubaoMode(JSONObject data){
        if(null != data){
            JSONObject result = data.optJSONObject("result");
            if(null != result){
                // Only a "hasRight" value whose text is "true", in any letter case, counts; a
                // missing result object or key gives false.
                return StrUtils.equalsIgnoreCase("true", result.optString("hasRight"));
            }
        }

        return false;
    }

    /**
     * Maps "norm" to 3, "child" to 2 and any other value to 1, comparing without regard to case.
     */
    public static int getDevelopMode(String desktop){
        //norm : normal home ; child : child home
        return StrUtils.equalsIgnoreCase(desktop, "norm") ? 3 : StrUtils.equalsIgnoreCase(desktop, "child") ? 2 : 1;
    }

    /**
     * Divides the positive difference by 1000 with integer truncation, so start 2000 and end 5500
     * give 3; when end is not after start the result is 0.
     */
    public static long getTime(long starttime, long endtime) {
        if (endtime > starttime) {
            return (endtime - starttime) / 1000;
        } else {
            return 0;
        }
    }

    /**
     * Appends isBackLastActivity, isfull and isFarMic, each set to "true", as query parameters; an
     * empty input is returned unchanged, as is the input when the Uri or its builder cannot be
     * had.
     */
    public static String parseFarMicUri(String uriStr) {
        AppLog.d(TAG, "parseFarMicUri uriStr = " + uriStr);
        String result = uriStr;

        if (TextUtils.isEmpty(uriStr)) {
            AppLog.e(TAG, "parseFarMicUri uriStr == null.");
        } else {
            Uri uri = Uri.parse(uriStr);
            if (null == uri) {
                AppLog.e(TAG, "parseFarMicUri uri == null.");
            } else {
                Uri.Builder builder = uri.buildUpon();
                if (null == builder) {
                    AppLog.e(TAG, "parseFarMicUri builder == null.");
                } else {
                    // appendQueryParameter adds rather than replaces, so an input already carrying
                    // one of these keys ends up with that key twice.
                    builder.appendQueryParameter("isBackLastActivity", "true");
                    builder.appendQueryParameter("isfull", "true");
                    builder.appendQueryParameter("isFarMic", "true");
                    result = builder.toString();
                }
            }
        }

        return result;
    }

    /**
     * 比较homeshell的版本与version
     *
     * @return < 0, 表示homeshell的版本小于version，获取失败时为-1 <br>
     *         == 0, 表示homeshell的版本等于version <br>
     *         > 0, 表示homeshell的版本大于version
     */
    public static int compareHomeShellVersion(Context context, String version) {
        // Follows the compareVersion contract: negative, zero or positive as the installed
        // homeshell version is below, equal to or above version.
        return compareVersion(context, "com.yunos.tv.homeshell", version);
    }

    /**
     * Returns -1 for a null context, an empty package name, an uninstalled package or any
     * exception, so -1 cannot be told apart from an older installed version.
     */
    public static int compareVersion(Context context, String packName, String version) {
        int result = -1;
        if(context == null || packName == null || packName.length() <= 0){
            return result;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packName, 8192);
            if(packageInfo != null) {
                String versionName = packageInfo.versionName;
                if(packName.equalsIgnoreCase("com.yunos.tv.homeshell")){
                    AppLog.d("AppVersionCompareUtils", "homeshell version:" + versionName);
                    // A null versionName throws here, and the catch below then leaves result at
                    // -1.
                    versionName = versionName.toLowerCase();
                    int index = versionName.indexOf(".");
                    int i;
                    // 去掉第一个"."前数字之前的前缀
                    for(i=index-1;i>=0 && (versionName.charAt(i)>='0' && versionName.charAt(i)<= '9');i--){}

                    // The loop above walks left from the digit just before the first '.' until it
                    // meets a non-digit; for "v2.3.1" it stops at 'v' with i = 0 and the name
                    // becomes "2.3.1", while with no prefix or no '.' i ends below 0 and the name
                    // is kept whole.
                    if(i>=0){
                        versionName = versionName.substring(i+1);
                    }
                }

                // The comparison itself is left to AppUtils.compareVersion, applied to the
                // possibly trimmed name.
                result = AppUtils.compareVersion(versionName, version);
            }
        } catch (Exception e) {
        }

        return result;
    }
    
    public static String sendBindOkToClient(boolean isOk){
        AppLog.d(TAG, "sendBindOkToClient start isOk = " + isOk);
        JSONObject json = new JSONObject();

        try {
            json.put("pk_type", "smart_bind_ok");
            json.put("pk_devicemodel", Build.MODEL);
            // Passes the context kept by MainApplication, which stays null until setApplication
            // has run.
            json.put("pk_versioncode", AppUtils.getAppVersionCode(MainApplication.getApplication()));
            // isOk is sent as the text "true" or "false" rather than as a JSON boolean.
            json.put("pk_bind_isagree", String.valueOf(isOk));
            json.put("command_type", "request");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String sendNoticeToClient(String tts, boolean openMic) {
        AppLog.d(TAG, "sendNoticeToClient .tts = " + tts + " ;openMic = " + openMic);
        JSONObject json = new JSONObject();

        try {
            json.put("pk_type", "smart_notice");
            json.put("pk_devicemodel", Build.MODEL);
            json.put("pk_versioncode", AppUtils.getAppVersionCode(MainApplication.getApplication()));
            json.put("command_type", "request");
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("text", tts);
            jsonInfo.put("open_mic", openMic);
            // The tts text and the mic flag are nested under "pk_content", and open_mic stays a
            // JSON boolean here.
            json.put("pk_content", jsonInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Writes the response fields into the caller's object, changing it in place and overwriting
     * any keys of the same names, then returns its text; a null object gives null.
     */
    public static String sendHeartbeatToClient(JSONObject json, String isplaying, int screenSaverState) {
        AppLog.d(TAG, "sendRsponseMessageToClient start.");
        if (json == null) {
            return null;
        }
        
        try {
            json.put("command_type", "response");
            json.put("command_result", isplaying);
            json.put("screen_saver_state", screenSaverState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * 发送硬件信息给手机
     * @return
     */
    public static String sendSystemInfoToClient(){
        AppLog.d(TAG, "sendSystemInfoToClient start.");
        JSONObject json = new JSONObject();

        try {
            json.put("pk_type", "smart_system_info");
            json.put("pk_devicemodel", Build.MODEL);
            json.put("pk_versioncode", AppUtils.getAppVersionCode(MainApplication.getApplication()));
            json.put("command_type", "request");
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("systemInfo", SystemProUtils.getSystemInfo(MainApplication.getApplication()));
            // sceneInfo and packageInfo are sent as their toString text, not as nested JSON.
            jsonInfo.put("sceneInfo", SystemProUtils.getSceneInfo(MainApplication.getApplication()).toString());

            ///发送拓展的SceneInfo信息
            jsonInfo.put("sceneExtInfo", SystemProUtils.getSceneExtInfo());

            ///发送已经安装的APP
            jsonInfo.put("packageInfo", SystemProUtils.getInstalledApp().toString());
            
            // 加入内存信息
            jsonInfo.put("memory", String.valueOf(SysUtils.getSumMemory(MainApplication.getApplication())));

            //发送versionCode给手机端
            jsonInfo.put("clientVersion", String.valueOf(AppUtils.getAppVersionCode(MainApplication.getApplication())));
            jsonInfo.put("localeInfo", CacheConsants.getLocalInfo());

            // pk_info is attached last, so if any put above throws, the returned text keeps the
            // header fields but lacks pk_info entirely.
            json.put("pk_info", jsonInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * 获取命令中的命令详情
     * @param param
     * @return
     */
    public static String getCommandParam(JSONObject param, String name) {
        // Reads the first element of the array stored under name and returns its "norm" string; a
        // null argument, a missing array or any exception yields null.
        String norm = null;
        try {
            if (param == null || name == null) {
                return null;
            }

            JSONArray rawData = JsonUtils.getJSONArray(param, name);
            if(rawData == null){
                return null;
            }
            JSONObject data = JsonUtils.getJSONObject(rawData, 0);
            norm = JsonUtils.getJSONString(data, "norm");
        } catch (Exception e) {
        }
        return norm;
    }

    /**
     * Performs the same lookup as getCommandParam: the "norm" string of the first element in the
     * array under name, or null.
     */
    public static String getIdstJSONString(JSONObject param, String name) {
        String startTime = null;
        try {
            if (param == null || name == null) {
                return null;
            }

            JSONArray rawData = JsonUtils.getJSONArray(param, name);
            if(rawData == null){
                return null;
            }
            JSONObject data = JsonUtils.getJSONObject(rawData, 0);
            startTime = JsonUtils.getJSONString(data, "norm");
        } catch (Exception e) {
        }
        return startTime;
    }

    /**
     * Taking a Type allows generic targets such as a parameterized List; Gson errors on malformed
     * content are not caught here.
     */
    public static <T> T decode(String content, Type type) {
        return mGson.fromJson(content, type);
    }

    /**
     * 将json转成其对应的object
     * 主要是解决json数据包含Array或Object转字符串问题
     * @param json
     */
    public static void jsonToObject(JSONObject json){
        // Each string value that begins with '[' or '{' is parsed and written back under the same
        // key, changing the object in place; only the top level is converted, and a value that
        // fails to parse is logged and left as text.
        if(json == null){
            return;
        }
        Iterator<String> it = json.keys();
        if(it == null){
            return;
        }
        while(it.hasNext()){
            String key = (String) it.next();
            // optString also renders nested objects and arrays as text, so values that are already
            // JSON are parsed again and replaced by an equal copy.
            String value = json.optString(key);
            if(!TextUtils.isEmpty(value)){
                try {
                    if(value.indexOf('[') == 0){
                        JSONArray data = new JSONArray(value);
                        if(data != null){
                            // Replacing the value of a key already present adds no new keys while
                            // the key iterator is in use.
                            json.put(key, data);
                        }
                    }else if(value.indexOf('{') == 0){
                        JSONObject data = new JSONObject(value);
                        if(data != null){
                            json.put(key, data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
