/*
 * App search result built from a JSON object. The common fields come from SearchCommonItem, then
 * score, packageName and versionCode are read as strings and converted.
 */
package com.yunos.tv.kernel.model.fullsearch;

import android.text.TextUtils;

import com.yunos.tv.utils.JsonUtils;

import org.json.JSONObject;

public class SearchAppItem extends SearchCommonItem {

    public SearchAppItem(JSONObject httpItemJson) {
        super(httpItemJson);
        // The float score declared here hides SearchCommonItem's String score, and only the float
        // is filled.
        String score = JsonUtils.getJSONString(httpItemJson, "score");
        // Empty or missing leaves 0; "4.5" becomes 4.5f, and "abc" falls back to 0.
        if (!TextUtils.isEmpty(score)) {
            try {
                this.score = Float.parseFloat(score);
            } catch (NumberFormatException e) {
                this.score = 0;
            }
        }

        this.packageName = JsonUtils.getJSONString(httpItemJson, "packageName");

        String versionCode = JsonUtils.getJSONString(httpItemJson, "versionCode");
        // Same rule as score: "120" gives 120, empty leaves 0, and "1.2" fails to parse and gives
        // 0.
        if (!TextUtils.isEmpty(versionCode)) {
            try {
                this.versionCode = Integer.parseInt(versionCode);
            } catch (NumberFormatException e) {
                this.versionCode = 0;
            }
        }

        // Always 0 for items built from JSON; no key is read for it.
        this.appType = 0;
    }

    /**
     * Leaves every field at its default, to be filled in directly.
     */
    public SearchAppItem() {
    }

    /**
     * 评分
     */
    public float score;

    /**
     * 应用包名
     */
    public String packageName;

    /**
     * 版本号
     */
    public int versionCode;

    /**
     * 应用类别
     */
    public int appType;

    @Override
    public String toString() {
        return "SearchAppItem{"
                + "score=" + score
                + ", packageName='" + packageName + '\''
                + ", versionCode=" + versionCode
                + ", appType=" + appType
                + super.toString() + "}";
    }
}
