/*
 * Adds an icon URL and a subtitle to the base fields; toString appends the base string after its
 * own.
 */
package com.yunos.tv.kernel.model.fullsearch;

/**
 * 副标题条目
 */
public class SubTitleItem extends BaseResultItem {

    public String iconURL;
    public String subTitle;

    @Override
    public String toString() {
        return "SubTitleItem{"
                + "iconURL='" + iconURL + '\''
                + ", subTitle='" + subTitle + '\''
                + '}'
                + super.toString();
    }
}
