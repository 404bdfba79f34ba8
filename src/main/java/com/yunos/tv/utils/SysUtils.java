package com.yunos.tv.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.ailabs.tg.rmcs.utils.SystemProUtils;

/**
 * Device facts: an id, the total memory and system properties.
 */
public class SysUtils {

    public static String getDeviceID(Context context) {
        return SystemProUtils.getDeviceID(context);
    }

    /** dp to pixels on this screen, rounded. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Total memory in bytes, 0 when unknown. */
    public static long getSumMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.totalMem;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Reads a system property through the hidden android.os.SystemProperties; "" when unset. */
    public static String getSystemProperties(String key) {
        return SystemProUtils.getSystemProperties(key, "");
    }
}
