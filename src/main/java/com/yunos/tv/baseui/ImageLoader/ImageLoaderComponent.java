/*
 * Keeps one process-wide holder for an application context and a pluggable image loader, created
 * lazily with double-checked locking; the loader is null until it is set.
 */
package com.yunos.tv.baseui.ImageLoader;

import android.content.Context;

import com.yunos.tv.baseui.ImageLoader.Interfaces.IImageLoader;

public class ImageLoaderComponent {
	private static volatile ImageLoaderComponent instance;

	private Context mContext;
	private IImageLoader mImageLoader;

	public static ImageLoaderComponent getInstance(Context context) {

		// A context passed after the first successful call is ignored.
		if (instance == null) {
			synchronized (ImageLoaderComponent.class) {

				if (instance == null) {
					instance = new ImageLoaderComponent(context);
				}
			}
		}

		return instance;
	}

	/**
	 * Returns null until the context-taking getInstance has run once.
	 */
	public static ImageLoaderComponent getInstance() {
		return instance;
	}

	private ImageLoaderComponent(Context context) {
		mContext = context.getApplicationContext();

	}

	public IImageLoader getmImageLoader() {
		return mImageLoader;
	}

	public void setmImageLoader(IImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}
}
