/*
 * Episode entry built on SubTitleItem with selected and serial flags and a tip type and value;
 * toString prints these, then SubTitleItem's string, then the base string.
 */
package com.yunos.tv.kernel.model.fullsearch;

/**
 * Video 选集
 */
public class VideoSelectionItem extends SubTitleItem {

    /**
     * 是否是当前的选集
     */
    public boolean isSelected;

    public boolean isSerial;

    /**
     * 选集类型
     */
    public String tipType;

    /**
     * 选集内容
     */
    public String tipValue;

    @Override
    public String toString() {
        return "VideoSelectionItem{" +
                "tipType='" + tipType + '\'' +
                ", tipValue='" + tipValue + '\'' +
                ", isSelected=" + isSelected +
                "}" + super.toString();
    }
}
