package com.aliyun.imageload.decode;

import com.aliyun.imageload.ImageLoadParam;
import com.aliyun.imageload.download.BaseImageDownloader;
import com.aliyun.imageload.entity.ImageScheme;
import com.aliyun.imageload.entity.ViewScaleType;

/**
 * What ImageDecoder needs for one decode: the source (path, asset, URI or resource id by scheme),
 * how to open it, and the request's size and options.
 */
public class ImageDecodingInfo {
    private final String filePath;
    private final ViewScaleType viewScaleType;
    private final BaseImageDownloader downloader;
    private final ImageLoadParam param;
    private final ImageScheme scheme;

    public ImageDecodingInfo(String memCacheKey, String filePath, ViewScaleType viewScaleType,
            BaseImageDownloader downloader, ImageLoadParam param, ImageScheme scheme) {
        this.filePath = filePath;
        this.viewScaleType = viewScaleType;
        this.downloader = downloader;
        this.param = param;
        this.scheme = scheme;
    }

    public String getFilePath() {
        return filePath;
    }

    public ViewScaleType getViewScaleType() {
        return viewScaleType;
    }

    public BaseImageDownloader getDownloader() {
        return downloader;
    }

    public ImageLoadParam getParam() {
        return param;
    }

    public ImageScheme getScheme() {
        return scheme;
    }
}
