/*
 * Looks up an installed package's PackageInfo through the context's PackageManager, passing flags
 * 0, so no optional parts such as activities are requested.
 */
package com.alibaba.ailabs.tg.share.all.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PkgUtil {
    /**
     * Null when the package is not installed.
     */
    public static PackageInfo getPkgInfo(Context ctx, String pkg) {
        try {
            return ctx.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
