/* Stand-in for the ASR client SDK (com.yunos.tv.alitvasrsdk): the page context a client app reports. */
package com.yunos.tv.alitvasrsdk;

import org.json.JSONObject;

public class AppContextData {
    public String packageName;
    public int soundType;
    public int pageType;
    public JSONObject data;

    /** Null when json is empty or not a JSON object. */
    public static AppContextData toObject(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            AppContextData d = new AppContextData();
            d.packageName = obj.optString("packageName", null);
            d.soundType = obj.optInt("soundType");
            d.pageType = obj.optInt("pageType");
            d.data = obj.optJSONObject("data");
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    public static String toString(AppContextData d) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("packageName", d.packageName);
            obj.put("soundType", d.soundType);
            obj.put("pageType", d.pageType);
            obj.put("data", d.data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
