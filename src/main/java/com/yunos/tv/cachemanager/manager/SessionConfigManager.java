/*
 * Loads an ASR configuration XML once per process and serves its values through static getters.
 * getInstance builds the single instance and runs parseConfigFile before publishing it. Every
 * static accessor goes through getInstance, so the first accessor call triggers the file read.
 * Parsing fills three maps: mServerInfo from ASRServerInfo attributes, mASRConfigs from ConfigInfo
 * name/schema pairs, and mPropertyInfo with one attribute map per section tag (AudioConfigInfo,
 * CommonConfigInfo, NlsConfig, LocationConfig). The getters turn these strings into ints or
 * booleans and fall back to fixed defaults when a value is missing, empty or not a number.
 */
package com.yunos.tv.cachemanager.manager;

import android.text.TextUtils;
import android.util.Xml;

import com.yunos.tv.utils.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class SessionConfigManager {
    private static final String TAG = "SessionConfigManager";
    /**
     * Set only after the instance has finished parsing; volatile lets other threads see the
     * complete instance once the reference is non-null.
     */
    private static volatile SessionConfigManager gSessionCofigManager = null;
    
    /**
     * Read first when it exists; otherwise parseConfigFile falls back to ETC_CONFIG_FILE.
     */
    private static final String SELF_CONFIG_FILE = "/data/data/com.yunos.tv.alitvasr/shared_prefs/alitv_asr_config.xml";
    
    private static final String ETC_CONFIG_FILE = "/system/etc/alitv_asr_config.xml";
    
    //server info keys
    public static final String KEY_SERVER_TYPE = "type";
    public static final String KEY_SERVER_IP = "ip";
    public static final String KEY_SERVER_PORT = "port";
    public static final String KEY_MTOP_SERVER_TYPE = "mtoptype";
    public static final String KEY_AUTOTEST_TYPE = "autotesttype";
    public static final String KEY_TEST_RUN_TYPE = "testruntype";
    public static final String KEY_LOG_TYPE = "logtype";
    public static final String KEY_UTDEBUG_TYPE = "utdebug";
    public static final String KEY_DUMP_FILE = "dumpfile";

    /**
     * Cache for getTestRunType; -1 means not yet computed, and any computed value is 0, 1 or 2.
     */
    private static int TESTRUN_TYPE = -1;
    
    //asr config keys
    public static final String KEY_KALAOK = "kalaok";
    public static final String KEY_APPSTORE = "appstore";
    public static final String KEY_SHOPPING = "shopping";
    public static final String KEY_MUSIC = "music";
    public static final String KEY_MOVIE = "movie";
    public static final String KEY_TV = "tv";
    public static final String KEY_MKEY="mkey";
    public static final String KEY_INPUT_BOOST_KEY = "inputboostkey";
    
    /**
     * Fallback key codes: getMkeyCode returns 141 and getMicKeyCode returns 142 when
     * CommonConfigInfo lacks a usable value.
     */
    public static final int HARDWARE_M_KEY_CODE = 141;
    public static final int HARDWARE_MIC_KEY_CODE = 142;
    public static final int HARDWARE_MIC_PHONE_KEY_CODE = 143;
    
    /**
     * Defaults returned by getNlsServerType and getMuteValue when NlsConfig is absent or its
     * attribute is empty or not numeric.
     */
    public static final int NLS_DEFAULT_SERVER_TYPE=0;
    public static final int NLS_DEFAULT_MUTE_VALUE=400;
    
    //config info tags
    public static final String TAG_AUDIO_CONFIG_INFO = "AudioConfigInfo";
    public static final String TAG_COMMON_CONFIG_INFO = "CommonConfigInfo";

    public static final String DEVICE_HAIER_4GEN = "haier_4gen";
    /**
     * While true, parseConfigFile keeps only ConfigInfo entries whose name is in mMainConfigList;
     * the shown code never assigns it after this line.
     */
    private boolean mOnlyOpenMainConfig = true;
    private final Map<String, String> mASRConfigs = new HashMap<String, String>();
    private final Map<String, String> mServerInfo = new HashMap<String, String>();
    /**
     * Maps a section tag name to that section's attributes; each section tag replaces its whole
     * entry, so a repeated tag keeps only its last occurrence.
     */
    private final Map<String, Map<String, String>> mPropertyInfo = new HashMap<String, Map<String, String>>();
    private final ArrayList<String> mMainConfigList = new ArrayList<String>(Arrays.asList(
            KEY_MOVIE, KEY_TV, KEY_MKEY, KEY_INPUT_BOOST_KEY));

    /**
     * Double-checked locking: parsing runs on a local before the volatile field is set, so a
     * thread that sees a non-null reference never sees half-filled maps, and the lock is taken
     * only until the first instance exists.
     */
    public static SessionConfigManager getInstance() {
        if (gSessionCofigManager == null) {
            synchronized (SessionConfigManager.class) {
                if (gSessionCofigManager == null) {
                    SessionConfigManager manager = new SessionConfigManager();
                    manager.parseConfigFile();
                    gSessionCofigManager = manager;
                }
            }
        }
        return gSessionCofigManager;
    }
    
    /**
     * Returns 0 when the logtype attribute is missing or not a number; parseInt of the stored
     * empty string or of a null lookup both throw NumberFormatException, which is swallowed.
     */
    public static int getLogType() {
        String logType = getServerInfo().get(SessionConfigManager.KEY_LOG_TYPE);
        int logValue = 0;
        try {
            logValue = Integer.parseInt(logType);
        } catch (NumberFormatException e) {
        }
        return logValue;
    }

    /**
     * Values outside 0..2 fall back to 0, so "2" yields 2 while "5" or "x" yield 0; the first call
     * fixes the result for the rest of the process, and later changes to the server map are not
     * seen.
     */
    public static int getTestRunType() {
        if (TESTRUN_TYPE == -1) {
            // Computed locally and stored once, so a bad value is cached as 0 instead of being
            // parsed again on every call.
            int runType = 0;
            String runTypeString = getServerInfo().get(SessionConfigManager.KEY_TEST_RUN_TYPE);
            if (!TextUtils.isEmpty(runTypeString)) {
                try {
                    runType = Integer.parseInt(runTypeString);
                    if (runType < 0 || runType > 2) {
                        runType = 0;
                    }
                } catch (NumberFormatException e) {
                    runType = 0;
                }
            }
            TESTRUN_TYPE = runType;
        }
        return TESTRUN_TYPE;
    }
    
    /**
     * True only for "true" or "1" in any letter case; an absent attribute is stored as an empty
     * string and gives false.
     */
    public static boolean isUTDEBUG() {
        String utDebugString = getServerInfo().get(SessionConfigManager.KEY_UTDEBUG_TYPE);
        return !TextUtils.isEmpty(utDebugString) && ("true".equalsIgnoreCase(utDebugString) || "1".equalsIgnoreCase(utDebugString));
    }

    /**
     * Same rule as isUTDEBUG, applied to the dumpfile attribute.
     */
    public static boolean isDUMPFILE() {
        String dumpString = getServerInfo().get(SessionConfigManager.KEY_DUMP_FILE);
        return !TextUtils.isEmpty(dumpString) && ("true".equalsIgnoreCase(dumpString) || "1".equalsIgnoreCase(dumpString));
    }

    /**
     * Returns the singleton's own map rather than a copy, so changes made by a caller are seen by
     * every later getter, including getLogType and isUTDEBUG.
     */
    public static Map<String, String> getServerInfo() {
        SessionConfigManager sessionCofigManager = getInstance();
        return sessionCofigManager.mServerInfo;
    }

    /**
     * Null when the file had no AudioConfigInfo tag; otherwise all five of its attributes are
     * present, as empty strings when missing.
     */
    public static Map<String, String> getAudioConfigInfo() {
        SessionConfigManager sessionCofigManager = getInstance();
        Map<String, String> audioConfigInfo = null;
        if (sessionCofigManager.mPropertyInfo != null) {
            audioConfigInfo = sessionCofigManager.mPropertyInfo.get(TAG_AUDIO_CONFIG_INFO);
        }
        return audioConfigInfo;
    }

    /**
     * Null for a null key, a missing section, or a key other than simkey, stream, change_level,
     * mute_enable and show_ui.
     */
    public static String getAudioConfigInfo(String key) {
        String value = null;
        if (key != null) {
            Map<String, String> audioConfigInfo = getAudioConfigInfo();
            if (audioConfigInfo != null) {
                value = audioConfigInfo.get(key);
            }
        }
        return value;
    }

    /**
     * While mOnlyOpenMainConfig is true only names in mMainConfigList can be found; the value is
     * the schema attribute and is null if the tag had none.
     */
    public static String getSchemaString(String key) {
        SessionConfigManager sessionCofigManager = getInstance();
        return sessionCofigManager.mASRConfigs.get(key);
    }

    /**
     * Falls back to 141 when CommonConfigInfo is absent, mkeyCode is empty, or Integer.valueOf
     * throws; for example "abc" gives 141 and "82" gives 82.
     */
    public static int getMkeyCode(){
        Map<String, String> commonInfo= getPropertyInfo(TAG_COMMON_CONFIG_INFO);
        String mKeyCode=null;
        if(null!=commonInfo){
            mKeyCode=commonInfo.get("mkeyCode");
            if(!TextUtils.isEmpty(mKeyCode)){
                try {
                    return Integer.valueOf(mKeyCode);
                } catch (Exception e) {
                }
            }
        }
        return HARDWARE_M_KEY_CODE;
    }

    /**
     * Same fallback rule as getMkeyCode, reading micKeyCode and defaulting to 142.
     */
    public static int getMicKeyCode(){
        Map<String, String> commonInfo= getPropertyInfo(TAG_COMMON_CONFIG_INFO);
        String micKeyCode=null;
        if(null!=commonInfo){
            micKeyCode=commonInfo.get("micKeyCode");
            if(!TextUtils.isEmpty(micKeyCode)){
                try {
                    return Integer.valueOf(micKeyCode);
                } catch (Exception e) {
                }
            }
        }
        return HARDWARE_MIC_KEY_CODE;
    }
    
    /**
     * Disabled only when fullSearchEnable equals "false" ignoring case; a missing attribute is
     * stored as "" and counts as enabled, as does a missing section.
     */
    public static boolean isFullSearchDisable(){
        Map<String, String> commonInfo= getPropertyInfo(TAG_COMMON_CONFIG_INFO);
        if(null == commonInfo){
            return false;
        }else{
            String enable=commonInfo.get("fullSearchEnable");
            return "false".equalsIgnoreCase(enable);
        }
    }

    /**
     * A parse failure prints its stack trace and keeps the default 0.
     */
    public static int getNlsServerType() {
        Map<String, String> nlsInfo = getPropertyInfo("NlsConfig");
        int value = NLS_DEFAULT_SERVER_TYPE;
        if (nlsInfo != null) {
            String tmp = nlsInfo.get("server_type");
            if (!TextUtils.isEmpty(tmp)) {
                try {
                    value = Integer.parseInt(tmp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Returns 400 unless NlsConfig holds a numeric mute_value; "abc" prints a stack trace and
     * still returns 400.
     */
    public static int getMuteValue() {
        Map<String, String> nlsInfo = getPropertyInfo("NlsConfig");
        int value = NLS_DEFAULT_MUTE_VALUE;
        if (nlsInfo != null) {
            String tmp = nlsInfo.get("mute_value");
            if (!TextUtils.isEmpty(tmp)) {
                try {
                    value = Integer.valueOf(tmp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Null when there was no LocationConfig tag, but an empty string when the tag existed without
     * a default attribute.
     */
    public static String getDefaultLocation() {
        String value = null;
        Map<String, String> locationInfo = getPropertyInfo("LocationConfig");
        if (locationInfo != null) {
            value = locationInfo.get("default");
        }
        return value;
    }

    /**
     * A null or empty tag returns null without calling getInstance, so it never triggers the file
     * parse.
     */
    public static Map<String, String> getPropertyInfo(String tag){
        Map<String, String> result=null;
        if(TextUtils.isEmpty(tag)){
            return result;
        }else{
            SessionConfigManager manager=getInstance();
            return manager.mPropertyInfo.get(tag);
        }
    }

    /**
     * Walks the pull parser event by event, acting only on start tags; tag names match ignoring
     * case and attributes are read with no namespace. Any exception ends parsing but keeps
     * whatever was already put into the maps, so an unreadable file leaves a partial configuration
     * rather than an error.
     */
    private void parseConfigFile() {
        FileInputStream fs = null;
        try {
            File configFile = new File(SELF_CONFIG_FILE);
            if(!configFile.exists()){
                configFile = new File(ETC_CONFIG_FILE);
            }
            // If neither file exists this throws FileNotFoundException, which the catch below
            // absorbs, leaving all maps empty.
            fs = new FileInputStream(configFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fs, "UTF-8");
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equalsIgnoreCase("ASRServerInfo")) {
                        // Every known server key is written, with "" for a missing attribute, so
                        // once this tag has been seen lookups on these keys return empty strings
                        // rather than null.
                        Map<String, String> serverInfo = mServerInfo;
                        String value=null;
                        value = parser.getAttributeValue(null, KEY_SERVER_IP);
                        value=(value==null)?"":value;
                        serverInfo.put(KEY_SERVER_IP, value);
                        
                        value = parser.getAttributeValue(null, KEY_SERVER_PORT);
                        value=(value==null)?"":value;
                        serverInfo.put(KEY_SERVER_PORT, value);
                        
                        value = parser.getAttributeValue(null, KEY_SERVER_TYPE);
                        value=(value==null)?"":value;
                        serverInfo.put(KEY_SERVER_TYPE, value);
                        
                        value = parser.getAttributeValue(null, KEY_MTOP_SERVER_TYPE);
                        value=(value==null)?"":value;
                        serverInfo.put(KEY_MTOP_SERVER_TYPE, value);
                        
                        value = parser.getAttributeValue(null, KEY_AUTOTEST_TYPE);
                        value=(value==null)?"":value;
                        serverInfo.put(KEY_AUTOTEST_TYPE, value);
                        
                        value = parser.getAttributeValue(null, KEY_TEST_RUN_TYPE);
                        value=(value==null)?"":value;
                        serverInfo.put(KEY_TEST_RUN_TYPE, value);
                        
                        value = parser.getAttributeValue(null, KEY_LOG_TYPE);
                        value=(value==null)?"":value;
                        serverInfo.put(KEY_LOG_TYPE, value);
                        
                        value = parser.getAttributeValue(null, KEY_UTDEBUG_TYPE);
                        value=(value==null)?"":value;
                        serverInfo.put(KEY_UTDEBUG_TYPE, value);
                        
                        value = parser.getAttributeValue(null, KEY_DUMP_FILE);
                        value=(value==null)?"":value;
                        serverInfo.put(KEY_DUMP_FILE,value);                        
                    } else if (tagName.equalsIgnoreCase("ConfigInfo")) {
                        String key = parser.getAttributeValue(null, "name");
                        String value = parser.getAttributeValue(null, "schema");
                        if ((key != null) && (key.length() > 0)) {
                            // With the main-config filter on, a name such as "music" is dropped
                            // while "movie" is kept.
                            if (mOnlyOpenMainConfig) {
                                if (mMainConfigList.contains(key)) {
                                    mASRConfigs.put(key, value);
                                } 
                            } else {
                                mASRConfigs.put(key, value);
                            }
                        }
                    } else if (tagName.equalsIgnoreCase(TAG_AUDIO_CONFIG_INFO)) {
                        // A fresh map per tag, so a later AudioConfigInfo replaces an earlier one
                        // instead of merging with it.
                        Map<String, String> audioConfigInfo = new HashMap<String, String>();
                        String value = null;
                        value = parser.getAttributeValue(null, "simkey");
                        value=(value==null)?"":value;
                        audioConfigInfo.put("simkey", value);
                        value = parser.getAttributeValue(null, "stream");
                        value=(value==null)?"":value;
                        audioConfigInfo.put("stream", value);
                        value = parser.getAttributeValue(null, "change_level");
                        value=(value==null)?"":value;
                        audioConfigInfo.put("change_level", value);
                        value = parser.getAttributeValue(null, "mute_enable");
                        value=(value==null)?"":value;
                        audioConfigInfo.put("mute_enable", value);
                        value = parser.getAttributeValue(null, "show_ui");
                        value=(value==null)?"":value;
                        audioConfigInfo.put("show_ui", value);
                        mPropertyInfo.put(TAG_AUDIO_CONFIG_INFO, audioConfigInfo);
                   } else if(tagName.equalsIgnoreCase(TAG_COMMON_CONFIG_INFO)){
                        Map<String, String> commonConfigInfo = new HashMap<String, String>();
                        String value = null;
                        value = parser.getAttributeValue(null, "fullSearchEnable");
                        value=(value==null)?"":value;
                        commonConfigInfo.put("fullSearchEnable", value);
                        
                        value = parser.getAttributeValue(null, "mkeyCode");
                        value=(value==null)?"":value;
                        commonConfigInfo.put("mkeyCode", value);
                        
                        value = parser.getAttributeValue(null, "micKeyCode");
                        value=(value==null)?"":value;
                        commonConfigInfo.put("micKeyCode", value);
                        
                        // Unlike the other attributes, device is not turned into "" and is stored
                        // as null when missing.
                        value = parser.getAttributeValue(null, "device");
                        commonConfigInfo.put("device", value);

                        mPropertyInfo.put(TAG_COMMON_CONFIG_INFO, commonConfigInfo);
                    } else if (tagName.equalsIgnoreCase("NlsConfig")) {
                        Map<String, String> nlsInfo = new HashMap<String, String>();
                        String value = null;
                        value = parser.getAttributeValue(null, "server_type");
                        value = (value == null) ? "" : value;
                        nlsInfo.put("server_type", value);

                        value = parser.getAttributeValue(null, "mute_value");
                        value = (value == null) ? "" : value;
                        nlsInfo.put("mute_value", value);

                        mPropertyInfo.put("NlsConfig", nlsInfo);
                    } else if (tagName.equalsIgnoreCase("LocationConfig")) {
                        Map<String, String> locInfo = new HashMap<String, String>();
                        String value = null;
                        value = parser.getAttributeValue(null, "default");
                        value = (value == null) ? "" : value;
                        locInfo.put("default", value);
                        mPropertyInfo.put("LocationConfig", locInfo);
                    }
                }
                // Advances to the next event; the loop ends at END_DOCUMENT.
                parser.next();
            }
            // The stream is closed here on success and in the catch on failure.
            if(fs!=null){
                fs.close();
            }
        } catch (Exception e) {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e1) {
                }
            }
        }               
        // The maps are dumped only when AppLog.isOnline() is false.
        if (!AppLog.isOnline()) {
            AppLog.d(TAG, "parseConfigFile: mServerInfo:" + mServerInfo.toString());
            AppLog.d(TAG, "parseConfigFile: mASRConfigs:" + mASRConfigs.toString());
            AppLog.d(TAG, "parseConfigFile: mPropertyInfo:" + mPropertyInfo.toString());
        }
    }

    public static Map<String,String> getCommonConfigInfo(){
        return getPropertyInfo(TAG_COMMON_CONFIG_INFO);
    }
    
    /**
     * Null when the section is absent or its device attribute was missing.
     */
    public static String getCommonConfigDevice(){
        Map<String, String> commonInfo= getCommonConfigInfo();
        if(null!=commonInfo){
            return commonInfo.get("device");
        }
        return null;
    }
}
