package com.alibaba.ailabs.lanconnector;

public final class R {
    public static final class string {
        public static int app_name = com.ailabs.tv.AsrSDK.R.string.app_name;
    }
}
