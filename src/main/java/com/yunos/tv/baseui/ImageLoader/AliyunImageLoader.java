/*
 * Adapts the library ImageLoader to the cards' IImageLoader. Each loadImage copies the caller's
 * URL and size into its own ImageLoadParamCommon and starts the library load with them. It then
 * forwards the library's start, process, fail and complete callbacks to the caller's listener,
 * passing that copy in place of the library's ImageLoadParam. Pause, resume and cache clearing
 * call the library's static methods, so they act on every loader, not just this instance.
 */
package com.yunos.tv.baseui.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.aliyun.imageload.ImageLoadParam;
import com.aliyun.imageload.ImageLoader;
import com.aliyun.imageload.OnImageLoadListener;
import com.aliyun.imageload.entity.LoadResult;
import com.yunos.tv.baseui.ImageLoader.Interfaces.IImageLoader;
import com.yunos.tv.baseui.ImageLoader.Interfaces.IImageLoaderListener;

/**
 * The cards' image loader, backed by com.aliyun.imageload.ImageLoader (memory and disk cache,
 * download, decode to the asked size, callbacks on the main thread).
 */
public class AliyunImageLoader implements IImageLoader {

	private final ImageLoader mLoader;

	public AliyunImageLoader(Context context) {
		// The library's static init runs on every construction and gets the application context,
		// so it keeps no Activity.
		ImageLoader.init(context.getApplicationContext());
		mLoader = new ImageLoader();
	}

	@Override
	public void loadImage(View view, final IImageLoaderListener listener, ImageLoadParamCommon param) {
		// The cards reuse one param object for every row, so each load keeps its own copy.
		final ImageLoadParamCommon own = new ImageLoadParamCommon();
		own.setImageUrl(param.getImageUrl());
		own.setWidth(param.getWidth());
		own.setHeight(param.getHeight());
		mLoader.loadImage(new ImageLoadParam(own.getImageUrl(), own.getWidth(), own.getHeight()), new OnImageLoadListener(view) {
			@Override
			public void onLoadStart(View v, ImageLoadParam p) {
				listener.onLoadStart(v, own);
			}

			@Override
			public Bitmap processBitmap(View v, Bitmap rawBitmap, ImageLoadParam p) {
				return listener.processBitmap(v, rawBitmap, own);
			}

			@Override
			public void onLoadFail(View v, ImageLoadParam p) {
				listener.onLoadFail(v, own);
			}

			@Override
			public void onLoadComplete(View v, LoadResult result, ImageLoadParam p) {
				// The library's LoadResult is copied field by field into LoadResultUtils, so
				// listeners never see library types.
				LoadResultUtils loadResult = new LoadResultUtils();
				loadResult.bitmap = result.bitmap;
				loadResult.filePath = result.filePath;
				listener.onLoadComplete(v, loadResult, own);
			}
		});
	}

	@Override
	public void resume() {
		ImageLoader.resume();
	}

	@Override
	public void pause() {
		ImageLoader.pause();
	}

	@Override
	public void clearMemory() {
		ImageLoader.clearMemory();
	}

	@Override
	public void clearDiskCache() {
		ImageLoader.clearDiskCache();
	}
}
