/*
 * Receives the stages of one image load; only onLoadComplete must be implemented, the start and
 * failure callbacks do nothing by default, and processBitmap hands back the same bitmap unless
 * overridden.
 */
package com.yunos.tv.baseui.ImageLoader.Interfaces;

import android.graphics.Bitmap;
import android.view.View;

import com.yunos.tv.baseui.ImageLoader.ImageLoadParamCommon;
import com.yunos.tv.baseui.ImageLoader.LoadResultUtils;

public abstract class IImageLoaderListener {

    public void onLoadStart(View imageView, ImageLoadParamCommon param) {

    }

    // 加载成功的callback，要做的事情：
    // 将图片设置到容器上去，位图处理，图片淡入动画之类，
    // 耗时操作需要放在ui线程外
    public abstract void onLoadComplete(View imageView, LoadResultUtils result, ImageLoadParamCommon param);

    // 加载失败的，占位图的设置
    public void onLoadFail(View imageView, ImageLoadParamCommon param) {

    }

    // 处理一下位图，默认原样返回
    public Bitmap processBitmap(View imageView, Bitmap bitmap, ImageLoadParamCommon param) {
        return bitmap;
    }

}
