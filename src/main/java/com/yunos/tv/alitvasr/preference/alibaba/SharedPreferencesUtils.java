/*
 * Opens a named private preferences file through the given Context, answering null when the
 * Context is null.
 */
package com.yunos.tv.alitvasr.preference.alibaba;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's private preference files by name.
 */
public class SharedPreferencesUtils {

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        if (context == null) {
            return null;
        }
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
