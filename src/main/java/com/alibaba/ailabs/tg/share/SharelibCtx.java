package com.alibaba.ailabs.tg.share;

import android.content.Context;

/**
 * The application context of the shared library; callers set the Application before use.
 */
public class SharelibCtx {
    private static Context mCtx;

    public static void setCtx(Context ctx) {
        mCtx = ctx;
    }

    public static Context ctx() {
        return mCtx;
    }
}
