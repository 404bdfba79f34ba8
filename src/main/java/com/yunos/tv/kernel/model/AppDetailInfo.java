/*
 * Describes one app entry and opens it. When a package name is set, openApp first requires the
 * installed versionCode to lie within minVersion..maxVersion, inclusive at both ends. It then
 * tries url, then homeUrl, then launching the package directly, and stops at the first that works.
 * On success it records the package name in the caller's map.
 */
package com.yunos.tv.kernel.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.AppUtils;

import java.util.Map;

public class AppDetailInfo {

    private static final String TAG = "AppDetailInfo";

    public String appName = "";
    public String packageName = "";
    public int minVersion;
    /**
     * Inclusive upper bound that defaults to 0, so until it is set, an installed package whose
     * versionCode is above 0 fails the check in openApp.
     */
    public int maxVersion;
    public String action = "";
    public String url = "";
    public String homeUrl = "";

    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("appName:"+appName);
        sb.append(", packageName:"+packageName);
        sb.append(", minVersion:"+minVersion);
        sb.append(", maxVersion:"+maxVersion);
        sb.append(", url:"+url);
        sb.append(", action:"+action);
        sb.append(", homeUrl:"+homeUrl);
        return sb.toString();
    }

    public boolean openApp(Context context, Map<String, String> extraParam) {
        boolean result = false;
        if (context == null) {
            AppLog.d(TAG, "openApp: context is null");
            return result;
        }

        // With an empty package name the install and version check is skipped, and openApp goes
        // straight to the URIs.
        boolean hasPkgName = !TextUtils.isEmpty(packageName);
        if (hasPkgName) {
            PackageInfo packageInfo = null;
            try {
                PackageManager localPackageManager = context.getPackageManager();
                packageInfo = localPackageManager.getPackageInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: with minVersion 10 and maxVersion 20, an installed versionCode of 25, or a
            // lookup that threw and left packageInfo null, returns false before any URI is tried.
            if (packageInfo == null || packageInfo.versionCode < minVersion
                    || packageInfo.versionCode > maxVersion) {
                AppLog.d(TAG, "openApp: error packageInfo  = " + (packageInfo == null ? false : true)
                        + " versionCode = " + (packageInfo != null ? packageInfo.versionCode : 0));
                return result;
            }
        }

        try {
            AppUtils.openURI(context, url, action, false);
            result = true;
            AppLog.d(TAG, "openApp: success url = " + url + " action:" + action);
        } catch (Exception e) {
            AppLog.d(TAG, "openURI: error url = " + url + " exception:" + e.getLocalizedMessage());
            // Second attempt keeps the same action and swaps url for homeUrl.
            try {
                AppUtils.openURI(context, homeUrl, action, false);
                result = true;
                AppLog.d(TAG, "openApp: success homeUrl = " + homeUrl + " action:" + action);
            } catch (Exception e2) {
                AppLog.d(TAG, "openApp: error homeUrl = " + homeUrl + " action:" + action
                        + " exception:" + e2.getLocalizedMessage());
                // Last resort; its boolean becomes the result, and nothing here catches an
                // exception it throws.
                result = AppUtils.openAppByPackageName(context, packageName);
                AppLog.d(TAG, "openApp: direct packageName: " + packageName + " result:" + result);
            }
        }

        // The key is written only when some open succeeded and a package name exists; otherwise
        // extraParam is left untouched.
        if (result && extraParam != null && hasPkgName) {
            extraParam.put("after_apk_name", packageName);
        }
        return result;
    }
}
