/*
 * Reports whether the video app package is installed and logs the result; unlike the TV adapter,
 * it sends no install broadcast when the package is missing.
 */
package com.alibaba.ailabs.genisdk.adapter;

import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;

public class VideoContentAdapter {
    private final String PACKAGE_NAME;
    private final String KEY;

    public VideoContentAdapter() {
        PACKAGE_NAME = "com.yunos.tv.yingshi.boutique";
        KEY = "packageName";
    }

    public boolean isPackageExist() {
        if(SystemInfo.idPackageExist(PACKAGE_NAME)) {
            LogUtils.i("Video TV is already exist:" + PACKAGE_NAME);
            return true;
        }
        LogUtils.i("Video TV not found:" + PACKAGE_NAME);
        return false;
    }
}
