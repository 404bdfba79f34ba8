package com.alibaba.ailabs.tg.share.all.utils;

import junit.framework.Assert;

/**
 * A failed check is always logged with the caller and stack trace. It throws AssertionFailedError
 * only while mAllowCrash is true; otherwise execution continues past the failed check.
 */
public class AssertEx {
    //----------------------------------------------------------------------------------------------
    private String tag() { return LogEx.tag(this); }

    //----------------------------------------------------------------------------------------------
    public static void setAllowCrash(boolean bAllow) { mAllowCrash = bAllow; }

    //----------------------------------------------------------------------------------------------
    //NOTE: Define assert APIs as static functions for easy to print caller class info.
    //      Since if use tag(), it will be always print info of this CLASS,
    //      but not caller class.
    public static void logic(String msg, boolean bVal) {
        if (! bVal) {
            logic_fail(msg);
        }
    }

    @SuppressWarnings("unused")
    public static void logic(boolean bVal) {
        if (! bVal) {
            logic_fail(EMPTY_ASSERT_MESSAGE);
        }
    }

    public static void warn(String msg, boolean bVal) {
        if (! bVal) {
            warn_fail(msg);
        }
    }

    @SuppressWarnings("unused")
    public static void warn(boolean bVal) {
        if (! bVal) {
            warn_fail(EMPTY_ASSERT_MESSAGE);
        }
    }

    private static void logic_fail(String msg) {
        // The caller depth passed to getCaller depends on the call chain, so keep this called
        // directly from the public logic methods.
        String failMsg = "LOGIC ASSERT FAILED in " + LogEx.getCaller(1) +
                        ", msg: " + msg;
        if (mAllowCrash) {
            failMsg += "(will crash)";
        } else {
            failMsg += "(will NOT crash)";
        }
        LogEx.e("", failMsg);
        LogEx.printStackTrace(failMsg);

        if (mAllowCrash) {
            Assert.fail(failMsg);
        }
    }

    private static void warn_fail(String msg) {
        String failMsg = "WARN ASSERT FAILED in " + LogEx.getCaller(1) +
                         ", msg: " + msg;
        // The message is repeated ten times. warn never throws, whatever mAllowCrash is.
        for (int i = 0; i < 10; ++i) {
            LogEx.w("", failMsg);
        }
        LogEx.printStackTrace(failMsg);
    }

    //----------------------------------------------------------------------------------------------
    //Note: below are util functions.
    public static void checkEmptyArr(Object[] arr, String msg) {
        // arr must not be null. An empty array passes silently; otherwise every leftover item is
        // logged and a logic assertion fails.
        String remain = "";
        if (arr.length > 0) {
            for (Object iter : arr) {
                LogEx.e("", "remain item: " + iter);
                remain += (iter + ";");
            }
            AssertEx.logic(msg + " should be empty, remain: " + remain, false);
        }
    }

    //----------------------------------------------------------------------------------------------
    private static final String EMPTY_ASSERT_MESSAGE = "[empty]";

    //NOTE: junit assert will crash the app when an assert fails,
    //      thus we allow to reset this to OFF.
    private static boolean mAllowCrash = true;
}
