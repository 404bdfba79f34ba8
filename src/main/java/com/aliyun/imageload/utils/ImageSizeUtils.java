package com.aliyun.imageload.utils;

import android.view.View;
import android.view.ViewGroup;

import com.aliyun.imageload.entity.ImageSize;

/**
 * Picks the decode target size for a view: its size, else its layout size, else the screen size.
 */
public class ImageSizeUtils {

    public static ImageSize defineTargetSizeForView(View view) {
        ImageSize screen = ImageSize.screen();
        int width = -1;
        int height = -1;
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (width <= 0 && lp != null) {
                width = lp.width;
            }
            if (height <= 0 && lp != null) {
                height = lp.height;
            }
        }
        return new ImageSize(width > 0 ? width : screen.width, height > 0 ? height : screen.height);
    }
}
