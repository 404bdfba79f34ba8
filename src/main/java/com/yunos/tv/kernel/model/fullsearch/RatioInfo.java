package com.yunos.tv.kernel.model.fullsearch;

/**
 * The picture ratios a playing client offers (from its getSceneInfo "ratio") and the current one.
 */
public class RatioInfo {
    private String ratio;
    private String index;

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
