package com.aliyun.imageload.cache.disk;

import java.io.File;

/**
 * A disk cache of image files. get maps an (already hashed) name to its file in the cache dir
 * without creating it; put records a written file.
 */
public interface DiscCacheAware {

    File get(String key);

    void put(String key, File file);

    void clear();
}
