/*
 * Reads the SSID and BSSID of the current Wi-Fi connection, swapping in a caller-given fallback
 * whenever the lookup fails. It can also open the system Wi-Fi settings screen and report whether
 * the active network is connected and available. A single WifiManager is fetched through the
 * shared library context when the class loads, and all Wi-Fi lookups share it. Failures are logged
 * and never propagated to the caller.
 */
package com.alibaba.ailabs.tg.share.all.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.alibaba.ailabs.tg.share.SharelibCtx;

public class WifiUtil {
	/**
	 * Resolved once at class initialisation through the application context, so every later call
	 * reuses this manager.
	 */
	private static final WifiManager mWifiMgr = (WifiManager) SharelibCtx.ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

	public static String getSSID() {
		// Uses a fixed placeholder as the fallback, so callers always receive a non-null string.
		return getSSID("NO_WIFI_SSID");
	}

	public static String getSSID(String failover) {
		String ssid = null;
		try {
			WifiInfo wiinfo = mWifiMgr.getConnectionInfo();
			if (wiinfo == null) {
				LogEx.w("", "null wifi connection info");
				/* go on, read ssid null" */
			} else {
				ssid = wiinfo.getSSID();
				if (!StrUtil.isValidStr(ssid)) {
					/* wifi off? */
				}
			}
		} catch (Exception ex) {
			LogEx.e("", "get ssid exception: " + ex);
		}

		// Three failure routes end here: null connection info, an SSID that StrUtil.isValidStr
		// rejects, or an exception during the lookup. The fallback is returned as given, so a null
		// fallback yields null.
		if (!StrUtil.isValidStr(ssid)) {
			ssid = failover;
			LogEx.e("", "failed to get wifi ssid");
		}

		return ssid;
	}

	public static String getBSSID() {
		return getBSSID("NO_WIFI_BSSID");
	}

	public static String getBSSID(String failover) {
		String bssid = null;
		try {
			WifiInfo wiInfo = mWifiMgr.getConnectionInfo();
			if (wiInfo == null) {
				LogEx.w("", "null wifi connection info");
				/* go on, read bssid null" */
			} else {
				bssid = wiInfo.getBSSID();
				if (!StrUtil.isValidStr(bssid)) {
					/* wifi off? */
				}
			}
		} catch (Exception ex) {
			LogEx.e("", "get bssid exception: " + ex);
		}

		// Same fallback rule as getSSID: null info, a rejected BSSID or an exception all return
		// the failover value unchecked.
		if (!StrUtil.isValidStr(bssid)) {
			bssid = failover;
			LogEx.e("", "failed to get wifi bssid");
		}
		return bssid;
	}

	public static void openWifiSettingsActivity(Activity caller) {
		try {
			// Any exception, such as no activity handling the settings intent, is logged here
			// instead of reaching the caller.
			caller.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

		} catch (Exception ex) {
			LogEx.e("", "open wifi setting failed: " + ex.toString());
		}
	}

	/**
	 * 检测网络是否可用
	 * 
	 * @return
	 *         当前网络已连接且可用时为true，否则为false
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isNetWorkAvailable = false;
		// A null context, or no active network, leaves the result false. It becomes true only when
		// the active network reports both connected and available.
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo != null) {
				if (!networkinfo.isConnected()
						|| !networkinfo.isAvailable()) {
				} else {
					isNetWorkAvailable = true;
				}
			}
		}
		return isNetWorkAvailable;
	}
}
