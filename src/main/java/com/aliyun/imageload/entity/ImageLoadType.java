/*
 * Four constants naming where a LoadResult's bitmap came from.
 */
package com.aliyun.imageload.entity;

/**
 * ImageLoader定制
 *
 */
public enum ImageLoadType {
        memory,
        network,
        disk,
        work_disk;
    }
