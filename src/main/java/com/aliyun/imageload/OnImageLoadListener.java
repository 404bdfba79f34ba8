package com.aliyun.imageload;

import android.graphics.Bitmap;
import android.view.View;

import com.aliyun.imageload.entity.LoadResult;

import java.lang.ref.WeakReference;

/**
 * 图片加载监听器
 */
public abstract class OnImageLoadListener {
	/**
	 * 该监听器内部维护的View，其实为弱引用
	 */
	private WeakReference<View> mViewRef;

	/**
	 * Leaves the reference null, so getView() returns null and a listener load has no view.
	 */
	public OnImageLoadListener() {
		super();
	}

	/**
	 * The view is held weakly so the listener does not keep it alive.
	 */
	public OnImageLoadListener(View view) {
		mViewRef = new WeakReference<View>(view);
	}

	/**
	 * 获取弱引用view
	 * @return
	 */
	View getView() {
		// Returns null when no view was given or the view has been collected.
		return mViewRef != null ? mViewRef.get() : null;
	}

	/**
	 * 获取view的弱引用
	 * 
	 * @return
     *      弱引用引用
	 */
	WeakReference<View> getViewRef() {
		return mViewRef;
	}

    /**
     * 这个函数用于处理图片，提供了一个接口，用于子类重写，进一步加工图像
     * 比如加上边框，今天加个ICON等等
     * @param view
     * @param rawBitmap
     * @param param
     * @return
     */
	public Bitmap processBitmap(View view, Bitmap rawBitmap, ImageLoadParam param) {
	    // By default the input bitmap is returned unchanged.
	    return rawBitmap;
	}

    /**
     * 启动时时的回调函数
     * @param view
     * @param param
     */
	public void onLoadStart(View view, ImageLoadParam param) {
		
	}
	
	/**
     * 失败的回调函数
	 * 
	 * @param view
	 * @param param
	 */
	public void onLoadFail(View view, ImageLoadParam param) {
		
	}

	/**
	 * 加载图像完成的回调函数
	 * 
	 * @param view
	 * @param result
	 * @param param
	 */
	public abstract void onLoadComplete(View view, LoadResult result, ImageLoadParam param);
	
}
