/*
 * Reads and writes user settings in one SharedPreferences store named asr_user_preference,
 * obtained through SharedPreferencesUtils on every call. Three check timestamps and the
 * system-info string are also cached in static fields after their first successful read, and their
 * update methods write the store and then the cache. Every other getter reads the store each time.
 * Language, TTS and TTS-id keys are per-account: the account is appended to the base key, and the
 * base key alone is used when the account is empty. Each method catches exceptions and falls back
 * to a default instead of throwing.
 */
package com.yunos.tv.cachemanager.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yunos.tv.alitvasr.preference.alibaba.SharedPreferencesUtils;
import com.yunos.tv.utils.AppLog;

public class UserSharedPreference {
	private static final String TAG = UserSharedPreference.class.getSimpleName();

    /**
     * These public names are plain keys in the same store; only KEY_Remind_Switch is read or
     * written here, as a boolean.
     */
    public static final String KEY_TtsConfig = "TtsConfig";

    public static final String KEY_GuideDoc = "guideDoc";

    public static final String KEY_Remind_Switch = "remind_switch";

    public static final String KEY_IS_KUBAO = "isKubao";

    public static final String KEY_SceneTips = "sceneTips";

    public static final String KEY_SupportApp = "SupportApp";

    private static final String ALI_YINGSHI_SYSTEM_INFO = "ali_yingshi_system_info";
	/**
	 * Prefix for per-app keys: appkey "abc" is stored under "ali_server_app_info_abc".
	 */
	private static final String ALI_SERVER_APP_INFO = "ali_server_app_info_";
    private static final String USER_PREFERENCE = "asr_user_preference";
    private static final String MKEY_SERVER_CHECK_TIME = "mkey_server_check_time";
    private static final String ASR_REMOTE_CHECK_TIME = "asr_remote_check_time";
    private static final String ASR_SERVER_CHECK_TIME = "asr_server_check_time";
    private static final String ASR_GUIDE_HAVE_SHOWN = "asr_guide_have_shown";
    private static final String ASR_LAUNCH_HAVE_SHOWN = "asr_launch_have_shown";
    private static final String ASR_LANGUAGE_SETTING = "asr_language_setting";
    private static final String ASR_TTS_SETTING = "asr_tts_setting";
    private static final String ASR_TTS_SETTING_ID = "asr_tts_setting_id";

    /**
     * -1 means "not yet loaded". A missing stored value reads as 0, so after the first successful
     * read the store is not read again. If the store is null or the read throws, the field stays
     * -1, -1 is returned and the next call retries.
     */
    private static long mkeyLastCheckTime = -1L;
    public static long getMkeyLastCheckTime(Context context) {
    	if (mkeyLastCheckTime < 0) {
    		try {
    			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
    			if(sharedPreferences != null){
    				mkeyLastCheckTime = sharedPreferences.getLong(MKEY_SERVER_CHECK_TIME, 0);
    			}
    		} catch(Exception e) {}
    	}

        return mkeyLastCheckTime;
    }

    public static void updateMkeyLastCheckTime(Context context, long currentTime) {
    	try {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			// The cache is assigned only after apply() returns, so any exception leaves the cached
			// time unchanged. Callers then see the old value until a later update succeeds.
			sharedPreferences.edit().putLong(MKEY_SERVER_CHECK_TIME, currentTime).apply();
			mkeyLastCheckTime = currentTime;
		} catch(Exception e) {}
    }

    /**
     * Same lazy-load rule as mkeyLastCheckTime: negative means not loaded, and a missing key loads
     * as 0.
     */
    private static long asrRemoteLastCheckTime = -1;
    public static long getRemoteLastCheckTime(Context context) {
    	if (asrRemoteLastCheckTime < 0) {
    		try {
    			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
    			if(sharedPreferences != null){
    				asrRemoteLastCheckTime = sharedPreferences.getLong(ASR_REMOTE_CHECK_TIME, 0);
    			}
    		} catch(Exception e) {}
    	}

        return asrRemoteLastCheckTime;
    }

    public static void updateRemoteLastCheckTime(Context context, long currentTime) {
    	try {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			sharedPreferences.edit().putLong(ASR_REMOTE_CHECK_TIME, currentTime).apply();
			// apply() writes to disk in the background, but the static cache makes the new time
			// visible to getRemoteLastCheckTime at once.
			asrRemoteLastCheckTime = currentTime;
		} catch(Exception e) {}
    }

