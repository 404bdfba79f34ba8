/*
 * Aspect-ratio option whose only own field is the selected flag; its title and uri come from the
 * base class.
 */
package com.yunos.tv.kernel.model.fullsearch;

/**
 * 视频比例数据结构
 */
public class VideoRatioItem extends BaseResultItem {

    public boolean isSelected = false;//用于控制是否是当前的视频比例

    @Override
    public String toString() {
        return "VideoRatioItem{" +
                "isSelected=" + isSelected +
                "}" + super.toString();
    }
}
