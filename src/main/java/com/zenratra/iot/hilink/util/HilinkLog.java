/*
 * Sends debug and error messages to Android Log under one tag with a "-Hilink: " prefix.
 */
package com.zenratra.iot.hilink.util;

import android.util.Log;

public class HilinkLog {
    private static final String TAG = "ZenraTraSDK-IoT";

    public static void d(String log) {
        Log.d(TAG, "-Hilink: " + log);
    }

    public static void e(String log) {
        Log.e(TAG, "-Hilink: " + log);
    }
}