    /**
     * Lazily loaded like the other check times; -1 is returned only while the store cannot be
     * read.
     */
    private static long asrServerLastCheckTime = -1;
    public static long getServerLastCheckTime(Context context) {
    	if (asrServerLastCheckTime < 0) {
    		try {
    			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
    			if(sharedPreferences != null){
    				asrServerLastCheckTime = sharedPreferences.getLong(ASR_SERVER_CHECK_TIME, 0);
    			}
    		} catch(Exception e) {}
    	}

        return asrServerLastCheckTime;
    }

    
    public static void updateServerLastCheckTime(Context context, long currentTime) {
    	try {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			sharedPreferences.edit().putLong(ASR_SERVER_CHECK_TIME, currentTime).apply();
			asrServerLastCheckTime = currentTime;
		} catch(Exception e) {}
    }

    /**
     * Because a missing key reads as "", the empty check means the store is read again on every
     * call until a non-empty value has been saved.
     */
    private static String aliYingshiSystemInfo = null;
    public static String getAliYingshiSystemInfo(Context context) {
    	if (TextUtils.isEmpty(aliYingshiSystemInfo)) {
    		try {
    			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
    			if(sharedPreferences != null){
    				aliYingshiSystemInfo = sharedPreferences.getString(ALI_YINGSHI_SYSTEM_INFO, "");
    			}
    		} catch(Exception e) {}
    	}

        return aliYingshiSystemInfo;
    }

