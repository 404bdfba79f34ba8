/*
 * Public entry point for loading images into views or listeners. Static init stores the context
 * and sets up image sizes, the cache manager and the ImageLoadWorker. loadImage checks the view
 * and listener combination for the chosen ControllerType and works on a copy of the param. It
 * fails fast on a bad or offline HTTP URL, may answer from the memory cache, and otherwise builds
 * an ImageLoadTask and passes it to the worker after onLoadStart. Memory keys are always the
 * ImageArg ordinal followed by the URL, here and in the static cache helpers.
 */
package com.aliyun.imageload;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;

import com.aliyun.imageload.cache.ImageCacheManager;
import com.aliyun.imageload.decode.ImageDecoder;
import com.aliyun.imageload.entity.ControllerType;
import com.aliyun.imageload.entity.FailType;
import com.aliyun.imageload.entity.ImageArg;
import com.aliyun.imageload.entity.ImageLoadType;
import com.aliyun.imageload.entity.ImageScheme;
import com.aliyun.imageload.entity.ImageSize;
import com.aliyun.imageload.entity.LoadResult;

import java.security.InvalidParameterException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载器，使用者只要调用这个类的loadimage方法，就可以
 * 完成从获取网络图片资源，并将它加载进相应的view中
 */
public class ImageLoader {
    
	/**
	 * Assigned by init and read by the ImageLoadWorker constructor.
	 */
	public static Context appContext;
	/**
	 * Starts true and changes only through setNetworkStatus. It gates HTTP loads only.
	 */
	private static boolean mNetworkConntected = true;
	// Runs start callbacks off the caller's thread, in call order, before each task is queued.
	private static final ExecutorService sStartExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Used for VIEW and BACKSTAGE loads. LINSTNER loads use the listener the caller passes.
	 */
	OnImageLoadListener mDefaultCacheLoadListener;
	ImageDecoder imageDecoder = new ImageDecoder();
    
	public static void init(Context context) {
        init(context, new ImageLoadConfig());
	}
	
	public static void init(Context context, ImageLoadConfig configs) {
		// appContext is assigned before ImageLoadWorker.init, whose instance() call reads it in
		// the worker constructor. ImageLoadWorker.init also sets the asset folder before that
		// call.
		appContext = context;
		ImageSize.init(context);
		ImageCacheManager.instance().init(context, configs);
		ImageLoadWorker.init(configs);
	}
	
	public ImageLoader(){
		ImageLoadWorker.instance();
	}
	
	/**
	 * 后台加载图片，回调默认的 OnImageLoadListener
	 * 
	 * @param param
	 */
	public void loadImageInBackground(ImageLoadParam param){
		loadImage(param, null, null, ControllerType.BACKSTAGE);
	}
	
	public void loadImage(ImageLoadParam param, View view) {
		loadImage(param, view, null, ControllerType.VIEW);
	}
	
	public void loadImage(ImageLoadParam param, OnImageLoadListener loadListener) {
		loadImage(param, null, loadListener, ControllerType.LINSTNER);
	}
	
	private void loadImage(ImageLoadParam param, View view, OnImageLoadListener onCacheLoadListener, ControllerType flag) {
		
		// VIEW and LINSTNER loads need a view or a listener, and a view also requires the default
		// listener. BACKSTAGE always requires the default listener.
		if (ControllerType.BACKSTAGE != flag) {
			if (view == null && onCacheLoadListener == null) {
				throw new InvalidParameterException("error: view == null && onCacheLoadListener == null");
			}
			
			if (view != null && mDefaultCacheLoadListener == null){
				throw new InvalidParameterException("error: should set a default mDefaultCacheLoadListener!");
			}
		} else {
			if (mDefaultCacheLoadListener == null) {
				throw new InvalidParameterException("error: BACKSTAGE , should set a default mDefaultCacheLoadListener!");
			}	
		}
		
		//copy.
		boolean oriLoadInUserThread = param.isLoadInUserThread();
		// From the main thread, the copy keeps the caller's loadInUserThread value. From any other
		// thread it is forced to true, and the caller's param gets its own value back.
		boolean loadInUserThread = false;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			loadInUserThread = true;
			param.setLoadInUserThread(true);
		}
		
