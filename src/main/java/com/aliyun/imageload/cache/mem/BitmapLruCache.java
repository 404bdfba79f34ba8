package com.aliyun.imageload.cache.mem;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The memory cache of decoded bitmaps; its size and the bitmaps' sizes are in kB.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return Math.max(1, bitmap.getByteCount() / 1024);
    }
}
