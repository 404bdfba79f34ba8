/*
 * Keeps the application context in a static field; getApplication returns null until
 * setApplication runs.
 */
package com.yunos.tv.cachemanager.utils;

import android.content.Context;

public class MainApplication {
    private static Context appContext;

    public static Context getApplication() {
        return appContext;
    }

    public static void setApplication(Context context) {
        appContext = context.getApplicationContext();
    }

}
