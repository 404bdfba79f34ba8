package com.alibaba.ailabs.tg.share.all.utils;

import android.util.Log;

/**
 * Log helpers of the shared library, a plain wrapper around android.util.Log.
 */
public class LogEx {
    /**
     * The class name without its package, e.g. "IdcClient" or "IdcClient$1".
     */
    public static String tag(Object obj) {
        String name = (obj != null) ? obj.getClass().getName() : "null";
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static void e(String tag, String msg) { Log.e(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void v(String tag, String msg) { Log.v(tag, msg); }

    /**
     * "Class.method:line" of a caller: depth 0 is the caller of the method that calls getCaller,
     * depth 1 the one above it.
     */
    public static String getCaller(int depth) {
        StackTraceElement[] st = new Throwable().getStackTrace();
        int idx = 2 + depth;
        if (idx >= st.length) {
            return "unknown";
        }
        return st[idx].getClassName() + "." + st[idx].getMethodName() + ":" + st[idx].getLineNumber();
    }

    public static void printStackTrace(String msg) {
        Log.e("", msg, new Throwable(msg));
    }
}
