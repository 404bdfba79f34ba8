/*
 * Returns the app version code by handing the context to SystemProUtils.getAppVersionCode.
 */
package com.alibaba.ailabs.tg.sdk;

import android.content.Context;

import com.alibaba.ailabs.tg.rmcs.utils.SystemProUtils;

public class Utils {
    public static int getAppVersionCode(Context context) {
        return SystemProUtils.getAppVersionCode(context);
    }
}
