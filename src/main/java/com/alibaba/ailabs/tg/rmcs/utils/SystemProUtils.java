/*
 * Collects device and app identity values: a cached device ID, telephony and Wi-Fi identifiers,
 * build fields, package info, hidden system properties and Settings.System entries. Each getter
 * catches its own failures, prints the stack trace and returns a fallback instead of throwing.
 * getDeviceID chains the other identifier getters into one prefixed, cached string. getDeviceName
 * falls back from a settings entry to the manufacturer.
 */
package com.alibaba.ailabs.tg.rmcs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.lang.reflect.Method;

public class SystemProUtils {
    /**
     * Process-wide cache filled by the first getDeviceID call; once it is non-empty, later calls
     * return it without querying anything.
     */
    private static String mDeviceID;

    public static String getDeviceID(Context context) {
        if (!TextUtils.isEmpty(mDeviceID)) {
            return mDeviceID;
        }

        // The cloud UUID is tried first through reflection, so the code runs where that class is
        // absent. Any Throwable, including ClassNotFoundException, just leads to the fallbacks in
        // the finally block.
        boolean isSuccess = false;
        try {
            Class<?> mRemoteV = Class.forName("com.yunos.baseservice.clouduuid.CloudUUID");
            Method method = mRemoteV.getMethod("getCloudUUID");
            String result = (String) method.invoke(null);
            // A literal "false" reply, in any letter case, counts as no UUID.
            if (!"false".equalsIgnoreCase(result) && StrUtil.isValidStr(result)) {
                mDeviceID = result;
                isSuccess = true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Fallback order is IMEI, then SIM serial, then Wi-Fi MAC, each tagged with its
            // source; an IMEI of 123 becomes "IMEI_123".
            if (!isSuccess) {
                mDeviceID = getDeviceIMEI(context);
                if (StrUtil.isValidStr(mDeviceID)) {
                    mDeviceID = "IMEI_" + mDeviceID;
                } else {
                    mDeviceID = getDeviceSn(context);
                    if (StrUtil.isValidStr(mDeviceID)) {
                        mDeviceID = "SN_" + mDeviceID;
                    } else {
                        mDeviceID = getDeviceWifiMac(context);
                        if (StrUtil.isValidStr(mDeviceID)) {
                            mDeviceID = "WIFI_MAC_" + mDeviceID;
                        }
                    }
                }
            }
            // If every source fails, the fixed placeholder is cached, so later calls never retry
            // the lookups.
            if (!StrUtil.isValidStr(mDeviceID)) {
                mDeviceID = "unknow_tv_imei";
            }
        }
        return mDeviceID;
    }

    public static String getDeviceWifiMac(Context context) {
        String macAddress = null;
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            // Returns null when the service, connection info or MAC lookup throws.
            macAddress = wifiInfo.getMacAddress();
        } catch (Throwable ce) {
            ce.printStackTrace();
        }
        return macAddress;
    }

    public static String getDeviceSn(Context context) {
        String deviceSn = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Stays "" only when the lookup throws; a null from the telephony call is returned as
            // is.
            deviceSn = tm.getSimSerialNumber();
        } catch (Throwable ce) {
            ce.printStackTrace();
        }
        return deviceSn;
    }

    public static String getDeviceIMEI(Context context) {
        String IMEI = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same rules as getDeviceSn: "" on a thrown error, otherwise whatever the telephony
            // call returns.
            IMEI = tm.getDeviceId();
        } catch (Throwable ce) {
            ce.printStackTrace();
        }
        return IMEI;
    }

    private static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getAppVersionCode(Context context) {
        // 0 is returned when the package lookup fails.
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns the package name from PackageInfo, not a display label, or "" if the lookup fails.
     */
    public static String getAppName(Context context) {
        String packageName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return packageName;
    }

    public static String getSystemProperties(String property, String defaultValue) {
        String val = defaultValue;
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection; on
            // any exception the caller's defaultValue comes back unchanged.
            Class<?> mRemoteV = Class.forName("android.os.SystemProperties");
            Method method = mRemoteV.getMethod("get", String.class, String.class);
            val = (String) method.invoke(null, property, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * 获取设置的属性
     * @param context
     * @param key
     * @return
     */
    public static String getSettingProperty(Context context, String key) {
        String propertyName = null;

        // A null context or empty key returns null without touching the content resolver.
        if (context == null || TextUtils.isEmpty(key)) {
            return propertyName;
        }

        try {
            propertyName = Settings.System.getString(context.getContentResolver(), key);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return propertyName;
    }

    /**
     * 获取终端设备的名字
     * @param context
     * @return
     */
    public static String getDeviceName(Context context) {
        String deviceName = getSettingProperty(context, "device_name");
        // A missing or empty "device_name" setting falls back to Build.MANUFACTURER.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = getDeviceManufacturer();
        }
        return deviceName;
    }
}
