package com.yunos.tv.alitvasr.sdk;

/**
 * 资源调用类
 */
public final class R {

    public static final class string {
        public static int app_name = com.ailabs.tv.AsrSDK.R.string.app_name;

    }
}
