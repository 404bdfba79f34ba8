/*
 * Builds JSONObject descriptions of the device, the locale, the foreground app and the installed
 * packages, each returned typed as Object. Every method catches its own exceptions and returns
 * whatever it had put so far. A failure therefore gives a partial or empty object, never an
 * exception.
 */
package com.yunos.tv.cachemanager.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.yunos.tv.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The device, locale, scene and installed-app descriptions sent to the phone/speaker client in
 * smart_system_info. Each result's toString is a JSON object.
 */
public class SystemProUtils {

    public static Object getLocalInfo(Context context) {
        JSONObject json = new JSONObject();
        Locale locale = context.getResources().getConfiguration().locale;
        try {
            json.put("language", locale.getLanguage());
            json.put("country", locale.getCountry());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static Object getSystemInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("manufacturer", Build.MANUFACTURER);
            // sdk is put as a number; the other fields are strings.
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("release", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The foreground app: {"packageName": pkg}, empty when unknown. */
    public static Object getSceneInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            String packageName = AppUtils.getTopPackageName(context);
            // An empty top package leaves the object empty rather than putting an empty name.
            if (!packageName.isEmpty()) {
                json.put("packageName", packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Always an empty object.
     */
    public static Object getSceneExtInfo() {
        return new JSONObject();
    }

    /** {package: versionCode} of every installed package. */
    public static Object getInstalledApp() {
        JSONObject json = new JSONObject();
        // Uses the application context, so unlike the others this method takes no Context.
        Context context = MainApplication.getApplication();
        try {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                // versionCode is stored as a string, e.g. {"com.example.app": "42"}; a failure
                // part way keeps the packages already put.
                json.put(info.packageName, String.valueOf(info.versionCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
