/*
 * Fields shared by the app, music, shop and video results: cover image, score, label, subtitle and
 * progress, on top of the base title, uri and itemId.
 */
package com.yunos.tv.kernel.model.fullsearch;

import com.yunos.tv.utils.JsonUtils;

import org.json.JSONObject;

public class SearchCommonItem extends BaseResultItem {

    /**
     * Reads only title, picUrl (into iconURL), uri and itemId; with null JSON every field keeps
     * its default. Score, labels, subTitle and progress are left to subclasses or callers.
     */
    public SearchCommonItem(JSONObject httpItemJson) {
        if (httpItemJson != null) {
            this.title = JsonUtils.getJSONString(httpItemJson, "title");
            this.iconURL = JsonUtils.getJSONString(httpItemJson, "picUrl");
            this.uri = JsonUtils.getJSONString(httpItemJson, "uri");
            this.itemId = JsonUtils.getJSONString(httpItemJson, "itemId");
        }
    }

    public SearchCommonItem() {
    }

    /**
     * 封面图地址
     */
    public String iconURL;

    /**
     * 评分
     */
    public String score;

    /**
     * 标签图片资源ID
     */
    public int labelResourcesId = -1;

    /**
     * 标签文案
     */
    public String labelName;

    /**
     * 标签类型
     */
    public int labelType;

    /**
     * 副标题
     */
    public String subTitle;

    /**
     * 进度, -1表示不显示
     */
    public int progress = -1;

    /**
     * Prints this class's fields, then the BaseResultItem string after the closing brace, so the
     * output reads SearchCommonItem{...}BaseResultItem{...}.
     */
    @Override
    public String toString() {
        return "SearchCommonItem{"
                + "iconURL='" + iconURL + '\''
                + ", score='" + score + '\''
                + ", labelResourcesId=" + labelResourcesId
                + ", labelName='" + labelName + '\''
                + ", labelType='" + labelType + '\''
                + ", subTitle='" + subTitle + '\''
                + ", progress=" + progress
                + '}'
                + super.toString();
    }
}
