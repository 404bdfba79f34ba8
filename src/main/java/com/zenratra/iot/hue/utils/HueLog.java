/*
 * Writes debug and error messages to the Android log under one shared tag, each prefixed with
 * "-HUE: ".
 */
package com.zenratra.iot.hue.utils;

import android.util.Log;

public class HueLog {

    private static final String TAG = "ZenraTraSDK-IoT";

    public static void d(String log){
        Log.d(TAG, "-HUE: "+log);
    }

    public static void e(String log){
        Log.e(TAG, "-HUE: "+log);
    }
}
