/*
 * Wraps android.util.Log under one tag and prefixes each message with the calling thread's name
 * and, when a class is given, that class's simple name. Debug output is switched by a system
 * property that is read once when the class loads. Info, warning and error output are always
 * written. The shorter overloads pass null for the class and the extra object or throwable.
 */
package com.alibaba.ailabs.genisdk.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "geniesdk";
    /**
     * Read once when the class is initialised, with "false" passed as the fallback, so a change to
     * the property takes effect only in a new process.
     */
    public static final String DEBUG_ON =
            SystemInfo.getSystemProperty("persist.sys.geniesdk.openlog", "false");

    public static void d(String msg, Class<?> clazz, Object objMsg) {
        // Only the exact lowercase string "true" enables debug output, and any other value drops
        // the message before it is built.
        if (DEBUG_ON.equals("true")) {
            StringBuilder message = new StringBuilder();
            message.append("[" + Thread.currentThread().getName() + "]:");

            if (clazz != null) {
                message.append("[");
                message.append(clazz.getSimpleName());
                message.append("]:");
            }

            message.append(msg);

            if (objMsg != null) {
                message.append(", obj is ");
                // objMsg is appended through its toString. For example, thread main, class Foo,
                // msg "x" and objMsg 5 give "[main]:[Foo]:x, obj is 5".
                message.append(objMsg);
            }

            Log.d(TAG, message.toString());
        }
    }

    public static void d(String msg, Class<?> clazz) {
        LogUtils.d(msg, clazz, null);
    }

    public static void d(String msg) {
        LogUtils.d(msg, null, null);
    }

    /**
     * Unlike d, this is not gated by DEBUG_ON. w and e below follow the same shape and differ only
     * in the Log level.
     */
    public static void i(String msg, Class<?> clazz, Throwable tr) {
        StringBuilder message = new StringBuilder();

        message.append("[" + Thread.currentThread().getName() + "]:");

        if (clazz != null) {
            message.append("[");
            message.append(clazz.getSimpleName());
            message.append("]:");
        }

        message.append(msg);

        // A null tr logs the message with no stack trace attached.
        Log.i(TAG, message.toString(), tr);
    }

    public static void i(String msg, Class<?> clazz) {
        LogUtils.i(msg, clazz, null);
    }

    public static void i(String msg) {
        LogUtils.i(msg, null, null);
    }

    public static void w(String msg, Class<?> clazz, Throwable tr) {
        StringBuilder message = new StringBuilder();

        message.append("[" + Thread.currentThread().getName() + "]:");

        if (clazz != null) {
            message.append("[");
            message.append(clazz.getSimpleName());
            message.append("]:");
        }

        message.append(msg);

        Log.w(TAG, message.toString(), tr);
    }

    public static void w(String msg, Class<?> clazz) {
        LogUtils.w(msg, clazz, null);
    }

    public static void w(String msg) {
        LogUtils.w(msg, null, null);
    }

    public static void e(String msg, Class<?> clazz, Throwable tr) {
        StringBuilder message = new StringBuilder();

        message.append("[" + Thread.currentThread().getName() + "]:");

        if (clazz != null) {
            message.append("[");
            message.append(clazz.getSimpleName());
            message.append("]:");
        }

        message.append(msg);

        Log.e(TAG, message.toString(), tr);
    }

    public static void e(String msg, Class<?> clazz) {
        LogUtils.e(msg, clazz, null);
    }

    public static void e(String msg) {
        LogUtils.e(msg, null, null);
    }
}
