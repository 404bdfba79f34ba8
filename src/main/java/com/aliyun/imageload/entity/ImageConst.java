/*
 * Shared defaults for cache sizes, thread priority and memory factor.
 */
package com.aliyun.imageload.entity;

public class ImageConst {

    /**
     * 20 * 1024 * 1024 = 20971520 bytes, the same for both disk caches.
     */
    public static final int DEFAULT_HTTP_DISK_CACHE_SIZE = 20 * 1024 * 1024;
    public static final int DEFAULT_WORK_DISK_CACHE_SIZE = 20 * 1024 * 1024;

    public static final int DEFAULT_MEMORY_CAPACITY_FOR_DEVICES_OLDER_THAN_API_LEVEL_4 = 12;

    /**
     * Thread.NORM_PRIORITY is 5, so this is 4.
     */
    public static final int DEFAULT_THREAD_PRIORITY = Thread.NORM_PRIORITY - 1;
    public static final float DEFAULT_PERCENT_MEMCACHE_FACTOR = 0.25f;
}
