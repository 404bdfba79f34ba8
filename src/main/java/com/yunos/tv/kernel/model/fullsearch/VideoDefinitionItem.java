/*
 * Quality option with a VIP-tip flag and a selected flag, both false until set; toString appends
 * the base title, uri and itemId.
 */
package com.yunos.tv.kernel.model.fullsearch;

/**
 * 清晰度数据结构
 */
public class VideoDefinitionItem extends BaseResultItem {

    public boolean needVipTip = false;
    public boolean isSelected = false;//用于控制是否是当前的清晰度

    @Override
    public String toString() {
        return "VideoDefinitionItem{" +
                "needVipTip=" + needVipTip +
                ", isSelected=" + isSelected +
                "}" + super.toString();
    }
}
