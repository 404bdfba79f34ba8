/*
 * Keeps an in-memory map from installed package name to app label. The map is filled once from
 * AppUtils.getInstalledAppListInfo and then kept current by the add and remove calls, so install
 * checks and label searches avoid querying PackageManager each time. Until load has completed the
 * map is empty, so isInstallFromCache returns false and label searches return null.
 */
package com.yunos.tv.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppInfoUtils {

    public static final String TAG = "AppUtils";

    /**
     * The whole map is replaced on load, and the add and remove methods edit it in place.
     */
    private static Map<String, String> gInstalledAppList = new HashMap<String, String>();
    /**
     * Set before loading starts, so later load calls are ignored. It is cleared again if the load
     * yields nothing, which allows a retry.
     */
    private static boolean gHasInit = false;


    /**
     * Load AppInfo async.
     * @param context
     */
    public static void load(final Context context) {
        if (!gHasInit && context != null) {
            gHasInit = true;
            // On the main thread the load is posted through MsgHandler rather than run inline; on
            // any other thread it runs directly.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                MsgHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        initInstalledAppList(context);
                    }
                });

            } else {
                initInstalledAppList(context);
            }
        }
    }

    private static void initInstalledAppList(Context context) {
        Map<String, String> list = AppUtils.getInstalledAppListInfo(context);
        // A null or empty result keeps the previous map and re-enables load.
        if (list == null || list.isEmpty()) {
            gHasInit = false;
        } else {
            gInstalledAppList = list;
        }
    }

    public static void addInstalledApp(Context context, String packageName) {
        if (context != null && packageName != null) {
            try {
                PackageManager pm = context.getPackageManager();
                // A package that is not installed throws here; the exception is only logged and
                // the cache is left unchanged.
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                String label = pm.getApplicationLabel(info).toString();
                addInstalledApp(packageName, label);
            } catch (Exception e) {
                AppLog.d(TAG,
                        "addInstalledApp: packageName:" + packageName
                                + ", error:" + e.getMessage());
            }
        }
    }

    public static boolean isInstallFromCache(String packageName) {
        if (gInstalledAppList != null && packageName != null) {
            return gInstalledAppList.containsKey(packageName);
        }
        return false;
    }

    public static void addInstalledApp(String packName, String labelName) {
        // Entries with an empty package name or an empty label are not stored.
        if (!TextUtils.isEmpty(packName) && !TextUtils.isEmpty(labelName)) {
            gInstalledAppList.put(packName, labelName);
        }
    }

    public static void removeInstalledApp(String packName) {
        if (packName != null) {
            gInstalledAppList.remove(packName);
        }
    }

    /**
     * get package name from cache app info array
     *
     * @param appName
     *            app name
     * @param isFullMatch
     *            true:search by equal, false: search by contains
     * @return app package name
     */
    public static String getPackageNameFromCachedLabel(String appName,
                                                       boolean isFullMatch) {
        if (null != appName && appName.length() > 0) {
            String key = "", val = "";
            // HashMap order is unspecified, so when several labels match, the package returned is
            // not fixed. Only the stored label goes through StrUtils.deleteSpecialChat; appName is
            // compared as given, case-insensitively for a full match and case-sensitively for
            // contains.
            Iterator<?> iter = gInstalledAppList.keySet().iterator();
            while (iter.hasNext()) {
                key = (String) iter.next();
                val = gInstalledAppList.get(key);
                if (!TextUtils.isEmpty(val)) {
                    val = StrUtils.deleteSpecialChat(val);
                    if (TextUtils.isEmpty(val)) {
                        continue;
                    }
                    if (isFullMatch && val.equalsIgnoreCase(appName)) {
                        return key;
                    } else if (!isFullMatch && val.contains(appName)) {
                        return key;
                    }
                }
            }
        }
        return null;
    }

}
