/*
 * Holds the options for one image request: URL, target size, cache flags, decode settings, scheme,
 * threading and listener. Callers fill one instance and copy() makes the working instance, which
 * keeps a back-reference in original. The custom disk-cache setters resolve a directory name under
 * the app's cache root and register it with ImageCacheManager. checkIfCustomDiskPathExist and
 * reinitCustomDiskCacheDir re-run those setters and write the refreshed File and size back to
 * original. copy() can also change the source object: it may create the shared Handler and the
 * default ThreadPoolInfo there.
 */
package com.aliyun.imageload;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.imageload.cache.ImageCacheManager;
import com.aliyun.imageload.entity.FailType;
import com.aliyun.imageload.entity.ImageArg;
import com.aliyun.imageload.entity.ImageScaleType;
import com.aliyun.imageload.entity.ImageScheme;
import com.aliyun.imageload.entity.ImageSize;
import com.aliyun.imageload.utils.ImageFileUtils;

import java.io.File;

public class ImageLoadParam {
    /**
     * Starting value of what for every new instance; copy() carries over whatever value what holds
     * at that moment.
     */
    public static final String DEFAULT_WHAT = "falsenull";
     String imageUrl;
    public String workDiskCacheDir; //may null
    public String httpDiskCacheDir;
    private String what = DEFAULT_WHAT;
    /**
     * Always replaced by the constructors, which pass -1 for width and height when no size is
     * given; copy() reads its width and height, so it must be non-null when copy() runs.
     */
    private ImageSize imageSize = null;
    private ImageArg arg = ImageArg.normal; //image arg
    private boolean isMemCache = true;
    private boolean isWorkDiskCache = false;
    private boolean isGifLoad = false;
    private boolean isLoadInUserThread = false;
    private boolean isConsiderExifParams = false;
    private boolean isNeedDecodeBitmap = true;
     String mimeType;

    String assetName = null;
    private boolean isFromAsset = false;
    private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_INT;
    //请求的网路数据静态数据类型：http ，http_gif.assets file,localfile
     ImageScheme scheme = ImageScheme.HTTP;
    /**
     * Only assigned inside copy(), on both the source and the copy; it stays null when loading in
     * the user thread, or when no copy has yet run on the main thread.
     */
    private Handler mHandler;
    public FailType failtype = FailType.unknown;

    /**
     * arg1, arg2, arg3 and tag are not read here; copy() passes them to the new instance as they
     * are.
     */
    public int arg1;
    public int arg2;
    public int arg3;
    public Object tag;
    
    //custom cache
    File mCustomHttpDiskCacheFile;
    /**
     * These four custom-cache fields are set only by the setCustom...DiskCacheDir methods and by
     * copy(); a null File means no custom cache.
     */
    File mCustomWorkDiskCacheFile;
    int mCustomHttpDiskCacheSize;
    int mCustomWorkDiskCacheSize;

    //decode option
    int inSampleSize = 0; //不等于0时有效
    Bitmap.Config inPreferredConfig = Bitmap.Config.ARGB_8888; //不为null时生效
    /**
     * Default true; copy() carries it over and nothing else in this class reads it.
     */
    private boolean checkMemCacheInMessage = true;

    // local and assets file local decode bitmap scale

    int inDensity = -1;
    /**
     * -1 for both densities means no value has been set; copy() passes them on unchanged.
     */
    int inTargetDensity = -1;

    /**
     * Null until set or until copy() runs; copy() then creates ThreadPoolInfo(0) on this object
     * and shares it with the copy.
     */
    ThreadPoolManager.ThreadPoolInfo threadPoolInfo;

    ImageLoadingProgressListener progressListener;

    /**
     * Delegates with width and height of -1, so imageSize is never null after construction.
     */
    public ImageLoadParam(String url) {
        this(url, -1, -1);
    }

    /**
     * Empty URL and -1 size; the URL is expected to be set later through setImageUrl.
     */
    public ImageLoadParam() {
        this("", -1, -1);
    }

