/*
 * Singleton that holds the image loader's memory bitmap cache and its disk caches: an HTTP cache
 * and a work cache in fixed subdirectories, plus custom disk caches keyed by directory name. init
 * must run first, because it stores the config, sizes or adopts the LRU memory cache, builds both
 * disk caches and creates the custom-cache map, and the other methods dereference those fields.
 * addBitmapToWorkDiskCache checks the cache directories, asks a cache for the target file and
 * writes the bitmap. It retries once after a stricter check that can rebuild the caches, then
 * records the file. Separate lock objects guard the memory cache, HTTP disk and work disk, and the
 * custom map locks on itself.
 */
package com.aliyun.imageload.cache;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.aliyun.imageload.ImageLoadConfig;
import com.aliyun.imageload.ImageLoadParam;
import com.aliyun.imageload.ImageLoadTask;
import com.aliyun.imageload.ImageLoader;
import com.aliyun.imageload.cache.disk.DiscCacheAware;
import com.aliyun.imageload.cache.disk.LimitedDiscCache;
import com.aliyun.imageload.cache.disk.impl.TotalSizeLimitedDiscCache;
import com.aliyun.imageload.cache.mem.BitmapLruCache;
import com.aliyun.imageload.utils.ImageFileUtils;
import com.aliyun.imageload.utils.ImageIoUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ImageCacheManager {

	/**
	 * Created eagerly when the class loads; instance() always returns this one object.
	 */
	private static ImageCacheManager mInstance = new ImageCacheManager();
	public static final String TAG = "ImageCacheManager";

	private LimitedDiscCache mHttpDiskCache;
	private LimitedDiscCache mWorkDiskCache;
	private File mHttpDiskCacheDir;
	private File mWorkDiskCacheDir;
	private LruCache<String, Bitmap> mMemCache;
	/**
	 * Soft references let the collector reclaim idle bitmaps; cleared entries are pruned during
	 * getBitmapFromReusableSet.
	 */
	private Set<SoftReference<Bitmap>> mReusableBitmaps;

	/**
	 * These lock objects are held separately, so memory-cache access never waits on a disk-cache
	 * lock.
	 */
	Object mSycnForHttpDisk = new Object();
	Object mSycnForWorkDisk = new Object();
	Object mSyncForMemCache = new Object();

	ImageLoadConfig config;

	private ImageCacheManager() {
	}

	public static ImageCacheManager instance() {
		return mInstance;
	}

	public void init(Context context, ImageLoadConfig config) {
		this.config = config;
		// Stays 0 when the config supplies its own cache, so the log below then reports 0.
		int cacheSize = 0;
		if (config.getMemCache() != null) {
			mMemCache = config.getMemCache();
		} else {
			if (config.getMemCacheSize() == 0) {
				// 系统提供
				ActivityManager am = ((ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE));
				int heapSize = am.getMemoryClass();
				if (heapSize > 0) {
					Log.i("ImageCache",
							"ImageCacheManager-- init -- ActivityManager.getMemoryClass():"
									+ heapSize + "m");
					// getMemoryClass is in megabytes, so multiplying by 1024 gives kilobytes; for
					// example a 64 MB class with a 0.25 share gives round(1024 * 64 * 0.25) =
					// 16384.
					cacheSize = Math.round(1024 * heapSize
							* config.getMemoryCacheSizePercentage());
				} else {
					long maxMem = Runtime.getRuntime().maxMemory();

					// 但系统中getMemoryClass在某些设备上返回0，此时使用maxMemory计算
					Log.i("ImageCache",
							"ImageCacheManager-- init -- getMemoryClass=0, Runtime.getRuntime().maxMemory():"
									+ maxMem);
					// maxMemory is in bytes, so dividing by 1024 gives kilobytes; for example
					// 134217728 bytes with a 0.25 share gives 32768.
					cacheSize = Math.round(maxMem
							* config.getMemoryCacheSizePercentage() / 1024);
				}
			} else {
				cacheSize = config.getMemCacheSize();
			}

			// The size passed here is the figure the log below reports in kB.
			mMemCache = new BitmapLruCache(cacheSize);
		}
		Log.i("ImageCache",
				"ImageCacheManager-- init -- default memory size:"
						+ cacheSize + "kB");

		initCachePath(context, config.getHttpDiskCacheSize(),
				config.getWorkDiskCacheSize());
		// The custom-cache map exists only after init, so the custom-cache methods cannot run
		// before it.
		diskCacheMap = new HashMap<String, LimitedDiscCache>();
	}

	public DiscCacheAware getLocalHttpCache() {
		return mHttpDiskCache;
	}

	public DiscCacheAware getLocalWorkCache() {
		return mWorkDiskCache;
	}

	public DiscCacheAware getCustomHttpDiskCache(ImageLoadParam param) {
		synchronized (diskCacheMap) {
			// Looks up by the directory's last name only and returns null if initCustomDiskCache
			// has not registered that name.
			return diskCacheMap.get(param.getCustomHttpDiskCacheFile()
					.getName());
		}
	}

	public DiscCacheAware getCustomWorkDiskCache(ImageLoadParam param) {
		synchronized (diskCacheMap) {
			return diskCacheMap.get(param.getCustomWorkDiskCacheFile()
					.getName());
		}
	}

	/**
	 * Each call builds new HTTP and work cache objects; checkIfDiskExist and reinitDiskCacheDir
	 * call it again to rebuild both caches.
	 */
	public void initCachePath(Context context, int httpDiskCacheSize,
			int workDiskCacheSize) {
		mHttpDiskCacheDir = ImageFileUtils.getDiskCacheDir(context,
				"cache_http");
		mHttpDiskCache = new TotalSizeLimitedDiscCache(mHttpDiskCacheDir,
				httpDiskCacheSize);
		Log.i("ImageCache",
				"ImageCacheManager -- initCachePath -- http diskcache path: "
						+ mHttpDiskCacheDir.getAbsolutePath());
		mWorkDiskCacheDir = ImageFileUtils.getDiskCacheDir(context,
				"cache_work");
		mWorkDiskCache = new TotalSizeLimitedDiscCache(mWorkDiskCacheDir,
				workDiskCacheSize);
		Log.i("ImageCache",
				"ImageCacheManager-- initCachePath -- work diskcache path: "
						+ mWorkDiskCacheDir.getAbsolutePath());
	}

	private Map<String, LimitedDiscCache> diskCacheMap;

	public void initCustomDiskCache(File cacheDirFile, int diskCacheSize) {
		synchronized (diskCacheMap) {
			// The first registration for a name wins; a later call with the same name and a
			// different size changes nothing.
			if (diskCacheMap.get(cacheDirFile.getName()) == null) {
				LimitedDiscCache dcache = new TotalSizeLimitedDiscCache(
						cacheDirFile, diskCacheSize);
				diskCacheMap.put(cacheDirFile.getName(), dcache);
				Log.i("ImageCache",
						"ImageCacheManager-- initCustomDiskCache -- custom diskcache path: "
								+ cacheDirFile.getAbsolutePath());

			}
		}
	}

	/**
	 * 检测disk cache是否存在，cache目录被删除或磁盘空间不够时重新初始化缓存
	 * 
	 * @param imageLoadParam
	 */
	public synchronized void checkIfDiskExist(ImageLoadParam imageLoadParam,
			boolean checkDiskSpace) {
		if (imageLoadParam != null) {
			imageLoadParam.checkIfCustomDiskPathExist(checkDiskSpace);
		}

		// 如果cache目录被删除，或磁盘空间不够
		if (!mHttpDiskCacheDir.exists()
				|| !mHttpDiskCacheDir.canWrite()
				|| (checkDiskSpace && ImageFileUtils.getUsableSpace(mHttpDiskCacheDir) < 10 * 1024 * 1024)) {
			initCachePath(ImageLoader.appContext,
					config.getHttpDiskCacheSize(), config.getWorkDiskCacheSize());
		}
	}

	public synchronized void reinitDiskCacheDir(ImageLoadParam imageLoadParam) {
		if (imageLoadParam != null) {
			imageLoadParam.reinitCustomDiskCacheDir();
		}
		initCachePath(ImageLoader.appContext, config.getHttpDiskCacheSize(),
				config.getWorkDiskCacheSize());
	}

	public Bitmap getBitmapFromMemCache(String cacheKey) {
		Bitmap result = null;
		synchronized (mSyncForMemCache) {
			result = mMemCache.get(cacheKey);
		}
		return result;
	}

	public void addBitmapToMemoryCache(String key, Bitmap drawable) {
		if (drawable != null) {
			synchronized (mSyncForMemCache) {
				mMemCache.put(key, drawable);
			}
			if (ImageLoadConfig.PRINT_LOG) {
				Log.d("ImageCache",
						"ImageCacheManager -- addBitmapToMemoryCache -- mMemCache.size():"
								+ mMemCache.size());
			}
		}
	}

	public void removeBitmapFromMemCache(String key) {
		synchronized (mSyncForMemCache) {
			mMemCache.remove(key);
		}
	}

	public void addBitmapToWorkDiskCache(final ImageLoadTask task,
			final Bitmap bitmap) {
		// The first attempt skips the free-space check; only after an IOException is space
		// checked, which may rebuild the cache paths before one retry.
		checkIfDiskExist(task.param, false);
		File file = null;
		DiscCacheAware cache = null;
		try {
			if (task.param.getCustomWorkDiskCacheFile() != null) {
				cache = getCustomWorkDiskCache(task.param);
				synchronized (cache) {
					file = cache.get(task.localWorkName);
				}
			} else {
				synchronized (mSycnForWorkDisk) {
					file = mWorkDiskCache.get(task.localWorkName);
				}
			}
			// The cache picks the file for the name, and the returned file is recorded only if it
			// is not null.
			file = ImageIoUtils.bitmap2Disk(file, bitmap);
		} catch (IOException e) {
			Log.w("ImageCache",
					"ImageCacheManager -- addBitmapToWorkDiskCache, e:", e);
			checkIfDiskExist(task.param, true);
			try {
				if (task.param.getCustomWorkDiskCacheFile() != null) {
					cache = getCustomWorkDiskCache(task.param);
					synchronized (cache) {
						file = cache.get(task.localWorkName);
					}
				} else {
					synchronized (mSycnForWorkDisk) {
						file = mWorkDiskCache.get(task.localWorkName);
					}
				}
				file = ImageIoUtils.bitmap2Disk(file, bitmap);
			} catch (IOException ex) {
				Log.e("ImageCache",
						"ImageCacheManager -- addBitmapToWorkDiskCache, e1:",
						ex);
				// A second failure leaves the cache and param unchanged.
				return;
			}
		}
		if (file != null) {
			// The absolute path of the written file is kept on the param so later code can find
			// the work copy.
			task.param.workDiskCacheDir = file.getAbsolutePath();

			if (task.param.getCustomWorkDiskCacheFile() != null) {
				if (cache != null) {
					synchronized (cache) {
						cache.put(task.localWorkName, file);
					}
				}
			} else {
				synchronized (mSycnForWorkDisk) {
					mWorkDiskCache.put(task.localWorkName, file);
				}
			}

		}
	}

	public void clearMemCache() {
		synchronized (mSyncForMemCache) {
			if (mMemCache != null) {
				mMemCache.evictAll();
			}
		}
		if (ImageLoadConfig.PRINT_LOG) {
			Log.d("ImageCache", "ImageCacheManager clearMemCache -- mMemCache.size():"
					+ mMemCache.size());
		}
	}

	/**
	 * Only the HTTP and work caches are cleared; custom caches in the map are left as they are.
	 */
	public void clearDiskCache() {

		synchronized (mSycnForHttpDisk) {
			mHttpDiskCache.clear();
			if (ImageLoadConfig.PRINT_LOG) {
				Log.d("ImageCache", "ImageCacheManager clear http diskcache");
			}
		}
		synchronized (mSycnForWorkDisk) {
			mWorkDiskCache.clear();
			if (ImageLoadConfig.PRINT_LOG) {
				Log.d("ImageCache", "ImageCacheManager clear work diskcache");
			}
		}
	}

	/**
	 * Get a usable cache bitmap from the set of bitmaps that
	 * are currently cached.
	 */
	public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
		Bitmap bitmap = null;

		// The isEmpty test before locking is a quick exit; the iterator below still handles a set
		// that empties meanwhile.
		if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
			synchronized (mReusableBitmaps) {
				final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps
						.iterator();
				Bitmap item;

				while (iterator.hasNext()) {
					item = iterator.next().get();

					// Only mutable, unrecycled bitmaps qualify; entries whose referent was
					// collected or recycled are removed as they are met.
					if (null != item && item.isMutable() && !item.isRecycled()) {
						// Check to see it the item can be used for inBitmap
						if (canUseForInBitmap(item, options)) {
							bitmap = item;

							// Remove from reusable set so it can't be used
							// again
							iterator.remove();
							break;
						}
					} else {
						// Remove from the set if the reference has been
						// cleared.
						iterator.remove();
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * @param candidate
	 *            - Bitmap to check
	 * @param targetOptions
	 *            - Options that have the out* value populated
	 * @return true if <code>candidate</code> can be used for inBitmap re-use
	 *         with <code>targetOptions</code>
	 */
	@TargetApi(19)
	private static boolean canUseForInBitmap(Bitmap candidate,
			BitmapFactory.Options targetOptions) {
		// The dimensions must match exactly and the inSampleSize must be 1
		return candidate.getWidth() == targetOptions.outWidth
				&& candidate.getHeight() == targetOptions.outHeight
				&& targetOptions.inSampleSize == 1;
	}

	/**
	 * A helper function to return the byte usage per pixel of a bitmap based on
	 * its configuration.
	 */
	private static int getBytesPerPixel(Bitmap.Config config) {
		// ARGB_8888 uses 4 bytes per pixel, so a 100 x 100 bitmap takes 40000 bytes.
		if (config == Bitmap.Config.ARGB_8888) {
			return 4;
		} else if (config == Bitmap.Config.RGB_565) {
			return 2;
		} else if (config == Bitmap.Config.ARGB_4444) {
			return 2;
		} else if (config == Bitmap.Config.ALPHA_8) {
			return 1;
		}
		// Any config not listed above counts as 1 byte per pixel, the same as ALPHA_8.
		return 1;
	}
}
