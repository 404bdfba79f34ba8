/*
 * Sends log calls to android.util.Log under one fixed tag, prefixing each message with the
 * caller's tag and the current thread id. Static flags gate each level. All flags start false, so
 * nothing is logged until setLogLevel is called: online mode enables only errors, while test mode
 * enables info, debug and error.
 */
package com.yunos.tv.utils;

import android.util.Log;

public class AppLog {
    private static final String LOG_HEAD = "AliTVASR";

    private static boolean ENABLE_INFO = false;

    private static boolean ENABLE_DEBUG = false;

    private static boolean ENABLE_ERROR = false;

    private static boolean IS_ONLINE = false;

    /**
     * info log
     *
     * @param intent
     *            log tag
     * @param msg
     *            log message
     */
    public static void i(String intent, String msg) {
        if (ENABLE_INFO) {
            // The resulting line reads AliTVASR(intent)->(thread id)->msg.
            Log.i(LOG_HEAD, LOG_HEAD + "(" + intent
            + ")->(" + Thread.currentThread().getId() + ")->" + msg);
        }
    }
    /**
     * error log
     *
     * @param intent
     *            log tag
     * @param msg
     *            log message
     */
    public static void e(String intent, String msg) {
        if (ENABLE_ERROR) {
            Log.e(LOG_HEAD, LOG_HEAD + "(" + intent
            + ")->(" + Thread.currentThread().getId() + ")->" + msg);
        }
    }

    /**
     * debug log
     */
    public static void d(String intent, String msg) {
        if (ENABLE_DEBUG) {
            Log.d(LOG_HEAD, LOG_HEAD + "(" + intent
                    + ")->(" + Thread.currentThread().getId() + ")->" + msg);
        }
    }

    public static void d(String intent, String msg, Throwable t) {
        if (ENABLE_DEBUG) {
            Log.d(LOG_HEAD, LOG_HEAD + "(" + intent
                    + ")->(" + Thread.currentThread().getId() + ")->" + msg, t);
        }
    }

    /**
     * set log level and log system info
     *
     * @param onLine
     *            true: system, false: test
     */
    public static void setLogLevel(boolean onLine) {
        // isOnline reports the last mode passed here, and is false until the first call.
        IS_ONLINE = onLine;

        if (onLine) {
            ENABLE_ERROR = true;
            ENABLE_DEBUG = false;
            ENABLE_INFO = false;
            return;
        }
        ENABLE_ERROR = true;
        ENABLE_DEBUG = true;
        ENABLE_INFO = true;
    }

    public static boolean isOnline() {
        return IS_ONLINE;
    }

    /**
     * Logs a long string in chunks of at most 1024 characters.
     *
     * @param intent
     *            log tag
     * @param str
     *            text to show
     */
    public static void show(String intent, String str) {
        // str must be non-null. The text goes through d, so it appears only while debug is
        // enabled, and is split into 1024-character chunks. For example, a 2500-character string
        // logs [0,1024), then [1024,2048), then [2048,2500); at that point 2500 <= 2048+1024, so
        // the loop breaks. Each chunk is trimmed, so whitespace at chunk edges is lost.
        str = str.trim();
        int index = 0;
        int maxLength = 1024;
        String sub = null;
        d(intent, "start ----------");
        if (str.length() > maxLength) {
            while (index < str.length()) {
                if (str.length() <= index + maxLength) {
                    sub = str.substring(index, str.length());
                    d(intent, sub.trim());
                    break;
                }
                sub = str.substring(index, index + maxLength);
                index += maxLength;
                d(intent, sub.trim());
            }
            d(intent, "end ----------");
            return;
        }
        d(intent, str.trim());
        d(intent, "end ----------");
    }
}
