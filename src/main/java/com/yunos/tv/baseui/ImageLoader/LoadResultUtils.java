/*
 * Carries a loaded image's file path and bitmap; both start null.
 */
package com.yunos.tv.baseui.ImageLoader;

import android.graphics.Bitmap;

public class LoadResultUtils {
	public String filePath;
	public Bitmap bitmap;

	public LoadResultUtils() {

	}
}
