/*
 * Video search result built from JSON: common fields first, then labelName, labelType and tips.
 */
package com.yunos.tv.kernel.model.fullsearch;

import android.text.TextUtils;

import com.yunos.tv.utils.JsonUtils;

import org.json.JSONObject;

public class SearchVideoItem extends SearchCommonItem {

    public SearchVideoItem(JSONObject httpItemJson) {
        super(httpItemJson);
        this.labelName = JsonUtils.getJSONString(httpItemJson, "labelName");
        String labelTypeStr = JsonUtils.getJSONString(httpItemJson, "labelType");
        // Empty or missing leaves 0, and a non-numeric value also gives 0.
        if (!TextUtils.isEmpty(labelTypeStr)) {
            try {
                this.labelType = Integer.parseInt(labelTypeStr);
            } catch (NumberFormatException e) {
                this.labelType = 0;
            }
        }

        this.tips = JsonUtils.getJSONString(httpItemJson, "tips");
    }

    public SearchVideoItem() {
    }

    /**
     * These hide SearchCommonItem's labelName and labelType, so the constructor fills only these
     * copies, and SearchCommonItem's toString prints the parent's null and 0.
     */
    public String labelName;
    public int labelType;
    public String tips;

    @Override
    public String toString() {
        return "SearchVideoItem{"
                + "labelName='" + labelName + '\''
                + ", labelType=" + labelType
                + ", tips='" + tips + '\''
                + ", " + super.toString() + '}';
    }
}
