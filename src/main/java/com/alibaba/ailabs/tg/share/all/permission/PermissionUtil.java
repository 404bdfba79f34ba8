/*
 * Checks runtime permissions against the shared application context, one at a time or as a list.
 */
package com.alibaba.ailabs.tg.share.all.permission;

import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.ailabs.tg.share.SharelibCtx;
import com.alibaba.ailabs.tg.share.all.utils.AssertEx;

import java.util.List;

public class PermissionUtil {
    public static boolean isGranted(String permission) {
        AssertEx.logic(permission != null);

        // Below API 23 permissions are granted at install time, so this returns true without
        // asking.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                SharelibCtx.ctx().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isGranted(List<String> permissions) {
        AssertEx.logic(permissions != null);

        // An empty list counts as granted, and the loop stops at the first permission that is not
        // granted.
        boolean bGranted = true;
        for (String iter : permissions) {
            if (! isGranted(iter)) {
                bGranted = false;
                break;
            }
        }

        return bGranted;
    }
}
