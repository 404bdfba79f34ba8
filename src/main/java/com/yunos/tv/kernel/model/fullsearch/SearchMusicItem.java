/*
 * Music search result that reads the JSON key "singer" into actor after the common fields are
 * filled.
 */
package com.yunos.tv.kernel.model.fullsearch;

import com.yunos.tv.utils.JsonUtils;

import org.json.JSONObject;

public class SearchMusicItem extends SearchCommonItem {

    /**
     * 演唱者
     */
    public String actor;

    public SearchMusicItem(JSONObject httpItemJson) {
        super(httpItemJson);
        this.actor = JsonUtils.getJSONString(httpItemJson, "singer");
    }

    @Override
    public String toString() {
        // Wraps the SearchCommonItem string, which itself ends with the base string.
        return "SearchMusicItem{"
                + "actor='" + actor + '\'' + ", " + super.toString() + '}';
    }

    public SearchMusicItem() {
    }
}
