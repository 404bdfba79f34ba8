/*
 * Tells the caller how a result should be presented: one of four tips and disappear combinations,
 * plus a tips scene id.
 */
package com.yunos.tv.ui.xoneui.resultview;

/**
 * 结果属性描述
 */
public class ResultPropertyInfo {
    /**
     * Stays the value when the no-arg constructor is used and no type is set; the tips scene id
     * then defaults to 0.
     */
    private ResultPropertyType propertyType = ResultPropertyType.NO_TIPS_NO_TTS_DISAPPEAR;
    private int tipsSceneId;

    public ResultPropertyInfo() {
    }

    public ResultPropertyInfo(ResultPropertyType resultPropertyType, int tipsSceneId) {
        propertyType = resultPropertyType;
        this.tipsSceneId = tipsSceneId;
    }

    public ResultPropertyType getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(ResultPropertyType propertyType) {
        this.propertyType = propertyType;
    }

    public int getTipsSceneId() {
        return tipsSceneId;
    }

    public void setTipsSceneId(int tipsSceneId) {
        this.tipsSceneId = tipsSceneId;
    }

    public enum ResultPropertyType {
        NO_TIPS_NO_TTS_DISAPPEAR, //不需要展示提示信息，不要tts播报，消失
        ONLY_TIPS, //只显示提示信息
        ONLY_DISAPPEAR, //只消失
        TIPS_AND_DISAPPEAR //既显示提示信息，也消失
    }
}