		// Every later step works on copyParam. The caller's param is touched only for the flag
		// swap around this line.
		final ImageLoadParam copyParam = param.copy();
		
		if (loadInUserThread) {
			param.setLoadInUserThread(oriLoadInUserThread);
		}
		
		final OnImageLoadListener listener = (flag == ControllerType.LINSTNER) ? onCacheLoadListener : mDefaultCacheLoadListener;
		// In LINSTNER mode the view comes from the listener's weak reference and is null if none
		// was given or it has been collected.
		final View lView = (ControllerType.LINSTNER == flag) ? listener.getView() : view;
		
		if (copyParam.scheme == ImageScheme.HTTP &&
				(!URLUtil.isNetworkUrl(copyParam.getImageUrl())
				|| !isNetworkConnected())
				) {
				copyParam.failtype = FailType.network;
				ImageLoadWorker.instance().cancelDisplayTaskFor(lView);
				
				if (copyParam.isLoadInUserThread()) {
					final View loadView = lView;
					final OnImageLoadListener loadListener = listener;
					Runnable rf = new Runnable() {
	                    
						@Override
						public void run() {
							loadListener.onLoadFail(loadView, copyParam);
						}
					};
					
					// The fail callback runs inline off the main thread. On the main thread it
					// gets a new thread instead.
					if (Looper.myLooper() == Looper.getMainLooper()) {
						// 防止onFail中的耗时操作阻塞主线程
						new Thread(rf).start();
					} else {
						rf.run();
					}
				} else {
					// Without loadInUserThread, the fail callback runs synchronously on the
					// caller's thread.
					listener.onLoadFail(lView, copyParam);
				}

		} else {
			String memoryCacheKey = new StringBuilder().append(copyParam.getArg().ordinal()).append(copyParam.getImageUrl()).toString();			

			// The memory check happens here unless the param put it off to the worker thread.
			if (copyParam.isCheckMemCacheInMessage() == false) {
				Bitmap cachedBitmap = null;
				if (!copyParam.isGifLoad()) {
					cachedBitmap = ImageCacheManager.instance()
							.getBitmapFromMemCache(memoryCacheKey);
				}
				if (cachedBitmap != null) {
					if (cachedBitmap.isRecycled() == false) {
						if (ImageLoadConfig.PRINT_LOG) {
							Log.d("ImageCache",
									String.format(
											"ImageLoader -- memory exist:%s",
											copyParam.getImageUrl()));
						}
						
						final LoadResult result = new LoadResult();
						{
							result.imageLoadType = ImageLoadType.memory;
							result.bitmap = cachedBitmap;
						}
						
						ImageLoadWorker.instance().cancelDisplayTaskFor(lView);
						// check whether is load in user thread
						if (copyParam.isLoadInUserThread()) {
							final View loadView = lView;
							final OnImageLoadListener loadListener = listener;
							// Each memory hit with loadInUserThread starts its own thread for
							// onLoadComplete.
							new Thread() {
								public void run() {
									loadListener.onLoadComplete(loadView, result,
											copyParam);
								}
							}.start();
						} else {
							listener.onLoadComplete(lView, result,
									copyParam);
						}
						return;
					} else {
						// A recycled entry is removed from the cache, and loading continues as a
						// miss.
						ImageCacheManager.instance().removeBitmapFromMemCache(
								memoryCacheKey);
						cachedBitmap.recycle();
					}
				}
			}
	
			// Every task from this loader shares the same imageDecoder.
			final ImageLoadTask task = new ImageLoadTask(copyParam, lView, listener, flag, memoryCacheKey, imageDecoder);
			// check whether is load in user thread
			if (copyParam.isLoadInUserThread()) {
				final View loadView = lView;
				final OnImageLoadListener loadListener = listener;
				// The single-thread executor runs onLoadStart and then scaduleTask as one unit.
				// Each start callback therefore comes before its task is queued, and tasks reach
				// the worker in call order.
				sStartExecutor.execute(new Runnable() {
					@Override
					public void run() {
						loadListener.onLoadStart(loadView, copyParam);
						ImageLoadWorker.instance().scaduleTask(task);
					}
				});
			} else {
				// Called synchronously on the caller's thread before the task is queued.
				listener.onLoadStart(lView, copyParam);
				ImageLoadWorker.instance().scaduleTask(task);
			}
		}

	}

    /**
     * 设置默认的加载监听器
     * @param defaultCacheLoadListener
     *      默认的加载监听器
     */
	public void setDefaultCacheLoadListener(OnImageLoadListener defaultCacheLoadListener) {
		this.mDefaultCacheLoadListener = defaultCacheLoadListener;
	}
	
	/**
	 * verify permission.
	 * 
	 * @param c
     *      上下文参数
	 * @param permission
     *      申请权限的字符串
	 */
	private static void verifyPermission(Context c, String permission) {
		// Throws a RuntimeException naming the permission when the package manager reports it as
		// denied.
		if (c.getPackageManager().checkPermission(permission,
				c.getPackageName()) == PackageManager.PERMISSION_DENIED) {
			throw new RuntimeException("ImageLoader : please add the permission " + permission + " to the manifest");
		}
	}
		
	public static void handleSlowNetwork(boolean handleEnabled) {
        ImageLoadWorker.instance().handleSlowNetwork(handleEnabled);
    }

	/**
	 * 暂停
	 */
    public static void pause() {
		ImageLoadWorker.instance().pause();
	}

    /**
	 * 恢复
	 */
	public static void resume() {
		ImageLoadWorker.instance().resume();
	}
	
	public static boolean isPaused() {
		// Reads the worker's shared paused flag. This reflects pause() and resume() calls from any
		// thread.
		return ImageLoadWorker.instance().getPause().get();
	}
	
	/**
	 * 设置网络状态
	 * @param mConnected
	 *          网络连接状态
	 */
	public static void setNetworkStatus(boolean mConnected) {
		ImageLoader.mNetworkConntected = mConnected;
	}
	
	static boolean isNetworkConnected() {
		return mNetworkConntected;
	}
	
	/**
	 * 取消任务
	 * @param view
	 */
	public static void cancelTaskForView(View view) {
		ImageLoadWorker.instance().cancelDisplayTaskFor(view);
	}

	
	/**
	 * Remove bitmap from memory cache
	 * @param imageUrl
	 */
	public static void removeBitmapFromMemCache(String imageUrl) {
		removeBitmapFromMemCache(imageUrl, ImageArg.normal);
	}

	
	public static void removeBitmapFromMemCache(String imageUrl, ImageArg arg) {
		// Builds the same ordinal-plus-URL key as loadImage, so it removes exactly the entry that
		// loadImage would hit.
		String key = new StringBuilder().append(arg.ordinal()).append(imageUrl).toString();
		ImageCacheManager.instance().removeBitmapFromMemCache(key);
	}
	
	/**
	 * Get the bitmap from memory cache
	 * @param imageUrl
	 * @return
	 */
	public static Bitmap getBitmapFromMemCache(String imageUrl) {
		return getBitmapFromMemCache(imageUrl, ImageArg.normal);
	}

	
	public static Bitmap getBitmapFromMemCache(String imageUrl, ImageArg arg) {
		String key = new StringBuilder().append(arg.ordinal()).append(imageUrl).toString();
		return ImageCacheManager.instance().getBitmapFromMemCache(key);
	}
	
	/**
	 * 清楚内存
	 */
	public static void clearMemory() {
		ImageCacheManager.instance().clearMemCache();
	}

    /**
     * 清楚硬盘缓存
     */
	public static void clearDiskCache() {
		ImageCacheManager.instance().clearDiskCache();
	}
	
	/**
	 * Shutdown the give pool
	 * @param threadPoolId
     *      线程池标示
	 */
	public static void shutdownThreadPool(int threadPoolId) {
		ImageLoadWorker.instance().shutdownThreadPool(threadPoolId);
	}
	
}