	public static void updateAliYingshiSystemInfo(Context context, String info) {
		// Empty or null info is ignored, so this method can never clear the stored or cached
		// value.
		if (!TextUtils.isEmpty(info)) {
			try {
				SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
				sharedPreferences.edit().putString(ALI_YINGSHI_SYSTEM_INFO, info).apply();
				aliYingshiSystemInfo = info;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * This value is not cached; each call reads the store. A missing entry or an unreadable store
	 * gives "". A null appkey is concatenated as the text "null".
	 */
	public static String getYunosServerInfo(Context context, String appkey) {
		String serverInfo = "";

		try {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			if (sharedPreferences != null) {
				serverInfo = sharedPreferences.getString(ALI_SERVER_APP_INFO + appkey, "");
			}
		} catch (Exception e) {
		}

		return serverInfo;
	}

	public static void updateYunosServerInfo(Context context, String appkey, String info) {
		if (!TextUtils.isEmpty(appkey)) {
			try {
				SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
				if (sharedPreferences != null) {
					// An empty info removes the per-app entry, so a later getYunosServerInfo for
					// that appkey returns "".
					if (!TextUtils.isEmpty(info)) {
						sharedPreferences.edit().putString(ALI_SERVER_APP_INFO + appkey, info).apply();
					} else {
						sharedPreferences.edit().remove(ALI_SERVER_APP_INFO + appkey).apply();
					}
				}
			} catch (Exception e) {
			}
		}
	}

    public static boolean getGuideHaveShown(Context context) {
    	boolean isGuideHaveShown = false;
    	try {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			if(sharedPreferences != null){
				isGuideHaveShown =  sharedPreferences.getBoolean(ASR_GUIDE_HAVE_SHOWN, false);
			}
			// Logged after the read, so the log shows the value actually returned. If the store is
			// null it shows the default false.
			AppLog.d(TAG, "getGuideHaveShown:"+isGuideHaveShown);
		} catch(Exception e) {}
        return isGuideHaveShown;
    }

    public static void updateGuideHaveShown(Context context, boolean haveShown) {
    	try {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			if(sharedPreferences != null){
				sharedPreferences.edit().putBoolean(ASR_GUIDE_HAVE_SHOWN, haveShown).apply();
			}
		} catch(Exception e) {}
    }

    public static long getLaunchHaveShown(Context context) {
    	// -1 is returned both when nothing was ever stored and when the store is unavailable, so
    	// callers cannot tell these apart.
    	long launchHaveShown = -1;
    	try {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			if(sharedPreferences != null){
				launchHaveShown =  sharedPreferences.getLong(ASR_LAUNCH_HAVE_SHOWN, -1);
			}
		} catch(Exception e) {}
        return launchHaveShown;
    }

    public static void updateLaunchHaveShown(Context context, long launchHaveShown) {
    	try {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			if(sharedPreferences != null){
				sharedPreferences.edit().putLong(ASR_LAUNCH_HAVE_SHOWN, launchHaveShown).apply();
			}
		} catch(Exception e) {}
    }

    public static String getLanguageSetting(Context context, String account) {
    	String languageId = "";
    	try {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			if(sharedPreferences != null){
				// Defaults to "mandarin" when the key is missing. Account "u1" reads
				// "asr_language_settingu1". That key does not fall back to the account-less value,
				// so a new account starts at "mandarin" even if a global setting exists.
				languageId =  sharedPreferences.getString(TextUtils.isEmpty(account) ? ASR_LANGUAGE_SETTING : ASR_LANGUAGE_SETTING + account, "mandarin");
			}
		} catch(Exception e) {}
        return languageId;
    }

    public static void updateLanguageSetting(Context context, String account, String languageId) {
    	// An empty language id is dropped before the store is touched, so a stored language cannot
    	// be cleared here.
    	if(TextUtils.isEmpty(languageId)) return;
    	try {
    		
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			if(sharedPreferences != null){
				sharedPreferences.edit().putString(TextUtils.isEmpty(account) ? ASR_LANGUAGE_SETTING : ASR_LANGUAGE_SETTING+ account, languageId).apply();;
			}
		} catch(Exception e) {}
    }
    
    public static boolean getTTSSetting(Context context, String account) {
    	// This false is returned only when the store is null or throws. A missing key defaults to
    	// true on the next line.
    	boolean isSupportTTS = false;
    	try {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			if(sharedPreferences != null){
				isSupportTTS =  sharedPreferences.getBoolean(TextUtils.isEmpty(account) ? ASR_TTS_SETTING : ASR_TTS_SETTING + account, true);
			}
		} catch(Exception e) {}
        return isSupportTTS;
    }
    
    public static void updateTTSSetting(Context context, String account, boolean isSupportTTS) {
    	try {
    		
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			if(sharedPreferences != null){
				sharedPreferences.edit().putBoolean(TextUtils.isEmpty(account) ? ASR_TTS_SETTING : ASR_TTS_SETTING + account, isSupportTTS).apply();;
			}
		} catch(Exception e) {}
    }
    
    public static String getTTSSettingId(Context context, String account) {
    	// Null means no id is stored for this account or the store is unavailable.
    	String ttsSettingId = null;
    	try {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			if(sharedPreferences != null){
				ttsSettingId =  sharedPreferences.getString(TextUtils.isEmpty(account) ? ASR_TTS_SETTING_ID : ASR_TTS_SETTING_ID + account, null);
			}
		} catch(Exception e) {}
        return ttsSettingId;
    }
    
    public static void updateTTSSettingId(Context context, String account, String ttsSettingId) {
    	try {
    		
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
			if(sharedPreferences != null){
				// Passing a null ttsSettingId to SharedPreferences.Editor.putString removes the
				// key, so the next getTTSSettingId returns null.
				sharedPreferences.edit().putString(TextUtils.isEmpty(account) ? ASR_TTS_SETTING_ID : ASR_TTS_SETTING_ID + account, ttsSettingId).apply();;
			}
		} catch(Exception e) {}
    }

    /**
     * tipTitle is used directly as the key, with no prefix. Unlike the other writers, commit()
     * writes synchronously, so the value is on disk when this returns.
     */
    public static void updateValue(Context context, String tipTitle, String value) {
        try {
            SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString(tipTitle, value);
                edit.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns defalue when the key is missing. It returns null only when the store is null or the
     * read throws.
     */
    public static String getValue(Context context, String key, String defalue) {
        try {
            SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
            if (sharedPreferences != null) {
                return sharedPreferences.getString(key, defalue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean getRemindSwitch(Context context) {
        // True is the result both for a missing key and for an unavailable store, so reminders
        // stay on unless false was saved.
        boolean remind_switch = true;

        try {
            SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
            if (sharedPreferences != null) {
                remind_switch = sharedPreferences.getBoolean(KEY_Remind_Switch, true);
            }
        } catch (Throwable t) {

        }
        return remind_switch;
    }

    /**
     * Writes the same boolean key that getRemindSwitch reads and that callers can name as
     * KEY_Remind_Switch.
     */
    public static void updateRemindSwitch(Context context, boolean state){
        try {
            SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context, USER_PREFERENCE);
            if (sharedPreferences != null) {
                sharedPreferences.edit().putBoolean(KEY_Remind_Switch, state).apply();
            }
        } catch (Throwable tr){

        }
    }

}
