/*
 * Most helpers read the static context stored by setContext, so setContext has to run first.
 * Without it, getWifiInfo and isNetworkAvailable throw NullPointerException. Property calls go
 * straight to SystemProperties, and daemon calls go to DaemonExecutorImpl once it reports it can
 * execute. The WiFi and ethernet helpers return "" when the WiFi manager, connection info or eth0
 * address is missing.
 */
package com.alibaba.ailabs.genisdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;

import com.yunos.tv.remoteassistant.daemon.DaemonExecutorImpl;
import com.yunos.tv.utils.AppUtils;

import java.net.NetworkInterface;

/**
 * Process-wide access to the application context, system properties, the device daemon and the
 * network, package and device facts the agent reports.
 */
public class SystemInfo {
    /**
     * Read by every context-based helper here and by ActivityUtils.
     */
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getSystemProperty(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public static void setProperty(String key, String value) {
        SystemProperties.set(key, value);
    }

    /**
     * Runs a command of the device daemon (setuuid, startras, stopras); skipped while the daemon is
     * not connected.
     */
    public static Object executeCmd(String cmd, String... args) {
        // A skipped command returns null, and so may a command the daemon ran. A null result alone
        // does not tell the two cases apart.
        if (!DaemonExecutorImpl.getInstance().canExecuteCommand()) {
            LogUtils.w("daemon not connected, skip command " + cmd, SystemInfo.class);
            return null;
        }
        // The cast passes args as the Object... array itself, not as one element of a new array.
        return DaemonExecutorImpl.getInstance().execute(cmd, (Object[]) args);
    }

    public static String getVendor() {
        return Build.MANUFACTURER;
    }

    public static String getWifiMac() {
        WifiInfo info = getWifiInfo();
        return info == null ? "" : info.getMacAddress();
    }

    public static String getSSID() {
        WifiInfo info = getWifiInfo();
        return info == null ? "" : info.getSSID();
    }

    private static WifiInfo getWifiInfo() {
        // getApplicationContext is used so the WifiManager comes from the application context,
        // whichever context was stored.
        WifiManager wifi = (WifiManager) sContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    public static String getEthernetMac() {
        try {
            NetworkInterface eth = NetworkInterface.getByName("eth0");
            // No eth0 interface, or one without a hardware address, falls through to return "".
            byte[] mac = eth == null ? null : eth.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two lowercase hex digits, joined with colons. For example,
                    // bytes 0x00 0x1a 0x2b give "00:1a:2b". A negative byte such as (byte) 0xAB
                    // still prints "ab", because %x formats a Byte as unsigned.
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtils.e("getEthernetMac failed, e=" + e, SystemInfo.class);
        }
        return "";
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        // Requires a connected network; one that is still connecting counts as unavailable.
        NetworkInfo info = getActiveNetworkInfo(sContext);
        return info != null && info.isConnected();
    }

    /**
     * True once the user has accepted the service protocol; until then a wake-up opens the start
     * page instead of recording.
     */
    public static boolean isProtocolSigned() {
        // Only the exact string "true" counts. A missing property reads as "false", and values
        // such as "TRUE" or "1" also mean not signed.
        return "true".equals(getSystemProperty("persist.sys.geniesdk.protocol", "false"));
    }

    public static String getAppVersionName() {
        return AppUtils.getAppVersionName(sContext);
    }

    /**
     * Asks AppUtils, with the stored context, whether packageName is installed.
     */
    public static boolean idPackageExist(String packageName) {
        return AppUtils.isAppInstalled(sContext, packageName);
    }
}
