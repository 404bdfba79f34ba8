package com.aliyun.imageload;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.aliyun.imageload.entity.QueueProcessingType;

import java.util.HashMap;
import java.util.Map;

/**
 * Image loader settings. The public static fields are global, so the setters on any instance
 * change them for every loader; the private fields belong to the instance.
 */
public class ImageLoadConfig {

    public static final String LOG_TAG = "ImageCache";
    public static boolean PRINT_LOG = false;
    public static boolean IS_MEM_CACHE = true;   //internal mem cache

    public static boolean IS_CUSTOM_SDCARD_PATH = true; //whether use custom sdcard path  save cache data
    /**
     * Directory name under the sdcard, used when IS_CUSTOM_SDCARD_PATH is true.
     */
    public static String CUSTOM_SDCARD_DIR = "yunos"; ///sdcard/yunos/

    /**
     * A static map shared by all instances; an entry added anywhere applies everywhere.
     */
    public static Map<String, String> headers = new HashMap<String, String>();

    private int threadCount = 0;
    /**
     * 20 * 1024 * 1024 = 20971520 bytes, i.e. 20 MiB for each disk cache.
     */
    private int workDiskCacheSize = 20 * 1024 * 1024;
    private int httpDiskCacheSize = 20 * 1024 * 1024;
    /**
     * Fraction of memory given to the LruCache; 0.25 is one quarter.
     */
    private float memoryCacheSizePercentage = 0.25f;
    private int memCacheSize = 0;
    /**
     * NORM_PRIORITY - 1 = 4, one step below normal.
     */
    private int threadPriority = Thread.NORM_PRIORITY - 1;
    private String assetCacheDir;

    private LruCache<String,Bitmap> memCache;
    

    private QueueProcessingType queueType = QueueProcessingType.LIFO;

    static {
        headers.put("Connection", "Keep-Alive");
    }

    /**
     * @param isCustomSdcardPath whether use custom path  save cache data
     */
    public void setCustomSdcardPath(boolean isCustomSdcardPath){
    	IS_CUSTOM_SDCARD_PATH = isCustomSdcardPath;
    	// Resets the directory to yunos even when the flag is false, discarding any path set
    	// earlier.
    	CUSTOM_SDCARD_DIR = "yunos"; //如果isCustomSdcardPath为true,则缓存到 /sdcard/yunos/
    }
    
    /**
     * @param isCustomSdcardPath whether use custom path save cache data
     * @param path custom path name
     */
    public void setCustomSdcardPath(boolean isCustomSdcardPath,String path){
    	IS_CUSTOM_SDCARD_PATH = isCustomSdcardPath;
    	CUSTOM_SDCARD_DIR = path; //如果isCustomSdcardPath为true,则缓存到 path 下
    }
    
    /**
     * 设置是否 使用内存缓存
     */
    public void setIsMemCache(boolean isMemCache){
    	IS_MEM_CACHE = isMemCache;
    }
    
    public void setPrintLogs(boolean isPrint){
        PRINT_LOG = isPrint;
    }

    public QueueProcessingType getQueueType() {
        return queueType;
    }
    public void setQueueType(QueueProcessingType queueType) {
        this.queueType = queueType;
    }

    /**
     * Priority of worker threads, see {@link Thread#setPriority(int)}.<br/>
     * Default value - Thread.NORM_PRIORITY - 1
     */
    public int getThreadPriority() {
        return threadPriority;
    }
    public void setThreadPriority(int threadPriority) {
        // Clamps to MIN_PRIORITY..MAX_PRIORITY (1..10), so 0 becomes 1 and 12 becomes 10;
        // Thread.setPriority throws outside that range.
        if (threadPriority < Thread.MIN_PRIORITY) {
        	threadPriority = Thread.MIN_PRIORITY;
        } else {
        	if (threadPriority > Thread.MAX_PRIORITY) {
        		threadPriority = Thread.MAX_PRIORITY;
            }
        }
        this.threadPriority = threadPriority;
    }
    
    /**
     * 设置内存缓存大小
     */
    public void setMemCacheSize(int memCacheSize) {
        this.memCacheSize = memCacheSize;
    }
    
    public int getMemCacheSize() {
    	return memCacheSize;
	}


    /**
     * Maximum thread pool size for image display tasks.<br />
     * Default value = 0
     */
    public int getThreadCount() {
        return threadCount;
    }
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * Sets disk cache size for work cache.<br />
     * Default value = 20 * 1024 * 1024
     */
    public int getWorkDiskCacheSize() {
        return workDiskCacheSize;
    }
    public void setWorkDiskCacheSize(int workDiskCacheSize) {
        this.workDiskCacheSize = workDiskCacheSize;
    }

    /**
     * Sets disk cache size for http cache.<br />
     * Default value = 20 * 1024 * 1024
     */
    public int getHttpDiskCacheSize() {
        return httpDiskCacheSize;
    }
    public void setHttpDiskCacheSize(int httpDiskCacheSize) {
        this.httpDiskCacheSize = httpDiskCacheSize;
    }

    /**
     * Share of memory for the {@link LruCache} which is used for caching
     * of decoded {@link Bitmap images} in memory.
     *<br />
     * Default value - 0.25
     */
    public float getMemoryCacheSizePercentage() {
        return memoryCacheSizePercentage;
    }
    public void setPercentageOfMemoryForCache(float percentageOfMemoryForCache) {
    	// No range check; the float is stored as given.
    	this.memoryCacheSizePercentage = percentageOfMemoryForCache;
    }


    /**
     * Saves uri-images references (assets) on disk cache for decreasing loading time<br />
     */
	public String getAssetCacheDir() {
		return assetCacheDir;
	}
	public void setAssetCacheDir(String assetCacheDir ) {
		this.assetCacheDir = assetCacheDir;
	}

	public LruCache<String,Bitmap> getMemCache() {
		return memCache;
	}

	public void setMemCache(LruCache<String,Bitmap> memCache ) {
		this.memCache = memCache;
	}
    
}
