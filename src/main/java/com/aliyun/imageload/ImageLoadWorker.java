/*
 * Turns image load tasks into thread-pool work on its own background thread. scaduleTask posts
 * each task as a message, and InternalHandler runs handleScaduleTask on the HandlerThread's
 * looper, one message at a time. That method first checks the memory cache if the caller put that
 * check off, then records the view's cache key and fills in a missing target size. For HTTP images
 * it works out MD5 file names and probes the asset list and four disk caches, then hands the task
 * to the pool chosen by the param. Other code shares the pause flag and pauseLock, the
 * slow-network flag, per-URI locks and the view-to-key map.
 */
package com.aliyun.imageload;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.aliyun.imageload.cache.ImageCacheManager;
import com.aliyun.imageload.download.BaseImageDownloader;
import com.aliyun.imageload.entity.ControllerType;
import com.aliyun.imageload.entity.ImageLoadType;
import com.aliyun.imageload.entity.ImageScheme;
import com.aliyun.imageload.entity.LoadResult;
import com.aliyun.imageload.utils.ImageSizeUtils;
import com.aliyun.imageload.utils.KeyedLock;
import com.aliyun.imageload.utils.Md5FileNameGenerator;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 图片加载，本地缓存工作的管家类，所有图片加载的推动者，这里是处理Handler消息的地方
 */
public class ImageLoadWorker {
	/**
	 * Message code that InternalHandler maps to handleScaduleTask; any other code is ignored.
	 */
	public static final int MSG_SCADULE_TASK = 3000;
	public static final String TAG = "ImageLoadWorker";
	private static volatile ImageLoadWorker mInstance;
	/**
	 * Static so that init can set it before the singleton is built. The constructor is the only
	 * reader, so init must run before anything else calls instance() if the asset list is to be
	 * loaded.
	 */
	private static String assetCacheDir;
	/**
	 * Names found in the asset folder. It stays null when no folder is configured or listing
	 * fails, and then no HTTP load is served from assets.
	 */
	private List<String> cacheImageNames = null;
	private final AtomicBoolean paused = new AtomicBoolean(false);
	/**
	 * resume clears the paused flag and then wakes every thread waiting on this monitor.
	 */
	private final Object pauseLock = new Object();
	private final AtomicBoolean slowNetwork = new AtomicBoolean(false);
	private final HandlerThread mHandlerThread;
	private final InternalHandler mHandler;
	/**
	 * 图片下载器
	 */
	private BaseImageDownloader downloader;
	ThreadPoolManager poolManager;
	final KeyedLock<String> mLock;
	/**
	 * view的hashCode到其正在加载的缓存key的映射
	 */
	private final SparseArray<String> cacheKeysForViews;

