package com.alibaba.ailabs.utils;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the maker's shared-library ContextProvider: hands out the context of the running
 * Application.
 */
public class ContextProvider {

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication().getApplicationContext();
    }
}