    public ImageLoadParam(String url, int width, int height) {
        this.imageUrl = url;
        imageSize = new ImageSize(width, height);
    }

    public void setImageArg(ImageArg arg){
        this.arg=arg;
    }

    public ImageArg getArg() {
        return arg;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    public void setImageSize(ImageSize imageSize) {
        this.imageSize = imageSize;
    }

    public boolean isMemCache() {
        return isMemCache;
    }

    public void setMemCache(boolean isMemCache) {
        this.isMemCache = isMemCache;
    }

    public boolean isWorkDiskCache() {
        return isWorkDiskCache;
    }

    public void setWorkDiskCache(boolean isWorkDiskCache) {
        this.isWorkDiskCache = isWorkDiskCache;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    public boolean isFromAsset() {
        return isFromAsset;
    }

    public void setFromAsset(boolean isFromAsset) {
        this.isFromAsset = isFromAsset;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWhat() {
        return what;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public boolean isLoadInUserThread() {
        return isLoadInUserThread;
    }

    public void setLoadInUserThread(boolean isLoadInUserThread) {
        this.isLoadInUserThread = isLoadInUserThread;
    }

    public boolean isConsiderExifParams() {
        return isConsiderExifParams;
    }

    public void setConsiderExifParams(boolean considerExifParams) {
        isConsiderExifParams = considerExifParams;
    }

    public boolean isGifLoad() {
        return isGifLoad;
    }

    public void setGifLoad(boolean isGifLoad) {
        this.isGifLoad = isGifLoad;
    }

    /**
     * Set only by copy(), to the instance it was copied from; the disk-path methods write
     * refreshed cache settings back through it.
     */
    ImageLoadParam original;//inner user

    public File getCustomHttpDiskCacheFile() {
        return mCustomHttpDiskCacheFile;
    }
    public File getCustomWorkDiskCacheFile() {
        return mCustomWorkDiskCacheFile;
    }

    public int getCustomHttpDiskCacheSize() {
        return mCustomHttpDiskCacheSize;
    }
    public int getCustomWorkDiskCacheSize() {
        return mCustomWorkDiskCacheSize;
    }
    
    /**
     * 文件名最好唯一，否则可能会被其他应用交叉使用
     * @param dir 自定义缓存目录名，不可为空
     * @param size 自定义缓存大小
     */
    public void setCustomHttpDiskCacheDir(String dir,int size) {
    	// The name is resolved with the static ImageLoader.appContext, and the resulting File and
    	// size are registered with the shared cache manager right away, so calling this has a side
    	// effect beyond this object.
    	mCustomHttpDiskCacheFile = ImageFileUtils.getDiskCacheDir(ImageLoader.appContext,dir);
        mCustomHttpDiskCacheSize = size;
        ImageCacheManager.instance().initCustomDiskCache(mCustomHttpDiskCacheFile, mCustomHttpDiskCacheSize);
    }

    /**
     * 文件名最好唯一，否则可能会被其他应用交叉使用
     * @param dir 自定义缓存目录名，不可为空
     * @param size 自定义缓存大小
     */
    public void setCustomWorkDiskCacheDir(String dir,int size) {
        // Unlike the HTTP variant, this also turns isWorkDiskCache on; a caller who wants it off
        // must call setWorkDiskCache(false) afterwards.
        this.isWorkDiskCache = true;
        mCustomWorkDiskCacheFile = ImageFileUtils.getDiskCacheDir(ImageLoader.appContext,dir);
        mCustomWorkDiskCacheSize = size;
        ImageCacheManager.instance().initCustomDiskCache(mCustomWorkDiskCacheFile, mCustomWorkDiskCacheSize);
    }
    
    
    
    /**
     * Rebuilds a custom directory that is missing, not writable, or, when checkSpace is true, has
     * under 10*1024*1024 = 10485760 bytes usable. Example: a writable directory with 8 MB free is
     * rebuilt only if checkSpace is true. Because of short-circuit evaluation, getUsableSpace is
     * not called when checkSpace is false. The rebuild passes only getName(), the last path
     * segment, so the directory is re-resolved under the cache root.
     */
    public void checkIfCustomDiskPathExist(boolean checkSpace){
    	
    	if (mCustomHttpDiskCacheFile != null) {
    		if(!mCustomHttpDiskCacheFile.exists() || !mCustomHttpDiskCacheFile.canWrite() || (checkSpace && ImageFileUtils.getUsableSpace(mCustomHttpDiskCacheFile)< 10*1024*1024)){
	      		 setCustomHttpDiskCacheDir(mCustomHttpDiskCacheFile.getName(),mCustomHttpDiskCacheSize);
	      		 if (original != null) { //把重置的参数设置到original中，因为放图片缓存时判断使用的是original
	      			 original.mCustomHttpDiskCacheSize = mCustomHttpDiskCacheSize;
	      			 original.mCustomHttpDiskCacheFile = mCustomHttpDiskCacheFile;
	      		 }
      	  	}
    	}
    	
    	if (mCustomWorkDiskCacheFile != null) {
    		if(!mCustomWorkDiskCacheFile.exists() || !mCustomWorkDiskCacheFile.canWrite() || (checkSpace && ImageFileUtils.getUsableSpace(mCustomWorkDiskCacheFile)< 10*1024*1024)){
	      		  // This setter also sets isWorkDiskCache to true on this object, but the
	      		  // write-back below copies only the File and size to original.
	      		  setCustomWorkDiskCacheDir(mCustomWorkDiskCacheFile.getName(),mCustomWorkDiskCacheSize);
	      		 if (original != null) { //把重置的参数设置到original中，因为放图片缓存时判断使用的是original
	      			 original.mCustomWorkDiskCacheSize = mCustomWorkDiskCacheSize;
	      			 original.mCustomWorkDiskCacheFile = mCustomWorkDiskCacheFile;
	      		 }
      	  	}
    	}


    }

    /**
     * Unlike checkIfCustomDiskPathExist, this re-resolves and re-registers each configured custom
     * directory without checking it first.
     */
    public void reinitCustomDiskCacheDir() {
        if (mCustomHttpDiskCacheFile != null) {
            setCustomHttpDiskCacheDir(mCustomHttpDiskCacheFile.getName(),mCustomHttpDiskCacheSize);
            if (original != null) { //把重置的参数设置到original中，因为放图片缓存时判断使用的是original
                original.mCustomHttpDiskCacheSize = mCustomHttpDiskCacheSize;
                original.mCustomHttpDiskCacheFile = mCustomHttpDiskCacheFile;
            }
        }

        if (mCustomWorkDiskCacheFile != null) {
            setCustomWorkDiskCacheDir(mCustomWorkDiskCacheFile.getName(),mCustomWorkDiskCacheSize);
            if (original != null) { //把重置的参数设置到original中，因为放图片缓存时判断使用的是original
                original.mCustomWorkDiskCacheSize = mCustomWorkDiskCacheSize;
                original.mCustomWorkDiskCacheFile = mCustomWorkDiskCacheFile;
            }
        }
    }

	public ImageScheme getScheme() {
		return scheme;
	}

	/**
	 * 
	 * @param scheme assert local http 
	 */
	public void setImageScheme(ImageScheme scheme) {
		this.scheme = scheme;
	}

	public int getInSampleSize() {
		return inSampleSize;
	}

	/**
	 * @param inSampleSize > 0
	 */
	public void setInSampleSize(int inSampleSize) {
		// Stored without validation; the default 0 leaves the sample size unset.
		this.inSampleSize = inSampleSize;
	}

	public Bitmap.Config getInPreferredConfig() {
		return inPreferredConfig;
	}

	public void setInPreferredConfig(Bitmap.Config inPreferredConfig) {
		this.inPreferredConfig = inPreferredConfig;
	}
	
	

	public boolean isCheckMemCacheInMessage() {
		return checkMemCacheInMessage;
	}

	public void setCheckMemCacheInMessage(boolean checkMemCache) {
		this.checkMemCacheInMessage = checkMemCache;
	}
    
	

	public int getInTargetDensity() {
		return inTargetDensity;
	}

	public void setInTargetDensity(int inTargetDensity) {
		this.inTargetDensity = inTargetDensity;
	}

	public int getInDensity() {
		return inDensity;
	}

	public void setInDensity(int inDensity) {
		this.inDensity = inDensity;
	}
	
	/**
	 * Package-private; returns null until setThreadPoolInfo or copy() fills it.
	 */
	ThreadPoolManager.ThreadPoolInfo getThreadPoolInfo() {
		return threadPoolInfo;
	}

    public void setThreadPoolInfo(ThreadPoolManager.ThreadPoolInfo threadPoolInfo) {
        this.threadPoolInfo = threadPoolInfo;
    }

    public void setProgressListener(ImageLoadingProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public ImageLoadingProgressListener getProgressListener() {
        return progressListener;
    }

    /**
     * Shares references rather than duplicating them: Handler, listener, ThreadPoolInfo, the File
     * objects and tag. workDiskCacheDir, httpDiskCacheDir, assetName and failtype are not copied
     * and keep their defaults in the new instance.
     */
    public ImageLoadParam copy() {
        ImageLoadParam newParam = new ImageLoadParam(imageUrl,imageSize.width,imageSize.height);
        newParam.what = what;
        newParam.arg = arg;
        newParam.isMemCache = isMemCache;
        newParam.isWorkDiskCache = isWorkDiskCache;
        newParam.imageScaleType = imageScaleType;
        newParam.isFromAsset = isFromAsset;
        newParam.isGifLoad = isGifLoad;
        newParam.isLoadInUserThread = isLoadInUserThread;
        newParam.isConsiderExifParams = isConsiderExifParams;
        // Handler setup is skipped for user-thread loads, so the copy gets no Handler.
        if (!isLoadInUserThread) {
            if (mHandler == null) {
                // Initialize Handler
                if (Looper.myLooper() == Looper.getMainLooper()) { //只在UI线程中创建
                    mHandler = new Handler();
                }
            }
            newParam.mHandler = mHandler;
        } else {
            newParam.mHandler = null;
        }
        newParam.tag = tag;
        newParam.arg1 = arg1;
        newParam.arg2 = arg2;
        newParam.arg3 = arg3;
        // Points to this instance, not to its own original, so a copy of a copy links to the
        // intermediate object.
        newParam.original = this;
        newParam.mCustomHttpDiskCacheFile = mCustomHttpDiskCacheFile;
        newParam.mCustomWorkDiskCacheFile = mCustomWorkDiskCacheFile;
        newParam.mCustomHttpDiskCacheSize = mCustomHttpDiskCacheSize;
        newParam.mCustomWorkDiskCacheSize = mCustomWorkDiskCacheSize;
        newParam.scheme = scheme;

        newParam.inSampleSize = inSampleSize;
        newParam.inPreferredConfig = inPreferredConfig;
        newParam.checkMemCacheInMessage = checkMemCacheInMessage;
        newParam.inDensity = inDensity;
        newParam.inTargetDensity = inTargetDensity;
        // Writing the default into this object means every later copy of it shares the same
        // ThreadPoolInfo instance.
        if (threadPoolInfo == null) {
            threadPoolInfo = new ThreadPoolManager.ThreadPoolInfo(0);
        }
        newParam.threadPoolInfo = threadPoolInfo;
        newParam.progressListener =  progressListener;
        newParam.mimeType = mimeType;
        newParam.isNeedDecodeBitmap = isNeedDecodeBitmap;
        return newParam;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isNeedDecodeBitmap() {
        return isNeedDecodeBitmap;
    }

    public void setNeedDecodeBitmap(boolean isNeedDecodeBitmap) {
        this.isNeedDecodeBitmap = isNeedDecodeBitmap;
    }
}
