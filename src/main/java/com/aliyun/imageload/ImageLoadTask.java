/*
 * Loads one image for a view, a listener or a background caller: run() holds a per-URL lock while
 * it checks the memory cache, an asset, the work-directory and HTTP disk caches or the source
 * file, and last downloads over HTTP, then hands the outcome to the listener. Results build up in
 * the result object and in backloadFrom, and these two decide which caches are filled and which
 * ImageLoadType is reported. GIF requests take a separate path that produces a file path instead
 * of a decoded bitmap. Between steps the task checks whether its target view was reused or its
 * thread interrupted, and a failed decode or download reschedules this same instance at most once
 * through the worker before giving up. Delivery happens on the current thread or through the
 * request's Handler, and the listener reference is dropped afterwards.
 */
package com.aliyun.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.aliyun.imageload.cache.ImageCacheManager;
import com.aliyun.imageload.cache.disk.DiscCacheAware;
import com.aliyun.imageload.decode.ImageDecoder;
import com.aliyun.imageload.decode.ImageDecodingInfo;
import com.aliyun.imageload.download.BaseImageDownloader;
import com.aliyun.imageload.entity.BackLoadType;
import com.aliyun.imageload.entity.ControllerType;
import com.aliyun.imageload.entity.FailType;
import com.aliyun.imageload.entity.ImageLoadType;
import com.aliyun.imageload.entity.ImageScheme;
import com.aliyun.imageload.entity.LoadResult;
import com.aliyun.imageload.entity.ViewScaleType;
import com.aliyun.imageload.utils.ImageFileUtils;
import com.aliyun.imageload.utils.ImageIoUtils;
import com.aliyun.imageload.utils.LenBufferedInputStream;
import com.aliyun.imageload.utils.ThumbUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.conn.HttpHostConnectException;

/**
 * 图片加载任务。本类负责加载一张图片的完整工作，包括三级缓存的查询，解码，下载，缓存更新等。
 * 
 */
public class ImageLoadTask implements Runnable {
	public static final String TAG = "ImageLoadTask";

	/**
	 * Request settings; this task also writes into it the failure reason (failtype) and the paths
	 * of the cache files used (httpDiskCacheDir, workDiskCacheDir), so callbacks can read them.
	 */
	public ImageLoadParam param;
	/**
	 * Source that supplied the result; it stays null until a source is chosen. run() switches on
	 * it to decide which caches to fill, and onLoadNormal() maps it to result.imageLoadType.
	 */
	public BackLoadType backloadFrom;
	/**
	 * Upper bound for the shared retry counter, so one instance is rescheduled at most once in
	 * total across decode and download failures.
	 */
	private static final int MAX_RETRY = 1;
	/**
	 * Kept on the instance, so it survives rescheduling: the first failure sees 0 < 1, sets it to
	 * 1 and requeues; a second failure sees 1, which is not less than 1, and gives up.
	 */
	private int retry = 0;

	/**
	 * Created once per task and reused by rescheduled runs, so a later attempt starts with
	 * whatever an earlier attempt left in it.
	 */
	final LoadResult result;
	/**
	 * Key for the memory cache and also the identity checkImageViewReused compares against;
	 * equals() is called on it, so it must not be null.
	 */
	public String memCacheKey;
	/**
	 * File name looked up in the HTTP disk cache; this class only reads it, so it must be set
	 * before run().
	 */
	public String localHttpName;
	/**
	 * File name looked up in the work-directory disk cache; like localHttpName it is only read
	 * here.
	 */
	public String localWorkName;
	/**
	 * Taken from param; results and progress are posted through it unless the request loads on the
	 * user thread, and when it is null nothing is delivered.
	 */
	Handler mHandler;
	/**
	 * Target view for VIEW requests; may be null, in which case a VIEW task counts as stale.
	 */
	View mView;
	/**
	 * Selects how staleness is judged, which view gives the scale type, and which callback path
	 * onLoadNormal takes.
	 */
	ControllerType controllerType;
	/**
	 * Receives processBitmap during loading and exactly one completion or failure call; set to
	 * null after delivery.
	 */
	public OnImageLoadListener onCacheLoadListener;
	/** 数据是否能从磁盘获取 */
	boolean loadFromDisk = false;
	ImageDecoder imageDecoder;
	/**
	 * Lock handed out by the worker for this image URL; the cache and download section of run()
	 * runs only while holding it.
	 */
	ReentrantLock loadFromUriLock;

	/**
	 * Everything here is fixed at construction, so a rescheduled run reuses the same lock, result,
	 * decoder and listener.
	 */
	public ImageLoadTask(ImageLoadParam param_, View imageview_, OnImageLoadListener l, ControllerType controllerType_, String memCacheKey_,
			ImageDecoder imageDecoder_) {
		param = param_;
		mHandler = param.getHandler();
		mView = imageview_;
		onCacheLoadListener = l;
		controllerType = controllerType_;
		memCacheKey = memCacheKey_;

		loadFromUriLock = ImageLoadWorker.instance().getLockForUri(param.getImageUrl());

		imageDecoder = imageDecoder_;

		result = new LoadResult();
	}

