/*
 * Declares what an image-loading backend supplies: loading into a view with result callbacks,
 * pausing and resuming loads, and clearing caches.
 */
package com.yunos.tv.baseui.ImageLoader.Interfaces;

import android.view.View;

import com.yunos.tv.baseui.ImageLoader.ImageLoadParamCommon;

public interface IImageLoader {

    public void loadImage(View view, IImageLoaderListener listener, ImageLoadParamCommon param);

    // 恢复列表图片加载
    public void resume();

    // 暂停列表图片加载
    public void pause();

    public void clearMemory();

    public void clearDiskCache();

}
