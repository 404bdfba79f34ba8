/*
 * Five source kinds; BaseImageDownloader.getStream has one case each.
 */
package com.aliyun.imageload.entity;

public enum ImageScheme {
    HTTP,
    FILE,
    DRAWABLE,
    ASSETS,
    CONTENT;
}