	/* @see java.lang.Runnable#run() */
	@Override
	public void run() {
		if (ImageLoadConfig.PRINT_LOG) {
			Log.d("ImageCache", String.format("run(): start... url:%s", param.getImageUrl()));
		}
		// Blocks while the worker is paused and returns before taking the lock if the wait was
		// interrupted or the task has gone stale.
		if (waitIfPaused())
			return;

		// GIF requests end with result.filePath pointing at a file instead of a bitmap, and they
		// skip the memory cache.
		if (param.isGifLoad()) {
			if (loadFromUriLock.isLocked() && ImageLoadConfig.PRINT_LOG) {
				Log.d("ImageCache", String.format("%s run(gif): isLocked, url:%s", TAG, param.getImageUrl()));
			}

			// Held across the disk lookup and the download, so tasks holding this same lock do not
			// read and write the cached file at the same time.
			loadFromUriLock.lock();

			try {
				if (loadFromDisk) {
					if (ImageLoadConfig.PRINT_LOG) {
						Log.d("ImageCache", String.format("%s tryLoadFromDisk(gif) start... url:%s", TAG, param.getImageUrl()));
					}
					// Runs only when loadFromDisk was set; it may set result.filePath for HTTP or
					// FILE schemes, and its boolean result is not used on this path.
					tryLoadFromDisk();
				}

				// 查看任务是否过期
				if (checkTaskIsNotActual()) {
					return;
				}

				if (checkTaskIsInterrupted()) {
					return;
				}

				// 从网络下载图片
				if (TextUtils.isEmpty(result.filePath)) {
					if (ImageLoadConfig.PRINT_LOG) {
						Log.d("ImageCache", String.format("%s run(gif): downloadImage start... url:%s", TAG, param.getImageUrl()));
					}
					// Entered only when no disk copy supplied a path; on success downloadImage
					// stores the downloaded file's path in result.filePath.
					downloadImage();
				}
			} catch (OutOfMemoryError e) {
				Log.e("ImageCache", String.format("%s run(gif): OutOfMemoryError, url:%s", TAG, param.getImageUrl()), e);
				// Memory pressure empties the whole memory cache; the task then continues to
				// delivery, where an empty filePath is reported as a failure.
				ImageCacheManager.instance().clearMemCache();
			} catch (IOException e) {
				Log.e("ImageCache", String.format("%s, run(gif): IOException, url:%s", TAG, param.getImageUrl()), e);
				// An I/O error triggers a storage check with its second argument set to true, as
				// downloadImage does before downloading.
				ImageCacheManager.instance().checkIfDiskExist(param, true);
			} catch (Exception e) {
				Log.e("ImageCache", String.format("%s run(gif): Exception, url:%s", TAG, param.getImageUrl()), e);
			} finally {
				// Released in finally, so the lock is freed on every exit from the try block,
				// including the early returns inside it.
				loadFromUriLock.unlock();
			}

			// 查看任务是否过期
			if (checkTaskIsNotActual()) {
				return;
			}

			// 查看任务是否被中断过
			if (checkTaskIsInterrupted()) {
				return;
			}

			// Drops the worker's pending display work for this view before the fresh result is
			// delivered.
			if (mView != null) {
				ImageLoadWorker.instance().cancelDisplayTaskFor(mView);
			}

			// Loading on the user thread calls the callback directly; otherwise it is posted to
			// the Handler, and with no Handler the result is dropped with a warning.
			if (param.isLoadInUserThread()) {
				onLoadGif();
			} else {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						public void run() {
							onLoadGif();
						}
					});
				} else {
					Log.w("ImageCache", String.format("%s run(gif): mHandler is null! - 1, url:%s", TAG, param.getImageUrl()));
				}
			}
		} else {
			if (loadFromUriLock.isLocked() && ImageLoadConfig.PRINT_LOG) {
				Log.d("ImageCache", "ImageLoadTask run(): isLocked:" + param.getImageUrl());
			}
			// Same per-URL lock as the GIF path; the memory, asset, disk and network steps below
			// all run under it.
			loadFromUriLock.lock();
			try {
				// 读取内存缓存
				result.bitmap = ImageCacheManager.instance().getBitmapFromMemCache(memCacheKey);
				// A cached bitmap counts as a hit only when it has not been recycled.
				if (result.bitmap != null && !result.bitmap.isRecycled()) {
					if (ImageLoadConfig.PRINT_LOG) {
						Log.d("ImageCache", "ImageLoadTask run(): mem cache exist! url:" + param.getImageUrl());
					}

					backloadFrom = BackLoadType.from_mem;
					result.imageLoadType = ImageLoadType.memory;
				} else {
					// A recycled entry is evicted so later lookups miss instead of returning an
					// unusable bitmap.
					if (result.bitmap != null) {
						ImageCacheManager.instance().removeBitmapFromMemCache(memCacheKey);
						result.bitmap = null;
					}

					// backloadFrom is set before opening the asset; any failure is swallowed and
					// leaves result.bitmap null, so the disk and network steps below still run.
					if (param.isFromAsset()) {
						try {
							backloadFrom = BackLoadType.from_asset_cache;
							InputStream a = ImageLoader.appContext.getResources().getAssets().open(param.assetName);
							try {
								// Decoded at full size with no scale type, unlike the decodeImage
								// path.
								result.bitmap = BitmapFactory.decodeStream(a);
							} finally {
								a.close();
							}
						} catch (Exception e) {

						}
					}

					// 查看任务是否过期或被中断过
					if (checkTaskIsNotActual() || checkTaskIsInterrupted()) {
						if (ImageLoadConfig.PRINT_LOG) {
							Log.d("ImageCache", "ImageLoadTask run(): checkTaskIsNotActual(2), url:" + param.getImageUrl());
						}
						return;
					}

					// 读取磁盘缓存，包括work目录中的缓存，http的local disk缓存，和file文件缓存
					// 从网络下载图片的时候，在tryLoadFromDisk_loadFromHttpDisk这样的方法也会调用_readyToDecodeBitmapFromDisk来获取二级缓存的bitmap
					if (null == result.bitmap && loadFromDisk && param.isNeedDecodeBitmap()) {
						if (ImageLoadConfig.PRINT_LOG) {
							Log.d("ImageCache", String.format("%s tryLoadFromDisk(): start... url:%s", TAG, param.getImageUrl()));
						}

						// false means this instance was already requeued for a retry, or the
						// listener's view was collected; the run stops with no callback and the
						// finally block releases the lock.
						if (!tryLoadFromDisk()) {
							Log.e("ImageCache", String.format("%s tryLoadFromDisk(): retrying, so return false! url:%s", TAG, param.getImageUrl()));
							return; // 需要重试，先返回
						}
					}

					// 查看任务是否过期或被中断过
					if (checkTaskIsNotActual() || checkTaskIsInterrupted()) {
						return;
					}

					// 从网络下载图片
					if (result.bitmap == null && param.scheme == ImageScheme.HTTP) {
						if (ImageLoadConfig.PRINT_LOG) {
							Log.d("ImageCache", String.format("%s downloadImage(): start... url:%s", TAG, param.getImageUrl()));
						}
						// false means the download failed and this instance was requeued, so the
						// queued run delivers the result instead of this one.
						if (!downloadImage()) {
							Log.e("ImageCache", String.format("%s downloadImage(): retrying, so return false! url:%s", TAG, param.getImageUrl()));
							return; // 需要重试，先返回
						}
					}

					if (result.bitmap != null) {
						if (ImageLoadConfig.PRINT_LOG) {
							Log.d("ImageCache", String.format("ImageLoadTask run(): load bitmap sucess! backloadFrom:" + backloadFrom
									+ ", url:%s", param.getImageUrl()));
						}
						// Freshly decoded sources fall through every case: they pass
						// processBitmap, may be written to the work directory, and then reach the
						// memory-cache step. Work-disk and asset-cache bitmaps only reach the
						// memory-cache step, and from_mem has no case, so a memory hit is not
						// re-added.
						switch (backloadFrom) {
						case from_http_disk: // --> 从一级缓存中获取图片
						case from_network: // --> 从网络上获取图片
						case from_file: // --> 从file文件中获取图片
						case from_assets: // --> 从assets文件中获取图片
						case from_drawable: // --> 从drawable文件中获取图片
						case from_content: // --> 从content中获取图片
							// The listener may replace the bitmap; work-disk and memory caching
							// below store the processed bitmap.
							result.bitmap = onCacheLoadListener.processBitmap(mView, result.bitmap, param);
							if (param.isWorkDiskCache()) { // 缓存在work目录中
								// The processed bitmap is written for later work-disk hits, which
								// tryLoadFromDisk_loadFromWorkDisk reads back without rescaling.
								ImageCacheManager.instance().addBitmapToWorkDiskCache(this, result.bitmap);
							}
						// Landing point of the fall-through from the fresh-decode cases above.
						case from_work_disk: // --> 从work目录中获取图片
						case from_asset_cache:
							// Caching in memory needs both the global switch and the request's own
							// flag.
							if (ImageLoadConfig.IS_MEM_CACHE && param.isMemCache()) {
								// 缓存二级的缓存
								ImageCacheManager.instance().addBitmapToMemoryCache(memCacheKey, result.bitmap);
							}
							break;
						}
					} else {
						// load bitmap fail.
						Log.w("ImageCache", String.format("ImageLoadTask run(): load bitmap fail! url:%s", param.getImageUrl()));
					}
				}
			} catch (OutOfMemoryError e) {
				Log.e("ImageCache", String.format("%s run(): OutOfMemoryError, url:%s", TAG, param.getImageUrl()), e);
				// Same recovery as the GIF path: the memory cache is cleared and delivery below
				// reports whatever result holds.
				ImageCacheManager.instance().clearMemCache();
			} catch (IOException e) {
				Log.e("ImageCache", String.format("%s, run(): IOException, url:%s", TAG, param.getImageUrl()), e);
				ImageCacheManager.instance().checkIfDiskExist(param, true);
			} catch (Exception e) {
				Log.e("ImageCache", String.format("%s, run(): Exception, url:%s", TAG, param.getImageUrl()), e);
			} finally {
				// Released before delivery, so callbacks never run while the URL lock is held.
				loadFromUriLock.unlock();
			}

			// 查看任务是否过期
			if (checkTaskIsNotActual() || checkTaskIsInterrupted()) {
				return;
			}

			// Like the GIF path, pending display work for the view is cancelled before the result
			// is handed over.
			if (mView != null) {
				ImageLoadWorker.instance().cancelDisplayTaskFor(mView);
			}

			if (param.isLoadInUserThread()) {
				onLoadNormal();
			} else {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onLoadNormal();
						}
					});
				} else {
					Log.w("ImageCache", String.format("ImageLoadTask run(): mHandler is null! - 2, url:%s", param.getImageUrl()));
				}
			}
		}
	}

	/**
	 * 尝试从磁盘加载图片
	 * 
	 * @return 是否已完成 true正常返回，已经完成图片加载<br>
	 *         false，未加载完毕，需要重试或view已被回收
	 * @throws IOException
	 */
	private boolean tryLoadFromDisk() throws IOException {
		// 在本进程内的缓存，优先级最高。

		ImageCacheManager.instance().checkIfDiskExist(param, false);
		// null only for LINSTNER requests whose view was collected; returning false makes run()
		// stop without callbacks.
		ViewScaleType viewScaleType = getViewScaleType();
		if (viewScaleType == null) {
			return false;
		}

		// GIF lookups only resolve a file path; nothing is decoded here.
		if (param.isGifLoad()) {
			tryLoadFromDisk_loadDiskGif();
		} else {
			DecodeResult decodeResult;
			switch (param.scheme) {
			// Work directory first, then the HTTP disk cache. The case returns true even when
			// neither decoded anything, and run() then downloads because result.bitmap is still
			// null.
			case HTTP: {
				// 本地已经缓存到work目录中了，直接使用就可以了
				if (param.isWorkDiskCache() && tryLoadFromDisk_loadFromWorkDisk()) {
					backloadFrom = BackLoadType.from_work_disk;
					return true;
				}

				// 看 disk/http下面有木有这个文件，有就直接使用，否则还是需要联网
				tryLoadFromDisk_loadFromHttpDisk(viewScaleType);
				break;
			}

			/** 先判断目标文件类型，然后根据类型取缩略图 */
			case FILE: {
				// 首先判断本地文件是否存在，不存在则无须去读work目录下面的缓存。
				File f = new File(param.getImageUrl());
				// A missing file ends loading at once with failtype set and no bitmap, so delivery
				// reports a failure.
				if (!f.exists()) {
					param.failtype = FailType.file_not_exist; // 在本地指定文件不存在的情况下，直接就能完成
					Log.w("ImageCache", String.format("ImageLoadTask tryLoadFromDisk(FILE): file is fucking not exist!! url:%s", param.getImageUrl()));
					return true;
				}

				// 本地已经缓存到work目录中了，直接使用就可以了
				if (param.isWorkDiskCache() && tryLoadFromDisk_loadFromWorkDisk()) {
					backloadFrom = BackLoadType.from_work_disk;
					return true;
				}

				String filePath = param.getImageUrl();
				// For "/sdcard/pics/a.jpg" the last slash is at index 12 and fileName is "a.jpg";
				// with no slash the index is -1 and the whole path is used.
				int lastSlashIndex = param.getImageUrl().lastIndexOf("/");
				String fileName = filePath.substring(lastSlashIndex + 1);
				String mimeType = param.getMimeType();
				// An explicit MIME type from the request wins; otherwise the type is derived from
				// the file name.
				if (TextUtils.isEmpty(mimeType)) {
					mimeType = ImageFileUtils.getMIMEType(fileName); // 默认取文件url后缀
				}

				Log.d("ImageCache",
						String.format("ImageLoadTask tryLoadFromDisk(FILE): mimeType:%s, url:%s", mimeType, param.getImageUrl()));
				// Only image types are decoded directly; audio and video get generated thumbnails,
				// and every other type fails.
				if (mimeType.startsWith("image")) { // 图片类型特殊处理，否则任何其他类型走下面获取缩略图的逻辑
					decodeResult = _readyToDecodeBitmapFromDisk(f.getAbsolutePath(), viewScaleType, ImageScheme.FILE, true);
					if (decodeResult.isSuccess) {
						backloadFrom = BackLoadType.from_file;
						return true;
					}
					// The decode failed and this instance was requeued, so this run must stop to
					// avoid a second delivery.
					if (decodeResult.isTry) {
						Log.w("ImageCache", String.format("ImageLoadTask tryLoadFromDisk(FILE): mimeType:image, _readyToDecodeBitmapFromDisk fail! retry, url:%s", param.getImageUrl()));
						return false;
					} else {
						Log.w("ImageCache",
								String.format("ImageLoadTask tryLoadFromDisk(FILE): mimeType:image, _readyToDecodeBitmapFromDisk retry %d times fail! url:%s", MAX_RETRY,
										param.getImageUrl()));
						
						// Retries used up or task stale: loading counts as finished with no
						// bitmap, which run() reports as a failure.
						return true;
					}
				} else {
					if (mimeType.startsWith("audio")) {
						// Thumbnails are sized from param.getImageSize(); a null thumbnail leaves
						// result.bitmap null and only logs.
						Bitmap b = ThumbUtils.createAudioThumbnail(filePath, param.getImageSize().width, param.getImageSize().height);
						if (b != null) {
							backloadFrom = BackLoadType.from_file;
							result.bitmap = b;
							result.imageLoadType = ImageLoadType.disk;
						} else {
							Log.w("ImageCache",
									String.format("ImageLoadTask tryLoadFromDisk(FILE): mimeType:audio, ThumbUtils.createAudioThumbnail fail! url:%s", param.getImageUrl()));
						}
					} else if (mimeType.startsWith("video")) {
						Bitmap b = ThumbUtils.createVideoThumbnail(filePath, param.getImageSize().width, param.getImageSize().height);
						if (b != null) {
							backloadFrom = BackLoadType.from_file;
							result.bitmap = b;
							result.imageLoadType = ImageLoadType.disk;
						} else {
							Log.w("ImageCache",
									String.format("ImageLoadTask tryLoadFromDisk(FILE): mimeType:video, ThumbUtils.createVideoThumbnail fail! url:%s", param.getImageUrl()));
						}
					} else {
						// Unsupported type: failtype is set and no bitmap is produced.
						param.failtype = FailType.filetype;
						Log.w("ImageCache", String.format("ImageLoadTask tryLoadFromDisk(FILE): mimeType fail! 文件格式不支持! url:%s", param.getImageUrl()));
					}
				}

				break;
			}

			// DRAWABLE, ASSETS and CONTENT share one pattern: a work-directory hit first, then a
			// scaled decode of the source that may requeue this task once.
			case DRAWABLE: {
				// 本地已经缓存到work目录中了，直接使用就可以了
				if (param.isWorkDiskCache()) {
					if (tryLoadFromDisk_loadFromWorkDisk()) {
						backloadFrom = BackLoadType.from_work_disk;
						return true;
					}

					Log.w("ImageCache",
							String.format("ImageLoadTask tryLoadFromDisk(DRAWABLE): tryLoadFromDisk_loadFromWorkDisk fail! url:%s", param.getImageUrl()));
				}

				// The resource identifier is passed to the decoder unchanged, together with the
				// DRAWABLE scheme.
				decodeResult = _readyToDecodeBitmapFromDisk(param.getImageUrl(), viewScaleType, ImageScheme.DRAWABLE, true);
				if (decodeResult.isSuccess) {
					backloadFrom = BackLoadType.from_drawable;
					return true;
				}
				if (decodeResult.isTry) {
					Log.w("ImageCache", String.format("ImageLoadTask tryLoadFromDisk(DRAWABLE): _readyToDecodeBitmapFromDisk fail! retry, url:%s", param.getImageUrl()));
					return false;
				} else {
					Log.w("ImageCache",
							String.format("ImageLoadTask tryLoadFromDisk(DRAWABLE): _readyToDecodeBitmapFromDisk retry 3 times faile! url:%s", param.getImageUrl()));
					return true;
				}
			}

			case ASSETS: {
				// 本地已经缓存到work目录中了，直接使用就可以了
				if (param.isWorkDiskCache()) {
					if (tryLoadFromDisk_loadFromWorkDisk()) {
						backloadFrom = BackLoadType.from_work_disk;
						return true;
					}

					Log.w("ImageCache",
							String.format("ImageLoadTask tryLoadFromDisk(ASSETS): tryLoadFromDisk_loadFromWorkDisk fail! url:%s", param.getImageUrl()));
				}

				decodeResult = _readyToDecodeBitmapFromDisk(param.getImageUrl(), viewScaleType, ImageScheme.ASSETS, true);
				if (decodeResult.isSuccess) {
					backloadFrom = BackLoadType.from_assets;
					return true;
				}
				if (decodeResult.isTry) {
					Log.w("ImageCache", String.format("ImageLoadTask tryLoadFromDisk(ASSETS): _readyToDecodeBitmapFromDisk fail! retry, url:%s", param.getImageUrl()));
					return false;
				} else {
					Log.w("ImageCache",
							String.format("ImageLoadTask tryLoadFromDisk(ASSETS): _readyToDecodeBitmapFromDisk retry %d times fail! url:%s", MAX_RETRY, param.getImageUrl()));
					return true;
				}
			}

			case CONTENT: {
				// 本地已经缓存到work目录中了，直接使用就可以了
				if (param.isWorkDiskCache()) {
					if (tryLoadFromDisk_loadFromWorkDisk()) {
						backloadFrom = BackLoadType.from_work_disk;
						return true;
					}

					Log.w("ImageCache",
							String.format("ImageLoadTask tryLoadFromDisk(CONTENT): tryLoadFromDisk_loadFromWorkDisk fail! url:%s", param.getImageUrl()));
				}

				decodeResult = _readyToDecodeBitmapFromDisk(param.getImageUrl(), viewScaleType, ImageScheme.CONTENT, true);
				if (decodeResult.isSuccess) {
					backloadFrom = BackLoadType.from_content;
					return true;
				}
				if (decodeResult.isTry) {
					Log.w("ImageCache", String.format("ImageLoadTask tryLoadFromDisk(CONTENT): _readyToDecodeBitmapFromDisk fail! retry, url:%s", param.getImageUrl()));
					return false;
				} else {
					Log.w("ImageCache",
							String.format("ImageLoadTask tryLoadFromDisk(CONTENT): _readyToDecodeBitmapFromDisk retry 3 times fail! url:%s", param.getImageUrl()));
					return true;
				}
			}
			}
		}
		// Reached by GIF lookups, the HTTP case, non-image files and any scheme without a case;
		// all count as finished whether or not a bitmap was set.
		return true;
	}

	/**
	 * 从磁盘缓存中读取http图片
	 * 
	 * @param viewScaleType
	 * @throws IOException
	 */
	private void tryLoadFromDisk_loadFromHttpDisk(ViewScaleType viewScaleType) throws IOException {
		if (ImageLoadConfig.PRINT_LOG) {
			Log.d("ImageCache", String.format("%s tryLoadFromDisk_loadFromHttpDisk(): url:%s", TAG, param.getImageUrl()));
		}
		DiscCacheAware discache;
		// A request with its own HTTP cache location uses that cache; otherwise the shared HTTP
		// disk cache is used.
		if (param.getCustomHttpDiskCacheFile() != null) {
			discache = ImageCacheManager.instance().getCustomHttpDiskCache(param);
		} else {
			discache = ImageCacheManager.instance().getLocalHttpCache();
		}
		File f;
		// Synchronizing on the cache object serializes this get with the get and put calls in
		// downloadImage and the GIF lookup.
		synchronized (discache) {
			f = discache.get(localHttpName);
		}

		if (f.exists()) {
			// No retry here, since a failed decode just leaves run() to download the image again.
			DecodeResult decodeResult = _readyToDecodeBitmapFromDisk(f.getAbsolutePath(), viewScaleType, ImageScheme.FILE, false);
			if (decodeResult.isSuccess) {
				backloadFrom = BackLoadType.from_http_disk;
				// Records the cache file the bitmap came from so callbacks can reach it.
				param.httpDiskCacheDir = f.getAbsolutePath();
			} else {
				// An undecodable cache file is deleted so the following download writes a fresh
				// copy.
				f.delete();
				Log.w("ImageCache",
						String.format("%s tryLoadFromDisk_loadFromHttpDisk(): _readyToDecodeBitmapFromDisk fail! url:%s", TAG, param.getImageUrl()));
			}
		} else {
			Log.w("ImageCache",
					String.format("%s tryLoadFromDisk_loadFromHttpDisk(): f is fucking not exist!! url:%s", TAG, param.getImageUrl()));
		}
	}

	/**
	 * 这个方法的作用是：在磁盘中读到的图片后，需要按照viewScaleType解码到内存中<br>
	 * 解码失败时，如果需要重试且任务仍有效，则重新调度本任务<br>
	 * 
	 * @param localUrl
	 * @param viewScaleType
	 * @param scheme
	 * @param istry 解码失败时是否重试
	 * @return
	 */
	private DecodeResult _readyToDecodeBitmapFromDisk(String localUrl, ViewScaleType viewScaleType, ImageScheme scheme, boolean istry) throws IOException {

		if (ImageLoadConfig.PRINT_LOG) {
			Log.d("ImageCache", String.format("%s _readyToDecodeBitmapFromDisk(): ImageScheme:%s, url:%s, needRetry:%b", TAG, scheme, param.getImageUrl(), istry));
		}
		// On success the decoded bitmap goes straight into result; callers only set backloadFrom
		// from the returned flags.
		Bitmap decodebitmap = decodeImage(localUrl, viewScaleType, scheme);
		DecodeResult r = new DecodeResult();
		if (decodebitmap != null) {
			result.bitmap = decodebitmap;
			result.imageLoadType = ImageLoadType.disk;
			r.isSuccess = true;
		} else {
			Log.w("ImageCache",
					String.format("%s _readyToDecodeBitmapFromDisk(): decodebitmap is null! ImageScheme:%s, url:%s, needRetry:%b, this.retry:%d", TAG, scheme,
							param.getImageUrl(), istry, retry));

			// Retrying needs istry, a task that is still current, and an unused retry. With retry
			// 0 the task is requeued and isTry is true; with retry 1 both flags stay false and the
			// caller treats the load as finished and failed.
			if (istry) {

				if (checkTaskIsNotActual()) {
					r.isTry = false;
				} else if (retry < MAX_RETRY) {
					retry++;
					// Queues this same instance again, so the caller must return without
					// delivering; otherwise two runs would call the listener.
					ImageLoadWorker.instance().scaduleTask(this);
					r.isTry = true;
				}

			}
		}

		return r;
	}

	/**
	 * 判断work目录中是否有缓存
	 * 
	 * @return
	 */
	private boolean tryLoadFromDisk_loadFromWorkDisk() {
		// Same choice between a request-specific cache and the shared one as for HTTP files, but
		// for the work directory.
		DiscCacheAware discache;
		if (param.getCustomWorkDiskCacheFile() != null) {
			discache = ImageCacheManager.instance().getCustomWorkDiskCache(param);
		} else {
			discache = ImageCacheManager.instance().getLocalWorkCache();
		}

		File f;
		synchronized (discache) {
			f = discache.get(localWorkName);
		}

		if (f.exists()) {
			if (ImageLoadConfig.PRINT_LOG) {
				Log.d("ImageCache", String.format("%s tryLoadFromDisk_loadFromWorkDisk() url:%s", TAG, param.getImageUrl()));
			}
			// Decoded at full size with no scale type, because the file holds a bitmap that was
			// already processed before being written.
			Bitmap decodebitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (decodebitmap != null) {
				result.bitmap = decodebitmap;
				result.imageLoadType = ImageLoadType.work_disk;
				// Records the work-directory file used, for callbacks.
				param.workDiskCacheDir = f.getAbsolutePath();
				return true;
			} else {
				// Removes the unreadable file so the next load falls back to the source instead of
				// failing here again.
				f.delete();
				Log.w("ImageCache", String.format("%s tryLoadFromDisk_loadFromWorkDisk() decode bitmap is null! url:%s", TAG, param.getImageUrl()));
			}
		}
		return false;
	}

	/**
	 * 读取缓存的GIF图
	 */
	private void tryLoadFromDisk_loadDiskGif() {
		if (ImageLoadConfig.PRINT_LOG) {
			Log.d("ImageCache", String.format("ImageLoadTask tryLoadFromDisk_loadDiskGif(): user_scheme:" + param.scheme + ", url:%s", param.getImageUrl()));
		}
		switch (param.scheme) {
		case HTTP: {
			DiscCacheAware diskcache;
			if (param.getCustomHttpDiskCacheFile() != null) {
				diskcache = ImageCacheManager.instance().getCustomHttpDiskCache(param);
			} else {
				diskcache = ImageCacheManager.instance().getLocalHttpCache();
			}
			File gifFile;
			synchronized (diskcache) {
				gifFile = diskcache.get(localHttpName);
			}

			// A missing file also has length 0, so this one test covers both absent and empty
			// downloads.
			if (gifFile.length() > 0) {
				backloadFrom = BackLoadType.from_http_disk;
				result.filePath = gifFile.getAbsolutePath();
				result.imageLoadType = ImageLoadType.disk;
			} else {
				Log.w("ImageCache", String.format("ImageLoadTask tryLoadFromDisk_loadDiskGif(): gifFile.length() <= 0, url:%s", param.getImageUrl()));
			}
			break;
		}
		case FILE: {
			backloadFrom = BackLoadType.from_file;
			// A local GIF path is used as is, without checking that the file exists.
			result.filePath = param.getImageUrl();
			result.imageLoadType = ImageLoadType.disk;
			break;
		}
		}
	}

	/**
	 * 下载图片到内部缓存
	 * 
	 * @return 是否已完成 true正常返回，已经完成图片加载<br>
	 *         false，正常返回但未加载完毕，需要重试
	 * @throws Exception
	 */
	private boolean downloadImage() throws Exception {
		FileOutputStream os = null;
		File f = null;

		// Unlike tryLoadFromDisk, a missing view does not abort the download; FIT_INSIDE is used
		// instead.
		ViewScaleType viewScaleType = getViewScaleType();
		if (null == viewScaleType) {
			viewScaleType = ViewScaleType.FIT_INSIDE;
		}

		// 检查存储卡状况．
		ImageCacheManager.instance().checkIfDiskExist(param, true);

		boolean isFinished = true;
		try {
			// 首先将图片下载到本地磁盘缓存目录里
			DiscCacheAware discache;
			if (param.getCustomHttpDiskCacheFile() != null) {
				discache = ImageCacheManager.instance().getCustomHttpDiskCache(param);
			} else {
				discache = ImageCacheManager.instance().getLocalHttpCache();
			}

			synchronized (discache) {
				f = discache.get(localHttpName);
			}

			// The cache returns a File for the name; it is created if absent so the stream below
			// can open it.
			if (!f.exists()) {
				f.createNewFile();
			}

			// Opening a FileOutputStream truncates any earlier partial content.
			os = new FileOutputStream(f);

			// 往磁盘中下载这个bitmap
			if (!downloadUrlToStream_old(os)) {
				f.delete();
				Log.w("ImageCache", "ImageLoadTask -- downloadUrlToStream fail!" + param.getImageUrl() + ", retry:" + retry);

				if (!checkTaskIsNotActual()) {
					if (retry < MAX_RETRY) {
						retry++;
						ImageLoadWorker.instance().scaduleTask(this);
						isFinished = false;
					}
				}

			} else {
				synchronized (discache) {
					// The file is registered under the image URL, while lookups in this class call
					// get with localHttpName.
					discache.put(param.getImageUrl(), f);
				}

				Log.d("ImageCache", "downloadImage file:" + f.exists() + ",size:" + f.length() + ", url:" + param.getImageUrl());
				backloadFrom = BackLoadType.from_network;
				result.imageLoadType = ImageLoadType.network;

				// GIFs keep only the file path; other images are decoded only when the request
				// asks for a bitmap.
				if (param.isGifLoad()) {
					result.filePath = f.getAbsolutePath();
					result.imageLoadType = ImageLoadType.network;
				} else if (param.isNeedDecodeBitmap()) {
					// 下载已经生成了本地图片文件，这里直接解码
					Bitmap decodebitmap = decodeImage(f.getAbsolutePath(), viewScaleType, ImageScheme.FILE);

					// 这次加载是否成功．
					boolean ok = true;
					// A decodable download also records its cache path for callbacks.
					if (decodebitmap != null) {
						param.httpDiskCacheDir = f.getAbsolutePath();
						result.bitmap = decodebitmap;
					} else {
						// 刚下载的图片文件损坏了．．
						f.delete();
						Log.w("ImageCache", "ImageLoadTask -- downloadImage -- decodeImage -- failed=network!" + param.getImageUrl() + ", retry:" + retry);
						// A corrupt download is retried under the same rules as a failed transfer.
						if (!checkTaskIsNotActual()) {
							if (retry < MAX_RETRY) {
								retry++;
								ImageLoadWorker.instance().scaduleTask(this);
								ok = false;
							}
						}
					}

					if (!ok) {
						isFinished = false;
					}
				}
			}
		} catch (OutOfMemoryError e) {
			Log.e("ImageCache", "ImageLoadTask -- downloadImage exception-- OutOfMemoryError, url:" + param.getImageUrl());
			e.printStackTrace();
			ImageCacheManager.instance().clearMemCache();
			isFinished = true;
		} catch (IOException e) {
			// A permission-denied message reinitialises the disk cache directories; like every
			// other error here it is not retried.
			if (e.getMessage().contains("open failed: EACCES (Permission denied)")) {
				Log.e("ImageCache", String.format("ImageLoadTask downloadImage(): IOException! open failed: EACCES (Permission denied), url:%s", param.getImageUrl()), e);
				ImageCacheManager.instance().reinitDiskCacheDir(param);
			} else {
				Log.e("ImageCache", String.format("ImageLoadTask downloadImage(): IOException! url:%s", param.getImageUrl()), e);
			}
			// Reporting finished lets run() go on and deliver a failure instead of waiting for a
			// retry.
			isFinished = true;
		} catch (Exception e) {
			Log.e("ImageCache", String.format("ImageLoadTask downloadImage(): Exception! url:%s", param.getImageUrl()), e);
			isFinished = true;
		} finally {
			// The buffered stream wrapping os was normally closed in downloadUrlToStream_old
			// already; closing a FileOutputStream a second time has no effect.
			if (os != null) {
				try {
					os.close();
				} catch (final Exception e) {
				}
			}
		}

		return isFinished;
	}

	/**
	 * 从二进制流中读取decode图像．如果失败，返回null.--decode调用
	 * 
	 * @param filePath
	 *            the file path to decode
	 * @param viewScaleType
	 *            the scale type of the target view
	 * @param scheme
	 *            the scheme of the source
	 * 
	 * @return Bitmap results
	 * @throws IOException
	 */
	private Bitmap decodeImage(String filePath, ViewScaleType viewScaleType, ImageScheme scheme) throws IOException {

		// The decoder gets the memory key, the file path, the target scale type, the shared
		// downloader, the request and the source scheme.
		ImageDecodingInfo decodingInfo = new ImageDecodingInfo(memCacheKey, filePath, viewScaleType, getDownloader(), param, scheme);
		Bitmap result = imageDecoder.decode(decodingInfo);
		if (result == null) {
			// Every null decode marks the request with decode_error, even if a later retry
			// succeeds.
			param.failtype = FailType.decode_error;
		}
		return result;
	}

	/**
	 * 下载url数据到os中，结束时关闭输出流和输入流
	 * 
	 * @param os 写入的目标流
	 * @return 失败返回false，否则true
	 */
	private boolean downloadUrlToStream_old(OutputStream os) {
		boolean isFinished = true;
		// Connection reuse is turned off first, before any stream is opened.
		ImageIoUtils.disableConnectionReuseIfNecessary();

		if (ImageLoadConfig.PRINT_LOG) {
			Log.d("ImageCache", "ImageLoadTask -- downloadUrlToStream_old -- url:" + param.getImageUrl());
		}
		BufferedOutputStream bos = null;
		LenBufferedInputStream is = null;

		try {
			is = (LenBufferedInputStream) getDownloader().getStream(param.getImageUrl(), ImageScheme.HTTP);
			// The downloader returned no stream: network failure with nothing written.
			if (is == null) {
				param.failtype = FailType.network;
				return false;
			}

			// Copies go through a 32768-byte (32 KiB) buffer, matching the chunk size passed to
			// copyStream.
			bos = new BufferedOutputStream(os, 32768);
			// The content length serves as the progress total; mCopyListener can stop the copy,
			// and copyStream's result is returned unchanged.
			isFinished = ImageIoUtils.copyStream(is, bos, mCopyListener, 32768, is.getContentLength());
		} catch (InterruptedIOException e) {
			// Timeouts are InterruptedIOException subclasses; every I/O failure below, whichever
			// catch handles it, is recorded as a network failure and returns false.
			Log.e("ImageCache", "ImageLoadTask -- downloadUrlToStream_old (1)InterruptedIOException.\n(2)imageurl:" + param.getImageUrl(), e);
			param.failtype = FailType.network; // --> 默认网络错
			return false;
		} catch (HttpHostConnectException httpHost) {
			Log.e("ImageCache", "ImageLoadTask -- downloadUrlToStream_old (1)HttpHostConnectException.\n(2)imageurl:" + param.getImageUrl(), httpHost);
			param.failtype = FailType.network; // --> 默认网络错
			return false;
		} catch (SocketException se) {
			Log.e("ImageCache", "ImageLoadTask -- downloadUrlToStream_old (1)SocketException.\n(2)imageurl:" + param.getImageUrl(), se);
			param.failtype = FailType.network;
			return false;
		} catch (IOException io) {
			param.failtype = FailType.network; // --> 默认网络错
			Log.e("ImageCache", "ImageLoadTask -- downloadUrlToStream_old (1)IOException.\n(2)imageurl:" + param.getImageUrl(), io);
			return false;
		} finally {
			// Closing the buffered stream flushes its buffer into os and closes os with it.
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}

		return isFinished;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// UI相关
	// ///////////////////////////////////////////////////////////////////////////
	/** 加载gif，执行结果返回 */
	public void onLoadGif() {
		// A non-empty path means success, whether from disk or network; the branches below only
		// log the source.
		if (!TextUtils.isEmpty(result.filePath)) {
			if (backloadFrom == BackLoadType.from_http_disk) {
				if (ImageLoadConfig.PRINT_LOG) {
					Log.d("ImageCache", "ImageLoadTask -- onLoadGif -- success -- from_disk, url:" + param.getImageUrl() + ", test imageLoadType:" + result.imageLoadType);
				}
			} else if (backloadFrom == BackLoadType.from_network) {
				if (ImageLoadConfig.PRINT_LOG) {
					Log.d("ImageCache", "ImageLoadTask -- onLoadGif -- success -- from_network, url:" + param.getImageUrl());
				}
			}
			onCacheLoadListener.onLoadComplete(mView, result, param);
		} else {
			Log.w("ImageCache", "ImageLoadTask -- onLoadGif -- from_fail, url:" + param.getImageUrl());
			onCacheLoadListener.onLoadFail(mView, param);
		}

		// The listener is released after its one callback.
		onCacheLoadListener = null;
	}

	/** 执行结果返回 */
	public void onLoadNormal() {
		// The final ImageLoadType is recomputed from backloadFrom, replacing any value set during
		// loading.
		if (result.bitmap != null) {
			if (ImageLoadConfig.PRINT_LOG) {
				Log.d("ImageCache", "ImageLoadTask -onLoadNormal --ok type: " + backloadFrom + ", " + param.getImageUrl());
			}
			switch (backloadFrom) {
			case from_mem:
				result.imageLoadType = ImageLoadType.memory;
				break;

			case from_http_disk:
			// The asset cache and every direct local decode are all reported as disk loads.
			case from_asset_cache:
			case from_file:
			case from_assets:
			case from_drawable:
			case from_content:
				result.imageLoadType = ImageLoadType.disk;
				break;
			case from_work_disk:
				result.imageLoadType = ImageLoadType.work_disk;
				break;
			case from_network:
				result.imageLoadType = ImageLoadType.network;
				break;
			}
		} else {
			Log.w("ImageCache", "ImageLoadTask -onLoadNormal- from_fail:" + param.getImageUrl());
		}

		// VIEW calls back only while the view exists; LINSTNER uses the listener's own view;
		// BACKSTAGE always calls onLoadComplete with a null view, even without a bitmap.
		switch (controllerType) {
		case VIEW:
			if (mView != null) {
				if (result.bitmap != null) {
					onCacheLoadListener.onLoadComplete(mView, result, param);
				} else {
					onCacheLoadListener.onLoadFail(mView, param);
				}
			}
			break;

		case LINSTNER:
			// A listener whose weak view reference was cleared gets no callback at all.
			if (onCacheLoadListener.getViewRef() != null && onCacheLoadListener.getViewRef().get() == null) {
				if (ImageLoadConfig.PRINT_LOG) {
					Log.w("ImageCache", "ImageLoadTask -onLoadNormal- LINSTNER -- view collected, not need回调. url:" + param.getImageUrl());
				}
				// This early return skips the null assignment below, so the listener reference
				// stays set.
				return;
			}
			View mView_ = onCacheLoadListener.getView();
			if (result.bitmap != null) {
				onCacheLoadListener.onLoadComplete(mView_, result, param);
			} else {
				onCacheLoadListener.onLoadFail(mView_, param);
			}
			break;

		case BACKSTAGE:
			onCacheLoadListener.onLoadComplete(null, result, param);
			break;

		default:
			break;
		}

		// Released after delivery so the finished task keeps no reference to the listener.
		onCacheLoadListener = null;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// 下载等辅助
	// ///////////////////////////////////////////////////////////////////////////
	/** 获取网络文件读取工具 */
	private BaseImageDownloader getDownloader() {
		// The downloader belongs to the worker, so every task shares one instance.
		BaseImageDownloader downloader = ImageLoadWorker.instance().getDownloader();
		return downloader;
	}

	private ViewScaleType getViewScaleType() {
		// Default for BACKSTAGE requests and for listeners without a view reference.
		ViewScaleType viewScaleType = ViewScaleType.FIT_INSIDE;
		switch (controllerType) {
		case VIEW:
			viewScaleType = ViewScaleType.fromImageView(mView);
			break;

		case LINSTNER:
			if (onCacheLoadListener.getViewRef() != null) {
				View mView_ = onCacheLoadListener.getViewRef().get();
				if (mView_ == null) {
					// null signals that the listener's view was collected; tryLoadFromDisk stops
					// on it, while downloadImage falls back to FIT_INSIDE.
					viewScaleType = null;
				} else {
					viewScaleType = ViewScaleType.fromImageView(mView_);
				}
			}
			break;
		}
		return viewScaleType;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// 多线程等待辅助
	// ///////////////////////////////////////////////////////////////////////////
	ImageIoUtils.CopyListener mCopyListener = new ImageIoUtils.CopyListener() {
		// Called during the stream copy; returning false stops the download.
		@Override
		public boolean onBytesCopied(final int current, final int total) {
			boolean isContine = false;
			// A pause that ends with interruption or a stale task cancels the copy.
			if (waitIfPaused()) {
				return isContine;
			}

			isContine = true;
			// Progress is posted only with a listener, a known total, a Handler and loading off
			// the user thread; otherwise the copy continues silently.
			boolean propagateProgress = param.progressListener != null && total > 0 && !param.isLoadInUserThread() && mHandler != null;
			if (propagateProgress)
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						param.progressListener.onProgressUpdate(mView, current, total, param);
					}
				});

			return isContine;
		}
	};

	/**
	 * 是否需要等待. 暂停时等待恢复，之后检查任务是否过期
	 * 
	 * @return true表示被中断或任务已过期，需要直接返回
	 */
	public boolean waitIfPaused() {
		// The flag is read once without the lock and again under it, so a resume between the two
		// checks does not leave the task waiting.
		AtomicBoolean pause = ImageLoadWorker.instance().getPause();
		if (pause.get())
			synchronized (ImageLoadWorker.instance().getPauseLock()) {
				try {
					// A single wait: any notify on the pause lock releases the task, and it does
					// not recheck the flag afterwards.
					if (pause.get())
						ImageLoadWorker.instance().getPauseLock().wait();
				} catch (InterruptedException e) {
					Log.e("ImageCache", "ImageLoadTask -- waitIfPaused -- e:", e);
					// Interruption while paused counts as cancellation.
					return true;
				}
			}
		// After a pause the view may have been reused, so staleness is checked before the caller
		// continues.
		return checkTaskIsNotActual();
	}

	/**
	 * 检查任务是否过期
	 * 
	 * @return true:过期, false:有效
	 */
	private boolean checkTaskIsNotActual() {
		// Only the VIEW and LINSTNER branches can return true; BACKSTAGE and listeners without a
		// view reference always count as current.
		boolean result = true;
		switch (controllerType) {
		case VIEW:
			if (mView == null || checkImageViewReused(mView)) {
				if (ImageLoadConfig.PRINT_LOG) {
					Log.d("ImageCache", "ImageLoadTask checkTaskIsNotActual(): IMAGEVIEW -- true! url:" + param.getImageUrl() + ", imageView:" + mView);
				}
				return result;
			}
			break;
		case LINSTNER: {
			// A listener with no view reference is never stale; only a cleared reference or a
			// reused view is.
			if (onCacheLoadListener.getViewRef() != null) {
				View mView_ = onCacheLoadListener.getViewRef().get();
				if (mView_ == null || checkImageViewReused(mView_)) {
					if (ImageLoadConfig.PRINT_LOG) {
						Log.d("ImageCache", "ImageLoadTask checkTaskIsNotActual(): LINSTNER -- true! url:" + param.getImageUrl());
					}
					return result;
				}
			}
			break;
		}
		case BACKSTAGE:
			// Background loads have no view that could be reused.
			return false;
		}

		// 图片没有重用才返回false
		return false;
	}

	/**
	 * 检查imageview是否被重用
	 * 
	 * @return
	 */
	private boolean checkImageViewReused(View mView_) {
		String currentCacheKey = ImageLoadWorker.instance().getLoadingUriForView(mView_);
		// The view is reused when the worker's recorded key for it differs from this task's key; a
		// null recorded key also counts as reused.
		boolean result = !memCacheKey.equals(currentCacheKey);
		if (result) {
			if (ImageLoadConfig.PRINT_LOG) {
				Log.w("ImageCache", "ImageLoadTask - checkImageViewReused: checkImageViewReused true memCacheKey:" + memCacheKey + ", currentCacheKey:" + currentCacheKey
						+ ", url:" + param.getImageUrl());
			}
		}
		return result;
	}

	/** 线程是否被中断过 */
	private boolean checkTaskIsInterrupted() {
		// Thread.interrupted() clears the flag, so one interrupt is reported only once and a later
		// check returns false.
		boolean b = Thread.interrupted();
		if (b) {
			Log.w("ImageCache", "ImageLoadTask -- Task was interrupted! url:" + param.getImageUrl());
		}
		return b;
	}

	/**
	 * isSuccess means result.bitmap was set; isTry without success means this instance was
	 * requeued and the caller must stop; both false means a final failure.
	 */
	private static class DecodeResult {
		public boolean isSuccess = false;
		public boolean isTry = false;
	}
}
