package com.aliyun.imageload;

import android.view.View;

/**
 * Listener for tracking image loading progress.
 * 跟踪图片加载进度的监听器
 */
public interface ImageLoadingProgressListener {
	/**
	 * Is called when image loading progress changed.
	 * 图片加载进度变化时调用
	 *
	 * @param view          Loaded view
	 * @param current       Downloaded size in bytes
	 * @param total         Total size in bytes
	 * @param param         The param of image load task
	 */
	void onProgressUpdate(View view, int current, int total, ImageLoadParam param);
}
