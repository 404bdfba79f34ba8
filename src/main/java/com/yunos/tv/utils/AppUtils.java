/*
 * Wraps PackageManager and ActivityManager lookups and intent launches behind static helpers that
 * return null, 0, -1, "" or false on failure instead of throwing; the exceptions are the two
 * openURI overloads, which rethrow. This app's own version code and name are cached in static
 * fields after the first successful lookup. getInstalledAppListInfo supplies the label map that
 * AppInfoUtils caches, and launchAppByName closes the loop by resolving a label through that cache
 * before launching through openAppByPackageName.
 */
package com.yunos.tv.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class has methods defined to get app info.
 */
public class AppUtils {

    /**
     * -1 means not yet looked up; a failed lookup leaves it at -1, so the next call queries again.
     */
    private static int versionCode = -1;

    /**
     * Stays null until a lookup succeeds; an empty value is also re-queried on the next call.
     */
    private static String versionName = null;

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // A null context or an empty package name returns null without a lookup. Any exception,
        // including an uninstalled package, also yields null.
        if (null != context && !TextUtils.isEmpty(packageName)) {
            PackageInfo pkInfo = null;
            try {
                PackageManager pkManager = context.getPackageManager();

                pkInfo = pkManager.getPackageInfo(packageName, 0);
                return pkInfo;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static boolean isAppSystem(PackageInfo pkInfo) {
        // True when the FLAG_SYSTEM bit is set in the application flags; a null PackageInfo counts
        // as not a system app.
        return pkInfo != null && (pkInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isAppSystem(Context context, String packageName) {
        PackageInfo pkInfo = getPackageInfo(context, packageName);
        // A package that is not installed yields false, the same as a non-system app.
        return pkInfo != null && (pkInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Return the package app label.
     */
    public static String getPackageLabel(Context context, String packageName) {
        if (null != context && !TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

                // Any exception, such as an uninstalled package, is printed and null is returned.
                return packageInfo.applicationInfo.loadLabel(pm).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Return this app's version code, cached after the first lookup.
     */
    public static int getAppVersionCode(Context context) {
        if (versionCode != -1) {
            return versionCode;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Return the package version code.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo pkInfo = getPackageInfo(context, packageName);
        // Returns 0 for a package that is not installed, unlike the -1 sentinel of the
        // one-argument overload.
        return pkInfo != null ? pkInfo.versionCode : 0;
    }

    /**
     * Return this app's version name, cached once it is non-empty.
     */
    public static String getAppVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return versionName;
    }

    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Any failure, including a null context, is caught and leaves the empty string as the
            // result.
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * get installed app information
     * 
     * @param context
     *            Context
     * @return app information, key:apk package name, value:app name
     */
    public static Map<String, String> getInstalledAppListInfo(Context context) {
        try {
            PackageManager mPackageManager = context.getPackageManager();
            // Any Throwable, even one from a single label, makes the whole call return null
            // instead of a partial map. Entries with an empty package name or label are omitted.
            List<ApplicationInfo> list = mPackageManager.getInstalledApplications(0);
            Map<String, String> allPackageNames = new HashMap<String, String>();
            for (ApplicationInfo info : list) {
                String label = mPackageManager.getApplicationLabel(info).toString();
                if (!TextUtils.isEmpty(info.packageName) && !TextUtils.isEmpty(label)) {
                    allPackageNames.put(info.packageName, label);
                }
            }
            return allPackageNames;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * open the package application home activity
     * 
     * @param context
     *            Context
     * @param packageName
     *            app package name
     * @param activityName
     *            app home activity name
     * @return true:success,open the package application, false:fail
     */
    public static boolean launchAppHomePage(Context context, String packageName, String activityName) {
        if (!TextUtils.isEmpty(packageName) && null != context) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // activityName is not checked. A start failure such as a missing activity is
                // printed and returns false.
                intent.setClassName(packageName, activityName);
                // NEW_TASK is required when starting an activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * uninstall the package
     * 
     * @param context
     *            Context
     * @param packageName
     *            app package name
     * @return true:success, false:fail
     */
    public static boolean uninstallApp(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName) && null != context) {
            try {
                // A package: URI with ACTION_DELETE asks the system uninstaller. True means only
                // that the request was started, not that the app was removed.
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static String getPackageNameFromLabel(Context context, String appName, boolean isFullMatch) {
        try {
            PackageManager pm = context.getPackageManager();
            // Queries PackageManager live on every call, unlike the cached AppInfoUtils search. A
            // full match is case-insensitive and contains is case-sensitive. Errors such as a null
            // context or null appName are caught and return null.
            List<PackageInfo> installList = pm.getInstalledPackages(0);
            for (PackageInfo pi : installList) {
                String val = pi.applicationInfo.loadLabel(pm).toString();
                if (!TextUtils.isEmpty(val)) {
                    val = StrUtils.deleteSpecialChat(val);
                    if (TextUtils.isEmpty(val)) {
                        continue;
                    }
                    if (isFullMatch && val.equalsIgnoreCase(appName)) {
                        return pi.packageName;
                    } else if (!isFullMatch && val.contains(appName)) {
                        return pi.packageName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * compare installed package version and aim version
     * 
     * @param context
     * @param pkgName
     *            package name
     * @param versionCode
     *            version code
     * @return >0,new, ==0 same, <0 old, -1: not install
     */
    public static int compareVersion(Context context, String pkgName, int versionCode) {
        if (null != context && null != pkgName && pkgName.length() > 0) {
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                if (null != pkgInfo) {
                    // For example, installed 120 against 100 gives 1, and 100 against 100 gives 0.
                    // An older install and a missing package both give -1, so callers cannot tell
                    // them apart.
                    if (pkgInfo.versionCode > versionCode) {
                        return 1;
                    } else if (pkgInfo.versionCode >= versionCode) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * compare two string version (like: 6.6.6)
     */
    public static int compareVersion(String version1, String version2) {
        // Both empty compare equal, and an empty version ranks below any non-empty one.
        if ((null == version1 || version1.length() <= 0) && (null == version2 || version2.length() <= 0)) {
            return 0;
        }

        if (null == version1 || version1.length() <= 0) {
            return -1;
        }

        if (null == version2 || version2.length() <= 0) {
            return 1;
        }

        // The dot is escaped because split takes a regex. Parts compare numerically: "6.6.10" vs
        // "6.6.9" gives 1, since 10 > 9. A non-numeric part throws NumberFormatException.
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");

        int minLen = Math.min(version1Array.length, version2Array.length);
        for (int i = 0; i < minLen; i++) {
            if (Integer.valueOf(version1Array[i]) > Integer.valueOf(version2Array[i])) {
                return 1;
            } else if (Integer.valueOf(version1Array[i]) < Integer.valueOf(version2Array[i])) {
                return -1;
            }
        }

        // When the shared parts are equal, the longer version is greater, so "1.2" vs "1.2.0"
        // gives -1.
        if (version1Array.length > version2Array.length) {
            return 1;
        } else if (version1Array.length < version2Array.length) {
            return -1;
        }

        return 0;
    }

    /**
     * get current process name/packageName
     * 
     * @param context
     *            Context
     * @return current process name/packageName
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the running process list against this process's pid; returns null if no entry
        // matches.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * get top package name
     * 
     * @param context
     *            Context
     * @return top package name
     */
    public static String getTopPackageName(Context context) {
        String currentPackageName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the top task and reports the package of its top activity, or "" when the
        // list is empty.
        List<ActivityManager.RunningTaskInfo> appTasks = manager.getRunningTasks(1);
        if (null != appTasks && appTasks.size() > 0) {
            currentPackageName = appTasks.get(0).topActivity.getPackageName();
        }
        return currentPackageName;
    }

    private static String addSearchIdToURI(String uri) {
        final String URI_TIMESTAMP = "timestamp";
        // The check is a plain substring test, so any occurrence of "timestamp" in the URI
        // suppresses the append. The value is milliseconds since boot, added through
        // StrUtils.addUri.
        if (!TextUtils.isEmpty(uri) && !uri.contains(URI_TIMESTAMP)) {
            return StrUtils.addUri(uri, URI_TIMESTAMP, String.valueOf(SystemClock.elapsedRealtime()));
        }
        return uri;
    }

    /**
     * open the aim uri
     * 
     * @param context
     *            Context
     * @param uriString
     *            the aim uri
     * @param action
     *            open action
     * @param focusInFirstTime
     *            remote control focus
     * @throw Exception
     */
    public static void openURI(Context context, String uriString, String action, boolean focusInFirstTime)
            throws Exception {
        if (null != uriString && uriString.length() > 0) {
            try {
                uriString = addSearchIdToURI(uriString);
                AppLog.d("AppUtils", "openURI: " + uriString + ", action:" + action);
                Uri uri = Uri.parse(uriString);
                Intent intent;
                // An empty action falls back to ACTION_VIEW.
                if (TextUtils.isEmpty(action)) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                } else {
                    intent = new Intent(action, uri);
                }
                // setFlags replaces any existing flags with NEW_TASK alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (focusInFirstTime) {
                    intent.putExtra("NoRemoteFocusInFirstTime", true);
                }
                context.startActivity(intent);
            } catch (Exception e) {
                // Parse and start failures reach the caller unchanged; an empty uriString throws a
                // plain Exception instead.
                throw e;
            }
        } else {
            throw new Exception("no urlString");
        }
    }

    /**
     * open the aim uri
     * 
     * @param context
     *            Context
     * @param uriString
     *            the aim uri
     * @param focusInFirstTime
     *            remote control focus
     * @throw Exception
     */
    public static void openURI(Context context, String uriString, boolean focusInFirstTime) throws Exception {
        try {
            if (null == uriString || uriString.length() <= 0) {
                // This NullPointerException is caught by the surrounding catch, so it is logged
                // like any other failure and then rethrown.
                throw new NullPointerException();
            }
            uriString = addSearchIdToURI(uriString);
            AppLog.d("AppUtils", "openURI: " + uriString);
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (focusInFirstTime) {
                intent.putExtra("NoRemoteFocusInFirstTime", true);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Logging happens only outside online mode, and AppLog.e still needs errors enabled,
            // so in practice it appears only after setLogLevel(false).
            if(!AppLog.isOnline()) {
                AppLog.e("AppUtils", " openURI error = " + e.getMessage() + " url = " + uriString);
            }
            throw e;
        }
    }

    /**
     * open app by package name
     * 
     * @param context
     *            Context
     * @param packageName
     *            app package name
     * @return true if the launch intent was started
     */
    public static boolean openAppByPackageName(Context context, String packageName) {
        boolean success = false;
        if (!TextUtils.isEmpty(packageName)) {
            Intent mainIntent = null;
            try {
                PackageManager packageManager = context.getPackageManager();
                // Returns null when the package has no launcher activity; that case is logged and
                // leaves the result false. A null context is caught the same way.
                mainIntent = packageManager.getLaunchIntentForPackage(packageName);
                if (mainIntent != null) {
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);
                    success = true;
                } else {
                    AppLog.e("AppUtils", "Cannot open app, package:" + packageName + " mainIntent is null");
                }
            } catch (Exception e) {
                AppLog.e("AppUtils", "Cannot open app, package:" + packageName + ", error:" + e.getMessage());
            }
        }
        return success;
    }

    /**
     * Launch an installed app found by its cached label
     * @param context: a valid context
     * @param appName: the label of the target app
     * @param matchedExactly: whether exact match is required
     * @param stats: receives the launched package and app name, may be null
     * @return whether the target app launched successfully.
     */
    public static boolean launchAppByName(Context context, String appName, boolean matchedExactly,
                                          Map<String,String> stats) {
        boolean ret = false;
        // Depends on AppInfoUtils having loaded its cache; before that, the lookup returns null
        // and the method returns false without trying PackageManager.
        String packageName = AppInfoUtils.getPackageNameFromCachedLabel(appName, matchedExactly);
        AppLog.d("AppUtils", "launchAppByName: appName=" + appName + ", packageName=" + packageName);
        if (!TextUtils.isEmpty(packageName) && openAppByPackageName(context, packageName)) {
            ret = true;
            // stats receives the package and the requested app name only when the launch started.
            if(stats != null) {
                stats.put("after_apk_name", packageName);
                stats.put("after_app_name", appName);
            }
        }
        return ret;
    }

}
