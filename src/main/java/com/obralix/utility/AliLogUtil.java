package com.obralix.utility;

import android.util.Log;

/**
 * Debug log of the widgets.
 */
public class AliLogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
