/*
 * Holds one animation segment for MyLottieView's queue: the asset file to load, the progress range
 * to play, the progress in the running segment at which to switch to it, and the playback speed.
 */
package com.yunos.tv.ui.xoneui.common.widget.lottieview;

public class AnimationParam {

    public AnimationParam(String assetName, float startProgress, float endProgress, float switchProgress, float speed) {
        this.assetName = assetName;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
        this.switchProgress = switchProgress;
        this.speed = speed;
    }


    ///////////// 下一个动画名字
    public String assetName;

    ///////////// 动画进度 start ///////////
    public float startProgress;

    public float endProgress;

    public float switchProgress;

    public float speed;
}
