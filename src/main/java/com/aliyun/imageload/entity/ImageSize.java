package com.aliyun.imageload.entity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * A target size in pixels; -1 means unset. init records the screen size, the fallback target.
 */
public class ImageSize {
    private static int screenWidth = -1;
    private static int screenHeight = -1;

    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /** The screen size recorded by init. */
    public static ImageSize screen() {
        return new ImageSize(screenWidth, screenHeight);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