	private ImageLoadWorker() {
		// The thread is started before getLooper() is called, because a HandlerThread only creates
		// its looper once it runs. All scheduling logic therefore runs serially on this one
		// thread.
		mHandlerThread = new HandlerThread(TAG);
		mHandlerThread.start();
		mHandler = new InternalHandler(mHandlerThread.getLooper());
		poolManager = new ThreadPoolManager();
		mLock = new KeyedLock<String>();
		cacheKeysForViews = new SparseArray<String>();
		// Reads ImageLoader.appContext, so ImageLoader.init must have assigned it before the first
		// instance() call.
		downloader = new BaseImageDownloader(ImageLoader.appContext);

		if (!TextUtils.isEmpty(assetCacheDir)) {
			try {
				cacheImageNames = Arrays.asList(ImageLoader.appContext
						.getAssets().list(assetCacheDir));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据自定义配置，初始化图片加载库
	 * 
	 * @param configs
	 *      自定义标志
	 */
	public static void init(ImageLoadConfig configs) {
		assetCacheDir = configs.getAssetCacheDir();
		instance().setDefaultThreadPool(configs);
	}

    /**
     * 默认的线程池
     * 
     * @param configs
     *      配置
     */
	public void setDefaultThreadPool(ImageLoadConfig configs) {
		// Pool id 0 is the default pool. Its size, priority and queue type come from the config.
		ThreadPoolManager.ThreadPoolInfo info = new ThreadPoolManager.ThreadPoolInfo(0,
				configs.getThreadCount(), configs.getThreadPriority(),
				configs.getQueueType());
		poolManager.setDefaultPoolInfo(info);
	}

	public static ImageLoadWorker instance() {
		// Double-checked locking. The field is volatile, so a thread that sees it non-null also
		// sees a fully built worker.
		if (mInstance == null) {
			synchronized (ImageLoadWorker.class) {
				if (mInstance == null) {
					mInstance = new ImageLoadWorker();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 关闭线程池
	 * 
	 * @param threadPoolId
	 *      线程池编号
	 */
	public void shutdownThreadPool(int threadPoolId) {
		poolManager.shutdownThreadPool(threadPoolId);
	}

	/**
	 * 异步处理图片加载异步任务
	 * 
	 * @param task
	 */
	public void scaduleTask(ImageLoadTask task) {
		// Returns at once. Tasks are handled on the handler thread in the order they were sent.
		Message msg = mHandler.obtainMessage(MSG_SCADULE_TASK, task);
		msg.sendToTarget();
	}

	/**
	 * 处理异步任务的时候的实际处理逻辑
	 * @param task
	 */
	private void handleScaduleTask(final ImageLoadTask task) {

		final ImageLoadParam param = task.param;
		ControllerType controllerType = task.controllerType;
		final OnImageLoadListener listener = task.onCacheLoadListener;
		final View view = task.mView;
		String memCacheKey = task.memCacheKey;

		// -- memory.
		if (param.isCheckMemCacheInMessage()) {
			Bitmap cachedBitmap = null;
			// GIF loads never use the bitmap memory cache.
			if (!param.isGifLoad()) {
				cachedBitmap = ImageCacheManager.instance()
						.getBitmapFromMemCache(memCacheKey);
			}
			if (cachedBitmap != null) {
				if (cachedBitmap.isRecycled() == false) {		// 缓存存在
					if (ImageLoadConfig.PRINT_LOG) {
						Log.d("ImageCache", String.format(
								"%s handleScaduleTask(): memory exist, url:%s",
								TAG, param.getImageUrl()));
					}
					
					// A BACKSTAGE hit gets no callback, but it still returns, so no disk or
					// network work is queued.
					if (ControllerType.BACKSTAGE != controllerType) {
						final LoadResult result = new LoadResult();
						{
							result.imageLoadType = ImageLoadType.memory;
							result.bitmap = cachedBitmap;
						}
						
						instance().cancelDisplayTaskFor(view);
						// When loadInUserThread is set, the listener runs right here on the
						// handler thread. Otherwise it is posted to the param's own Handler.
						if (param.isLoadInUserThread()) {
							listener.onLoadComplete(view, result, param);
						} else {
							param.getHandler().post(new Runnable() {
								
								@Override
								public void run() {
									listener.onLoadComplete(view, result, param);
								}
							});
						}
					}
					return;
				} else {
					// A recycled bitmap is evicted, and the load goes on to the disk path.
					ImageCacheManager.instance().removeBitmapFromMemCache(
							memCacheKey);
				}
			}
		} 

		// -- disk
		boolean loadFromDisk = false;
		
		if (view != null) {
			instance().prepareDisplayTaskFor(view, memCacheKey);
		}
		
		// A negative width or height means the size is unknown, so it is derived from the view.
		if (param.getImageSize().width < 0 || param.getImageSize().height < 0) {
            param.setImageSize(ImageSizeUtils.defineTargetSizeForView(view));
        }

		String localWorkName = null;
		// The work-cache name hashes memCacheKey, which includes the ImageArg ordinal, so each
		// variant gets its own file. The HTTP-cache name below hashes only the URL. For example,
		// key "0"+url and key "1"+url give two work files but share one HTTP file.
		if (param.isWorkDiskCache()) {
			localWorkName = Md5FileNameGenerator.generate(memCacheKey);
		}
		task.localWorkName = localWorkName;
		/**
		 * 线程池管理
		 */
		ThreadPoolExecutor threadPool = poolManager
				.getThreadPool(task.param.getThreadPoolInfo());
		
		if (param.scheme == ImageScheme.HTTP) {
			String localHttpName = Md5FileNameGenerator.generate(param
					.getImageUrl());
			task.localHttpName = localHttpName;
			
			{     //Start:预判断是否文件存在
				// An asset is used only if fromAsset is set and the listed names contain
				// assetName. assetName is then rewritten to "<assetCacheDir>/<md5 name>", using
				// the work name when disk caching is on and the HTTP name otherwise. Any other
				// case clears fromAsset.
				if (param.isFromAsset() == true && cacheImageNames != null
						&& cacheImageNames.contains(task.param.assetName)) {
					param.assetName = new StringBuilder(String.valueOf(assetCacheDir))
							.append("/")
							.append(param.isWorkDiskCache() ? localWorkName : localHttpName)
							.toString();
				} else {
					param.setFromAsset(false);
				}

				if (param.isFromAsset()) {
					// 在asset中;
					if (ImageLoadConfig.PRINT_LOG) {
						Log.d("ImageCache",
								String.format(
										"%s handleScaduleTask(HTTP): asset, url:%s",
										TAG, param.getImageUrl()));
					}
		
					// Queued without setting task.loadFromDisk, which keeps its earlier value.
					threadPool.execute(task);
					return;
				}
				
				// user's custom work disk path
	            if (param.isWorkDiskCache()) {
					// Lookup order is custom work cache, default work cache, custom HTTP cache,
					// then default HTTP cache. Each later check runs only while nothing has been
					// found.
					if (param.getCustomWorkDiskCacheFile()!=null) {
						loadFromDisk = ImageCacheManager.instance()
								.getCustomWorkDiskCache(param)
								.get(task.localWorkName).exists();
					}
	
					if (loadFromDisk == false) {
						loadFromDisk = ImageCacheManager.instance()
								.getLocalWorkCache()
								.get(task.localWorkName).exists();
					}
				}
	
				if (loadFromDisk == false) {
					// user's custom http diskpath
					if (param.getCustomHttpDiskCacheFile()!=null) {
						loadFromDisk = ImageCacheManager.instance()
								.getCustomHttpDiskCache(param)
								.get(task.localHttpName).exists();
						
					}
					
					if (loadFromDisk == false){
						loadFromDisk = ImageCacheManager.instance()
								.getLocalHttpCache()
								.get(task.localHttpName).exists();
					}
				}
			}     //End
			
		} else {
			// Non-HTTP schemes are always treated as local, so they are marked as disk loads.
			loadFromDisk = true;
			param.isGifLoad();
		}
		
		task.loadFromDisk = loadFromDisk;
		
		if (ImageLoadConfig.PRINT_LOG) {
			Log.d("ImageCache", String.format(
					"%s handleScaduleTask(): ImageSize:%s, user_scheme:%s, "
							+ "isCachedOnDisk:%b, url:%s",
					TAG, param.getImageSize().toString(), param.getScheme(),
					loadFromDisk, param.getImageUrl()));
		}
		
		// The pool is the one matching the param's ThreadPoolInfo, obtained before the scheme
		// branch.
		threadPool.execute(task);
	}

	/**
	 * 获取下载器.
	 */
	BaseImageDownloader getDownloader() {
		return downloader;
	}

    /**
     * 取消这个view的任务
     * @param view
     */
	void cancelDisplayTaskFor(Object view) {
		// Null is tolerated here only. prepareDisplayTaskFor and getLoadingUriForView call
		// hashCode() without a check.
		if (view == null)
			return;
		synchronized (cacheKeysForViews) {
			cacheKeysForViews.remove(view.hashCode());
		}
	}

    /**
     * 预处理这个view，也就是要向这个view中填充内容
     * @param view
     * @param data
     */
	void prepareDisplayTaskFor(Object view, String data) {
		synchronized (cacheKeysForViews) {
			// Replaces any key recorded earlier for a view with the same hash code.
			cacheKeysForViews.put(view.hashCode(), data);
		}
	}

    /**
     * 取得这个view正在加载的缓存key
     * @param view
     * @return
     */
	String getLoadingUriForView(Object view) {
		synchronized (cacheKeysForViews) {
			return cacheKeysForViews.get(view.hashCode());
		}
	}

    /**
     * 清除所有view的加载记录
     */
	void clearDisplayTasks() {
		synchronized (cacheKeysForViews) {
			cacheKeysForViews.clear();
		}
	}

	/**
	 * Pauses the loading work.
	 */
	void pause() {
		paused.set(true);
	}

	/**
	 * 恢复
	 */
	void resume() {
		// The flag is cleared before notifyAll, so woken threads see false. notifyAll requires
		// holding pauseLock's monitor.
		paused.set(false);
		synchronized (pauseLock) {
			pauseLock.notifyAll();
		}
	}

	void handleSlowNetwork(boolean handleEnabled) {
		slowNetwork.set(handleEnabled);
	}

	AtomicBoolean getPause() {
		return paused;
	}

	/**
	 * @return <b>true</b> - if slow network handling is enabled
	 */
	boolean isSlowNetwork() {
		return slowNetwork.get();
	}

	ReentrantLock getLockForUri(String uri) {
		return mLock.getLock(uri);
	}

	private class InternalHandler extends Handler {
		public InternalHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCADULE_TASK:
				handleScaduleTask((ImageLoadTask) msg.obj);
				break;
			}
		}
	}

	public Object getPauseLock() {
		return pauseLock;
	}

	public void clearLock() {
		if (mLock != null) {
			mLock.clear();
		}
	}

}
