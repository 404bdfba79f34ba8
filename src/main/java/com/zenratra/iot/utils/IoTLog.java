/*
 * Writes debug and error messages to the Android log under one shared tag, each prefixed with
 * "-CORE: ".
 */
package com.zenratra.iot.utils;

import android.util.Log;

public class IoTLog {

    private static final String TAG = "ZenraTraSDK-IoT";

    public static void d(String log){
        Log.d(TAG, "-CORE: "+log);
    }

    public static void e(String log){
        Log.e(TAG, "-CORE: "+log);
    }
}
