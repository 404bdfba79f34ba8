package com.aliyun.imageload.cache.disk.impl;

import com.aliyun.imageload.cache.disk.LimitedDiscCache;

import java.io.File;

/**
 * A disk cache limited by the total bytes of its files.
 */
public class TotalSizeLimitedDiscCache extends LimitedDiscCache {

    public TotalSizeLimitedDiscCache(File cacheDir, int maxCacheSize) {
        super(cacheDir, maxCacheSize);
    }

    @Override
    protected int getSize(File file) {
        return (int) file.length();
    }
}
