/*
 * Mutable holder of one load outcome: bitmap, source type, disk path.
 */
package com.aliyun.imageload.entity;

import android.graphics.Bitmap;

/**
 * 加载结果
 *
 */
public class LoadResult {
    public Bitmap bitmap;  //加载到的bmp
    public ImageLoadType imageLoadType; //加载来源
    public String filePath; //如果从磁盘中加载，则存储filePath

}
