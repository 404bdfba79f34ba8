/*
 * Static helpers for the self-update flow. They decide whether an offered version applies to this
 * device and is newer than the installed one, read the version out of a downloaded APK, extract an
 * APK from a zip, and trigger the install prompt. Installed-version lookups go through
 * getPackageInfo, which returns null instead of throwing, and both isNeedUpdate overloads treat
 * that null as needing an update. getApkVersion returns a version only when the archive's package
 * name equals the running app's own. Installing is handed to UpdateManager's dialog.
 */
package com.alibaba.ailabs.genisdk.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.StringUtil;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PackageInstaller {

    /**
     * bizType and bizGroup are filters: when non-empty, each must contain this device's configured
     * value as a substring. For example, bizType "a,b" matches device type "b". An empty filter
     * matches every device. After the filters pass, an unknown installed version name means an
     * update is needed, and a null offered versionName means it is not.
     */
    public static boolean isNeedUpdate(String versionName, String bizType, String bizGroup) {
        boolean ret;
        if (StringUtil.isNotEmpty(bizType) && !bizType.contains(Config.getInstance().getSystemConfig().getBizType())) {
            ret = false;
            LogUtils.i("Don't Need Update, due to BizType not match:" + Config.getInstance().getSystemConfig().getBizType());
        } else if (StringUtil.isNotEmpty(bizGroup) && !bizGroup.contains(Config.getInstance().getSystemConfig().getBizGroup())) {
            ret = false;
            LogUtils.i("Don't Need Update, due to BizGroup not match:" + Config.getInstance().getSystemConfig().getBizGroup());
        } else {
            PackageInfo packageInfo = PackageInstaller.getPackageInfo();
            if (packageInfo == null || packageInfo.versionName == null) {
                ret = true;
            } else {
                LogUtils.i("Current versionName:" + packageInfo.versionName + " and new VersionName:" + versionName);
                // An update is needed only when the installed version is strictly lower. For
                // example, installed "1.2" against offered "1.10" compares 2 < 10 and gives true,
                // while equal versions give false.
                ret = versionName != null && compareVersion(packageInfo.versionName, versionName) < 0;
            }
        }
        return ret;

    }

    /**
     * Compares dot-separated segments from left to right and pads the shorter version with "0", so
     * "1.2" equals "1.2.0". Callers only use the sign of the result.
     */
    private static int compareVersion(String v1, String v2) {
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i].trim() : "0";
            String y = i < b.length ? b[i].trim() : "0";
            int c;
            try {
                int p = Integer.parseInt(x);
                int q = Integer.parseInt(y);
                c = p < q ? -1 : (p == q ? 0 : 1);
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Version-code variant with no biz filtering. A missing package or a versionCode of 0 counts
     * as needing an update; otherwise, installed 5 against new 6 gives true and 6 against 6 gives
     * false.
     */
    public static boolean isNeedUpdate(int newVersionCode) {
        PackageInfo packageInfo = PackageInstaller.getPackageInfo();
        boolean ret;
        if(packageInfo == null || packageInfo.versionCode == 0){
            ret = true;
        } else {
            ret =packageInfo.versionCode < newVersionCode;
        }
        return ret;
    }

    public static void installUpdatePackage() {
        // Asks for the prompt only when it isn't already visible, so repeated checks don't request
        // it again.
        if (!UpdateManager.getInstance().isUpdateDialogShowing()) {
            UpdateManager.getInstance().showUpdateDialog();
        }
    }

    /**
     * Reads the running app's own PackageInfo with no extra flags. If the package manager can't
     * find it, it logs and returns null.
     */
    public static PackageInfo getPackageInfo() {
        PackageInfo ret = null;
        try {
            PackageManager pm = SystemInfo.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(SystemInfo.getContext().getPackageName(), 0);
            ret = pi;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("getPackageInfo failed, e->" + e, PackageInstaller.class);
        }
        return ret;
    }

    /**
     * 获取APK文件的版本信息
     *
     * @param apkPath
     * @return
     */
    public static String getApkVersion(String apkPath) throws Exception {
        String ret = null;
        PackageManager pm = SystemInfo.getContext().getPackageManager();
        // A plain filesystem path parses with no scheme and is then handled like a file URI.
        Uri packageURI = Uri.parse(apkPath);
        PackageInfo pkgInfo = null;
        if (apkPath != null && pm != null && packageURI != null) {
            File fileName = new File(packageURI.getPath());
            String archiveFilePath = fileName.getAbsolutePath();
            String scheme = packageURI.getScheme();
            // Only "file", "package" or no scheme are accepted; any other scheme leaves the result
            // null.
            if (scheme != null && !"file".equals(scheme) && !"package".equals(scheme)) {
                // 不支援的uri
                LogUtils.e("Unsupported scheme " + scheme);
            } else {
                // A "package:" URI names an installed package, so its info comes from the package
                // manager rather than from an archive.
                if ("package".equals(scheme)) {
                    try {
                        pkgInfo = pm.getPackageInfo(packageURI.getSchemeSpecificPart(),
                                PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES
                                        | PackageManager.GET_CONFIGURATIONS);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        LogUtils.e("getApkVersion->Exception:" + e.getMessage());
                    }
                } else if (fileName.exists()) {
                    // 获取apk文件安装信息
                    pkgInfo = pm.getPackageArchiveInfo(archiveFilePath,
                            PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES
                                    | PackageManager.GET_CONFIGURATIONS);
                } else {
                    LogUtils.w("Can not access file " + archiveFilePath);
                }

                if (pkgInfo == null) {
                    LogUtils.e("getApkVersion->pkgInfo is null,apkPath=" + apkPath
                            + ", archiveFilePath=" + archiveFilePath);
                } else if (!pkgInfo.packageName
                        .equals(SystemInfo.getContext().getPackageName())) {
                    LogUtils.e("getApkVersion->Wrong package name! " + pkgInfo.packageName);
                } else {
                    LogUtils.d("getApkVersion--<" + pkgInfo.versionName);
                    ret = pkgInfo.versionName;
                }
            }
        } else {
            LogUtils.e("getApkVersion-->" + "apkPath=" + apkPath
                    + ",pm=" + pm + ",apkPath" + packageURI);
        }
        return ret;
    }

    /**
     * Scans every entry of the zip and copies each entry whose name ends in "apk" to apkFilePath,
     * made readable by all. If several entries match, each one truncates and overwrites the last,
     * so the final match wins. Failures are printed and swallowed, so the caller must check the
     * resulting file itself, which UpdateManager does with an MD5 comparison.
     */
    public static void UnZipApk(String szZipFile, String apkFilePath) {
        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(szZipFile))) {
            ZipEntry zipEntry;
            String szName;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                LogUtils.d("szName=" + szName);
                if (szName.endsWith("apk")) {
                    File file = new File(apkFilePath);
                    file.createNewFile();
                    file.setReadable(true, false);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        int len = 0;
                        byte[] buffer = new byte[1024];
                        // Reading from the ZipInputStream stops at the end of the current entry,
                        // so only that entry's bytes are copied.
                        while ((len = inZip.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
