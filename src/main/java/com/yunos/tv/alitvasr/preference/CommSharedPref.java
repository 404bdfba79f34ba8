/*
 * Stores per-app sets of strings in the "asr_comm_preference" preferences, each under a key made
 * of a fixed prefix plus the app id. Writing, reading, listing and bulk deletion all build or
 * strip keys with that same prefix, so an id passed with or without the prefix reaches the same
 * entry. All four methods catch every exception: the write and read fail quietly, while listing
 * and deletion log the error.
 */
package com.yunos.tv.alitvasr.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.yunos.tv.alitvasr.preference.alibaba.SharedPreferencesUtils;

import java.util.HashSet;
import java.util.Set;

public class CommSharedPref {

    private static final String USER_PREFERENCE = "asr_comm_preference";
    private static final String ALI_HOMESHELL_INFO = "ali_homeshell_info_";

    public static void updateAliHomeShellInfo(Context context, String appId, Set<String> asrs) {
        try {
            if (TextUtils.isEmpty(appId)) return;
            SharedPreferences s = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
            if (null == s) {
                return;
            }
            // Example: appId "tv" becomes key "ali_homeshell_info_tv", and an appId already given
            // as "ali_homeshell_info_tv" is used unchanged, so the prefix is never doubled.
            String key = appId.startsWith(ALI_HOMESHELL_INFO) ? appId : ALI_HOMESHELL_INFO + appId;
            s.edit().putStringSet(key, asrs).apply();
        } catch (Exception e) {
        }
    }

    public static Set<String> getAliHomeShellInfo(Context context, String appId) {
        try {
            // A null or empty id returns null, the same result as a missing entry or unavailable
            // preferences.
            if (TextUtils.isEmpty(appId)) return null;
            SharedPreferences s = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
            if (null != s) {
                String key = appId.startsWith(ALI_HOMESHELL_INFO) ? appId : ALI_HOMESHELL_INFO + appId;
                return s.getStringSet(key, null);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static Set<String> getAliHomeShellInfoKey(Context context) {
        Set<String> keys = new HashSet<String>();
        try {
            SharedPreferences s = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
            // If the preferences object is null, the resulting exception is caught and the method
            // returns an empty set.
            for (String key : s.getAll().keySet()) {
                if (key.startsWith(ALI_HOMESHELL_INFO)) {
                    // The prefix is stripped so that the returned ids can be passed back to the
                    // other methods; "ali_homeshell_info_tv" yields "tv".
                    keys.add(key.substring(ALI_HOMESHELL_INFO.length()));
                }
            }
        } catch (Exception e) {
            LogEx.e("UserSharedPreference", "deleteAllAliHomeShellInfos error:" + e.getMessage());
        }
        return keys;
    }

    public static void deleteAllAliHomeShellInfos(Context context) {
        try {
            SharedPreferences s = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
            for (String key : s.getAll().keySet()) {
                // Only prefixed keys are removed, and each one with its own edit and apply; other
                // entries in the same file stay untouched.
                if (key.startsWith(ALI_HOMESHELL_INFO)) {
                    s.edit().remove(key).apply();
                }
            }
        } catch (Exception e) {
            LogEx.e("UserSharedPreference", "deleteAllAliHomeShellInfos error:" + e.getMessage());
        }
    }
}
