/*
 * Holds the shared string vocabulary of the voice kernel as public static final fields: domain,
 * action and intent names, field keys, keys and values for device-link packages, and tracking
 * names. The one piece of logic is getInputDevice. It asks SessionID for the input code inside a
 * session id and maps that code to one of the CALL_DEVICE_* names. Each String field set from a
 * literal is a compile-time constant, so javac copies its text into every class that reads it.
 * After changing a value, recompile all callers, or they keep the old text. Many fields share the
 * same text, so an equals check cannot tell which constant a value came from.
 */
package com.yunos.tv.kernel;

import com.yunos.tv.kernel.session.SessionID;

/**
 * Final and stateless: every field and the one method are static, so nothing here depends on an
 * instance or on call order.
 */
public final class Consts {
    /**
     * Domain texts are matched with exact, case-sensitive text, so each must be written exactly as
     * shown; most are lower case with underscores.
     */
    public final static String DOMAIN_TV_COMMAND = "tv_command";
    /**
     * Same text as VALUE_TYPE_UNKNOWN_SHOW, but not as VALUE_TYPE_UNKOWN_SHOW, whose "unkown" is a
     * different string; a check for one never matches the other.
     */
    public final static String DOMAIN_UNKNOWN = "unknown";
    public final static String DOMAIN_POEM = "poem";
    /**
     * "kala_ok" here is not the same string as VALUE_TYPE_KALAOK_SHOW, which is "kalaok" without
     * the underscore.
     */
    public final static String DOMAIN_KALAOK = "kala_ok";
    public final static String DOMAIN_CHARACTER = "character";
    /**
     * Same text as VALUE_TYPE_MUSIC_SHOW, so a "music" value passes an equals check against either
     * field.
     */
    public final static String DOMAIN_MUSIC = "music";
    public final static String DOMAIN_VIDEO = "video";
    /**
     * Upper case unlike its neighbours: a value of "tv_live" would not equal this field, because
     * String.equals is case-sensitive.
     */
    public final static String DOMAIN_TV_LIVE = "TV_LIVE";
    /**
     * KEY_SETTING_TYPE is this text with "_type" appended, but it is its own literal, so editing
     * one does not update the other.
     */
    public final static String DOMAIN_SETTING = "alitv_setting";
    public final static String DOMAIN_MEANINGLESS = "meaningless";
    /**
     * DOMAIN_APP shares the text "app" with KEY_APP and TVASR_CLASS_APP.
     */
    public final static String DOMAIN_APP = "app";
    /**
     * "telephone" here, DOMAIN_PHONE "PHONE" and VALUE_TYPE_PHONECALL_SHOW "phone_call" are three
     * distinct strings, so no one of them matches the others.
     */
    public final static String DOMAIN_PHONECALL = "telephone";
    public final static String DOMAIN_CHAT = "chat";
    public final static String DOMAIN_AI_OTHERS = "ai_others";
    public final static String DOMAIN_TAOBAO = "taobao";
    public final static String DOMAIN_CALCULATION = "calculation";
    public final static String DOMAIN_DATETIME = "datetime";
    public final static String DOMAIN_WHYS = "whys";
    /**
     * Same text as TVASR_SEARCH_WEATHER.
     */
    public final static String DOMAIN_WEATHER = "weather";
    public final static String DOMAIN_FLIGHT_TICKET = "flight_ticket";
    public final static String DOMAIN_PHONE = "PHONE";
    /**
     * Same text as KEY_TV_CHANNEL, while KEY_TVCHANNEL holds the different text "station".
     */
    public final static String DOMAIN_CHANNEL = "tv_channel";
    public final static String DOMAIN_ITEM = "item";
    public final static String DOMAIN_GENERAL_COMMAND = "general_command";

    /**
     * Action texts are compared exactly. Most are lower case, but "Live", "Switch", "Language",
     * "Voice" and "Onoff" keep capitals, and "/Homemode" and "/Channel" keep a leading slash.
     */
    public final static String ACT_MUTE = "mute";
    public final static String ACT_EYE_ON = "protect_eye_on";
    public final static String ACT_OPEN_DAN = "open_dan";
    public final static String ACT_TUNE_SCREEN_RATIO = "tune_screen_ratio";
    public final static String ACT_TUNE_RESOLUTION = "tune_resolution";
    /**
     * "volumndown" and ACT_VOLUMEDOWN's "volumedown" are different strings, as are "volumnup" and
     * "volumeup". Code that accepts both spellings has to test both fields.
     */
    public final static String ACT_VOLUMNDOWN = "volumndown";
    public final static String ACT_EXIT = "exit";
    public final static String ACT_SW_BLUE = "sw_blue";
    /**
     * "fb" and "ff" are separate strings from ACT_FASTB "fastb" and ACT_FASTF "fastf"; neither
     * pair equals the other.
     */
    public final static String ACT_FB = "fb";
    public final static String ACT_FF = "ff";
    public final static String ACT_CLOSE = "close";
    public final static String ACT_PREV = "prev";
    /**
     * Intent names are capitalised ("Install", "Open", "Close", "Uninstall"), unlike the
     * lower-case action names around them.
     */
    public final static String INTENT_INSTALL = "Install";
    public final static String ACT_SCREEN = "screen";
    public final static String ACT_HOME = "home";
    public final static String ACT_CONFIRM = "confirm";
    public final static String ACT_PAUSE = "pause";
    public final static String ACT_BUY = "buy";
    public final static String ACT_DESKTOP = "desktop";
    public final static String ACT_VOLUMNUP = "volumnup";
    public final static String ACT_ESCAPE = "escape";
    /**
     * The text is plain "cancel". For example, a startsWith("cancel") test would match this field,
     * ACT_CANCEL_FAVORITE "cancel_favorite" and ACT_EXIT_VIDEO_FOLLOW "cancel_video_follow" alike.
     */
    public final static String ACT_PLAY_CANCEL = "cancel";
    public final static String ACT_PLAY_BEFORE = "play_before";
    public final static String ACT_NEXT = "next";
    /**
     * Same text as PACKAGE_VALUE_TTS_STATUS_STOP, so an equals test on "stop" cannot tell the two
     * uses apart.
     */
    public final static String ACT_STOP = "stop";
    public final static String ACT_SETTING = "setting";
    /**
     * "sw" is a prefix of ACT_SW_BLUE, ACT_SW_HIGH, ACT_SW_LOW, ACT_SW_MED and ACT_SW_MAX. A
     * startsWith(ACT_SW) test matches all six, but not ACT_SWITCH, because "Switch" begins with a
     * capital S.
     */
    public final static String ACT_SW = "sw";
    /**
     * The leading slash is part of the text, so "Homemode" without it does not equal this field.
     */
    public final static String ACT_HOMEMODE = "/Homemode";
    public final static String ACT_LANGUAGE = "Language";
    public final static String ACT_VOICE = "Voice";
    /**
     * Same text as KEY_INDEX.
     */
    public final static String ACT_INDEX = "index";
    public final static String ACT_VOLUMEDOWN = "volumedown";
    /**
     * "volumnoff" and ACT_VOLUMNON "volumnon" are distinct from ACT_MUTE "mute" and ACT_UNMUTE
     * "unmute".
     */
    public final static String ACT_VOLUMNOFF = "volumnoff";
    /**
     * "Live" also appears inside ACT_CHANNEL_PROGRAM, but that field is a separate literal, not
     * built from this one.
     */
    public final static String ACT_LIVE = "Live";
    public final static String ACT_EXIT_FULL_SCREEN = "exit_full_screen";
    public final static String ACT_MUSIC_PLAY_PATTERN = "music_play_pattern";
    public final static String ACT_MOVEDOWN = "movedown";
    public final static String ACT_CANCEL_FAVORITE = "cancel_favorite";
    public final static String ACT_SHUTDOWN = "shutdown";
    public final static String ACT_VOLUMEUP = "volumeup";
    public final static String ACT_MOVERIGHT = "moveright";
    public final static String ACT_CLEAR = "clear";
    public final static String ACT_MOVEUP = "moveup";
    public final static String ACT_FAVORITE = "favorite";
    public final static String ACT_FASTB = "fastb";
    public final static String ACT_VOLUMNON = "volumnon";
    public final static String ACT_BACK = "back";
    public final static String ACT_CLOSE_DAN = "close_dan";
    public final static String ACT_FASTF = "fastf";
    public final static String ACT_SW_HIGH = "sw_high";
    public final static String ACT_EYE_OFF = "protect_eye_off";
    public final static String ACT_MOVELEFT = "moveleft";
    public final static String ACT_FULL_SCREEN = "full_screen";
    public final static String ACT_PLAY = "play";
    public final static String ACT_CHANNEL = "/Channel";
    public final static String ACT_REFRESH = "refresh";
    public final static String ACT_SWITCH = "Switch";
    public final static String ACT_RESET = "reset";
    public final static String ACT_PLAY_NTH = "play_nth";
    public final static String ACT_UNMUTE = "unmute";
    public final static String ACT_SELECT_PLAY = "select_play";
    public final static String ACT_VIDEO_FOLLOW = "video_follow";
    public final static String ACT_PLAY_NEXT = "play_next";
    public final static String ACT_SW_LOW = "sw_low";
    public final static String ACT_SW_MED = "sw_med";
    public final static String ACT_REPLAY = "replay";
    public final static String ACT_EXIT_VIDEO_FOLLOW = "cancel_video_follow";
    /**
     * Typed CharSequence rather than String, so this is not a compile-time constant. It cannot be
     * a switch case label and must be turned into a String with toString() wherever a String is
     * required. Its runtime object is still the String "Onoff", so "Onoff".equals(ACT_ONOFF) is
     * true.
     */
    public final static CharSequence ACT_ONOFF = "Onoff";
    public final static String ACT_SW_MAX = "sw_max";
    public final static String INTENT_OPEN = "Open";
    public final static String INTENT_CLOSE = "Close";
    public final static String INTENT_UNINSTALL = "Uninstall";
    public final static String ACT_BACK_TO_START = "back_to_start";
    public final static String ACT_RETURN = "return";
    /**
     * getInputDevice returns one of these four CALL_DEVICE_* texts and nothing else.
     */
    public final static String CALL_DEVICE_REMOTE_SPEAKER = "x1box";
    public final static String CALL_DEVICE_REMOTE_TV = "tvassist";
    public final static String CALL_DEVICE_REMOTE_CONTROL = "remote_control";
    public final static String CALL_DEVICE_MICROPHONES = "longrange";
    /**
     * Contains the texts of ACT_LIVE and ACT_CHANNEL, but is its own literal, so changing either
     * of those leaves this value unchanged.
     */
    public final static String ACT_CHANNEL_PROGRAM = "Action://Live/Channel";

    /**
     * Key texts here are separate from the KEY_* group that follows. For example,
     * KEY_WEB_RESULT_DATA is "web_data", not KEY_DATA's "data".
     */
    public final static String KEY_WEB_RAW_RESULT = "web_data_raw";
    public final static String KEY_WEB_RESULT = "web_result";
    public final static String KEY_WEB_RESULT_ACTION = "web_action";
    public final static String KEY_WEB_RESULT_DATA = "web_data";
    public final static String KEY_WEB_RESULT_WEATHER = "weather_detail";
    public final static String KEY_WEB_RESULT_LIST = "multi_domain_tv_list";
    public final static String KEY_WEB_SHOW_DATA = "show_data";
    public final static String KEY_WEB_COMMAND = "command";
    public final static String KEY_DATA_TYPE = "dataType";
    public final static String KEY_REPLY_DATA = "replyData";

    public final static String TVASR_PKG_NAME = "com.yunos.tv.alitvasr";
    /**
     * Several KEY_* fields repeat the same text under different names: "labelType", "labelName",
     * "action", "parameters" and "name" each appear twice. Reading through either field reaches
     * the same entry.
     */
    public static final String KEY_ANSWER = "answer";
    public static final String KEY_TYPE = "type";
    public static final String KEY_APPS = "apps";
    public static final String KEY_DATA = "data";
    /**
     * "appname" and KEY_APP_NAME's "appName" differ only in case; string keys compare
     * case-sensitively, so they name two different entries.
     */
    public static final String KEY_APPNAME = "appname";
    public static final String KEY_APP_NAME = "appName";
    public static final String KEY_LABEL_TYPE = "labelType";
    public static final String KEY_LABEL_NAME = "labelName";
    /**
     * "station" is the text used for this key; KEY_TV_CHANNEL, despite its similar name, is
     * "tv_channel".
     */
    public static final String KEY_TVCHANNEL = "station";
    public static final String KEY_TV_CHANNEL = "tv_channel";
    public static final String KEY_DATE = "date";
    public static final String KEY_DETAIL = "detail";
    /**
     * Duplicates KEY_LABEL_NAME, and KEY_LABELTYPE duplicates KEY_LABEL_TYPE; each pair is two
     * fields with one text.
     */
    public static final String KEY_LABELNAME = "labelName";
    public static final String KEY_LABELTYPE = "labelType";
    public static final String KEY_ACTION_PARAM = "action_param";
    public static final String KEY_ACTION = "action";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SLOT = "slots";
    public static final String KEY_APPCAT = "cat";
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_ANSWER_TYPE = "answerType";
    public static final String KEY_RESULTS = "results";
    public static final String KEY_RAW_WORDS = "raw_words";
    public static final String KEY_KEY_WORDS = "keywords";
    public static final String KEY_COMMAND_PARAM = "command_param";
    /**
     * Same text as KEY_ACTION, so the two fields are interchangeable as lookup keys.
     */
    public static final String KEY_DA_INTENT = "action";
    /**
     * Same text as KEY_PARAMETERS.
     */
    public static final String KEY_DA_SLOT = "parameters";
    /**
     * Capitalised "QuickSettings", unlike the lower-case keys around it.
     */
    public static final String KEY_NOTIFICATION = "QuickSettings";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_PARAMETERS = "parameters";
    public static final String KEY_QUESTION = "question";
    public static final String KEY_INTENT = "intent";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_SEMANTIC = "semantic";
    public static final String KEY_RAW = "raw";
    public static final String KEY_SORT = "sort";
    public static final String KEY_MORE_URI = "moreUri";
    public static final String KEY_TUIJIANAPPS = "tuijianApps";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_PHONE_NUM = "number";
    /**
     * Same text as KEY_NAME, so a phone person's name and a generic name use the same key.
     */
    public static final String KEY_PHONE_PERSION = "name";
    public static final String KEY_NLU_RESULT = "nlu_result";
    public static final String KEY_NLG_RESULT = "nlg_result";
    public static final String KEY_DA_SESSION_ID = "daSessionId";
    public static final String KEY_DM_RESULT = "dm_result";
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_SETTING_TYPE = "alitv_setting_type";
    public static final String KEY_NAME = "name";
    public static final String KEY_PACKAGE_NAME = "packageName";
    /**
     * "versionCode" differs from PACKAGE_KEY_VERSION_CODE, which is "pk_versioncode".
     */
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_MIN_VERSION = "minVersion";
    public static final String KEY_MAX_VERSION = "maxVersion";
    public static final String KEY_URI = "uri";
    public static final String KEY_URL = "url";
    public static final String KEY_LIST = "list";
    public static final String KEY_INDEX = "index";
    public static final String KEY_STATUS = "status";
    public static final String KEY_MSG_CODE = "msgCode";
    public static final String KEY_UID = "uid";
    public static final String KEY_VOICE = "voice";
    public static final String KEY_SPOKEN = "spoken";
    public static final String KEY_NORM = "norm";
    public static final String KEY_SCORE = "score";
    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_UNCERTAIN = "uncertain";
    public static final String KEY_QUANTIFIER = "quantifier";
    public static final String KEY_QUANTIFIER_GE = "ge";
    public static final String KEY_SINGERS = "singers";
    public static final String KEY_YEAR = "year";
    public static final String KEY_CHILD = "child";
    public static final String KEY_OPENFARMIC = "openFarMic";

    /**
     * Weather keys come in pairs of spellings for the same idea: "curTemp"/"curTemperature",
     * "maxTemp"/"maxTemperature", "minTemp"/"minTemperature" and
     * "windDirectionDesc"/"windDirectDes". Code that may meet either spelling has to look up both.
     */
    public static final String KEY_CITY = "city";
    public static final String KEY_CUR_TEMP = "curTemp";
    public static final String KEY_CUR_TEMPERATURE = "curTemperature";
    public static final String KEY_MAX_TEMP = "maxTemp";
    public static final String KEY_MAX_TEMPERATURE = "maxTemperature";
    public static final String KEY_MIN_TEMP = "minTemp";
    public static final String KEY_MIN_TEMPERATURE = "minTemperature";
    public static final String KEY_HUMIDITY = "humidity";
    public static final String KEY_PM25 = "pm25";
    public static final String KEY_WEATHER_CODE = "weatherCode";
    public static final String KEY_WID_DIRECTION_DESC = "windDirectionDesc";
    public static final String KEY_WID_DIRECT_DES = "windDirectDes";
    public static final String KEY_WIND_FORE = "curWindFore";
    public static final String KEY_WIND_POWER_DES = "windPowerDes";

    /**
     * VALUE_TYPE_* hold type texts that are not the domain texts. For example, the video type is
     * "querymovie" while DOMAIN_VIDEO is "video"; only the music and unknown values coincide with
     * a domain.
     */
    public static final String VALUE_TYPE_MUSIC_SHOW = "music";
    public static final String VALUE_TYPE_VIDEO_SHOW = "querymovie";
    public static final String VALUE_TYPE_TV_SHOW = "querytv";
    public static final String VALUE_TYPE_APP_SHOW = "openapp";
    public static final String VALUE_TYPE_SETTING_SHOW = "controltv";
    public static final String VALUE_TYPE_SEARCH_SHOW = "search";
    public static final String VALUE_TYPE_PHONECALL_SHOW = "phone_call";
    /**
     * "unkown" and the next field's "unknown" are two separate strings, so an equals check against
     * one fails for the other.
     */
    public static final String VALUE_TYPE_UNKOWN_SHOW = "unkown";
    public static final String VALUE_TYPE_UNKNOWN_SHOW = "unknown";
    public static final String VALUE_TYPE_KALAOK_SHOW = "kalaok";

    /**
     * Four language texts, all lower case with underscores.
     */
    public static final String KEY_MANDARIN = "mandarin";
    public static final String KEY_CANTONESE = "cantonese";
    public static final String KEY_HENAN_DIALECT = "henan_dialect";
    public static final String KEY_SICHUAN_DIALECT = "sichuan_dialect";

    public static final String KEY_REPLY_TEXT = "replyText";
    public static final String KEY_REPLY_TYPE = "replyType";
    /**
     * Same "app" text as DOMAIN_APP and TVASR_CLASS_APP.
     */
    public static final String KEY_APP = "app";
    public static final String KEY_TO_APP = "toApp";
    public static final String KEY_TO_URI = "toUri";
    /**
     * Price-related keys: "zkRate", "priceWithRate" and "price" are three separate entries.
     */
    public static final String KEY_ZKRATE = "zkRate";
    public static final String KEY_PRICE_WITH_RATE = "priceWithRate";
    public static final String KEY_PRICE = "price";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_ID = "id";
    public static final String KEY_SOLD = "sold";
    public static final String KEY_FAST_POST_FEE = "fastPostFee";
    public static final String KEY_ITEM_ID = "itemId";
    public static final String KEY_HOME_URL = "homeUrl";
    /**
     * "pic" and KEY_PIC_URL's "picUrl" are distinct keys.
     */
    public static final String KEY_PIC = "pic";
    public static final String KEY_PIC_URL = "picUrl";
    public static final String KEY_HAS_NEXT = "hasNext";

    /**
     * "pk_type" is the key; the PACKAGE_VALUE_TYPE_* texts below are the values it is compared
     * with, and every one of them begins with "smart_".
     */
    public final static String PACKAGE_TYPE_KEY = "pk_type";
    public final static String PACKAGE_VALUE_TYPE_SMART_CONNECT = "smart_connect";
    public final static String PACKAGE_VALUE_TYPE_SMART_HEARTBEAT = "smart_heartbeat"; // 心跳包
    public final static String PACKAGE_VALUE_TYPE_SMART_NOTICE = "smart_notice";
    public final static String PACKAGE_VALUE_TYPE_SMART_ASR_STREAMING = "smart_asr_streaming"; // 音频流数据
    public final static String PACKAGE_VALUE_TYPE_SMART_TTS_PLAY = "smart_tts_play";
    /**
     * The recognize and record start/stop types are four separate texts; "smart_record_start" and
     * "smart_record_stop" differ only in their last word.
     */
    public final static String PACKAGE_VALUE_TYPE_SMART_RECOGNIZE_START = "smart_recognize_start";
    public final static String PACKAGE_VALUE_TYPE_SMART_RECORD_START = "smart_record_start";
    public final static String PACKAGE_VALUE_TYPE_SMART_RECORD_STOP = "smart_record_stop";
    /**
     * Bind packages use three distinct texts: "smart_bind_request", "smart_bind_success" and
     * "smart_bind_ok".
     */
    public final static String PACKAGE_VALUE_TYPE_SMART_BIND_REQUEST = "smart_bind_request";
    public final static String PACKAGE_VALUE_TYPE_SMART_BIND_SUCCESS = "smart_bind_success";
    public final static String PACKAGE_VALUE_TYPE_SMART_BIND_OK = "smart_bind_ok";
    public final static String PACKAGE_VALUE_TYPE_SMART_RECOGNIZE_RESULT = "smart_recognize_result";
    public final static String PACKAGE_VALUE_TYPE_SMART_SCREEN_CLEAN = "smart_screen_clean";
    public final static String PACKAGE_VALUE_TYPE_SMART_VOLUME = "smart_volume";
    public final static String PACKAGE_VALUE_TYPE_SMART_SYSTEM_INFO = "smart_system_info";


    /**
     * Most PACKAGE_* keys carry a "pk_" prefix, but the AI, client, locale, memory, scene, text
     * and command keys below do not. An unprefixed text such as "text" must be matched as written.
     */
    public final static String PACKAGE_CONTENT_KEY = "pk_content";
    public final static String PACKAGE_INFO = "pk_info";
    public final static String PACKAGE_KEY_REQUEST_ID = "pk_requestid";
    public final static String PACKAGE_KEY_CONTENT_TYPE = "pk_content_type";
    public final static String PACKAGE_KEY_EXTEND_DATA = "pk_extenddata";
    public final static String PACKAGE_KEY_CONNECT_STATUS = "pk_connect_status";
    public final static String PACKAGE_KEY_TTS_STATUS = "pk_tts_status";
    public final static String PACKAGE_KEY_RECOGNIZE_RESULT = "pk_recognize_result";
    public final static String PACKAGE_KEY_BIND_IS_AGREE = "pk_bind_isagree";
    public final static String PACKAGE_KEY_VERSION_CODE = "pk_versioncode";
    public final static String PACKAGE_KEY_DEVICE_UID = "pk_deviceuid";
    public final static String PACKAGE_KEY_DEVICE_MODEL = "pk_devicemodel";
    /**
     * "reply" differs from KEY_REPLY_DATA's "replyData" and KEY_REPLY_TEXT's "replyText".
     */
    public final static String PACKAGE_KEY_AI_REPLY = "reply";
    public final static String PACKAGE_KEY_AI_ASK_AGAIN = "askAgain";
    public final static String PACKAGE_KEY_AI_VOICE_REPLY = "voiceReply";
    public final static String PACKAGE_KEY_AI_SCREEN_REPLY = "screenReply";
    public final static String PACKAGE_KEY_AI_OPERATION = "operation";
    public final static String PACKAGE_KEY_AI_RESULT_DATA = "resultData";
    public final static String PACKAGE_KEY_AI_UNSUPPORT_SCREEN_REPLY = "unsupportScreenReply";
    public final static String PACKAGE_KEY_AI_UNSUPPORT_VOICE_REPLY = "unsupportVoiceReply";
    public final static String PACKAGE_KEY_AI_DOMAIN_TAKEOUT = "takeout";
    public final static String PACKAGE_KEY_AI_DOMAIN_REMIND = "remind";
    /**
     * Upper case "FILM_NEWS", while its neighbours "takeout" and "remind" are lower case.
     */
    public final static String PACKAGE_KEY_AI_DOMAIN_FILM_NEWS = "FILM_NEWS";
    public final static String PACKAGE_KEY_CLIENT_VERSION = "clientVersion";
    public final static String PACKAGE_KEY_LOCALE_INFO = "localeInfo";
    public final static String PACKAGE_KEY_MEMORY = "memory";
    /**
     * "open_mic" uses an underscore, unlike KEY_OPENFARMIC's camel-case "openFarMic".
     */
    public final static String PACKAGE_KEY_OPEN_MIC = "open_mic";
    public final static String PACKAGE_KEY_SYSTEM_INFO = "systemInfo";
    public final static String PACKAGE_KEY_SCENE_INFO = "sceneInfo";
    public final static String PACKAGE_KEY_SCENE_EXT_INFO = "sceneExtInfo";
    public final static String PACKAGE_KEY_PACKAGE_INFO = "packageInfo";
    public final static String PACKAGE_KEY_TEXT = "text";
    public final static String PACKAGE_KEY_COMMAND_TYPE = "command_type";
    public final static String PACKAGE_KEY_COMMAND_RESULT = "command_result";

    /**
     * Content-type values are upper case: "MBOX" and "AI".
     */
    public final static String PACKAGE_VALUE_CONTENT_TYPE_MBOX = "MBOX";
    public final static String PACKAGE_VALUE_CONTENT_TYPE_AI = "AI";
    public final static String PACKAGE_VALUE_LANGUAGE = "asr_language";
    public final static String PACKAGE_VALUE_RESULT_CODE = "result_code";
    /**
     * "result" is a different text from "result_code" above it.
     */
    public final static String PACKAGE_VALUE_RESULT = "result";
    public final static String PACKAGE_VALUE_ASR_STREAMING = "asr_streaming";
    public final static String PACKAGE_VALUE_VOLUME = "volume";
    public final static String PACKAGE_VALUE_STATUS_CONNECT = "connect";
    public final static String PACKAGE_VALUE_STATUS_DISCONNECT = "disconnect";
    /**
     * "start" and the next field's "stop" are generic words; "stop" also equals ACT_STOP.
     */
    public final static String PACKAGE_VALUE_TTS_STATUS_START = "start";
    public final static String PACKAGE_VALUE_TTS_STATUS_STOP = "stop";
    /**
     * The recognize texts and record texts below all end in "_start" or "_stop", so a suffix test
     * alone does not tell recognizing from recording.
     */
    public final static String PACKAGE_VALUE_START_RECOGNIZING = "recognize_start";
    public final static String PACKAGE_VALUE_STOP_RECOGNIZING = "recognize_stop";
    public final static String PACKAGE_VALUE_START_RECORDING = "record_start";
    public final static String PACKAGE_VALUE_STOP_RECORDING = "record_stop";
    /**
     * Upper case "X1", which differs from CALL_DEVICE_REMOTE_SPEAKER's "x1box".
     */
    public final static String PACKAGE_VALUE_DEVICE_MODEL_X1 = "X1";
    /**
     * Command type and command result are separate pairs: "request"/"response" and
     * "success"/"fail".
     */
    public final static String PACKAGE_VALUE_COMMAND_TYPE_REQUEST = "request";
    public final static String PACKAGE_VALUE_COMMAND_TYPE_RESPONSE = "response";
    public final static String PACKAGE_VALUE_COMMAND_RESULT_SUCCESS  = "success";
    public final static String PACKAGE_VALUE_COMMAND_RESULT_FAIL  = "fail";

    /** Maps the input source of a session to its call device name; defaults to the remote control. */
    public static String getInputDevice(int sessionId) {
        // The literal has the same text as CALL_DEVICE_REMOTE_CONTROL. Any input code other than
        // 1, 2 or 3, including 0 and negatives, keeps this value.
        String id = "remote_control";
        // The input code comes from SessionID.getInput; this method does not validate sessionId
        // and uses whatever code that call returns.
        int input = SessionID.getInput(sessionId);
        // For example, an input code of 1 yields "tvassist", 2 yields "x1box" and 3 yields
        // "longrange".
        if (input == 1) {
            id = CALL_DEVICE_REMOTE_TV;
        } else if (input == 3) {
            id = CALL_DEVICE_MICROPHONES;
        } else if (input == 2) {
            id = CALL_DEVICE_REMOTE_SPEAKER;
        }
        // Never returns null, since id starts at a non-null literal and each branch assigns a
        // non-null constant.
        return id;
    }

    /**
     * Key texts reused by home-mode, tip and relative-mode data; "home_mode" is unlike
     * ACT_HOMEMODE's "/Homemode".
     */
    public static final String KEY_HOME_MODE = "home_mode";
    public static final String KEY_TIPS = "tips";
    public static final String KEY_RELATIVE_MODE = "relative_mode";
    public static final String KEY_APP_ICON = "appIcon";
    /**
     * Starts with a slash like ACT_HOMEMODE and ACT_CHANNEL; "retract" without it would not match.
     */
    public final static String COMMAND_RETRACT = "/retract";

    /**
     * Same text as MKEY_CLASS_HEAD but a separate literal, so editing one does not change the
     * other.
     */
    public final static String TVASR_CLASS_HEAD = "TVASR_";
    /**
     * "class" is the key, and TVASR_CLASS_APP, TVASR_CLASS_OTHER and TVASR_CLASS_NOTHING are the
     * three texts it is paired with.
     */
    public final static String TVASR_CLASS = "class";
    public final static String TVASR_CLASS_APP = "app";
    public final static String TVASR_CLASS_OTHER = "other";
    public final static String TVASR_CLASS_NOTHING = "nothing";
    public final static String TVASR_CONTROLNAME = "controlname";
    public final static String TVASR_VOICE = "voice";
    public final static String TVASR_CONTENT = "content";
    public final static String TVASR_QUESTION = "question";
    public final static String TVASR_ANSWER = "answer";
    /**
     * The key text is exactly "protocal", and it must be matched with that spelling.
     */
    public final static String TVASR_PROTOCAL = "protocal";
    /**
     * Equals "click_" plus TVASR_RECOMMAND_HEAD's text, but it is written as a whole literal. The
     * same "click_" pairing holds for the search-result, result-only, setup, history, collect and
     * selection names below.
     */
    public final static String TVASR_CLICK_RECOMMAND_HEAD = "click_recommend_app";
    public final static String TVASR_RECOMMAND_HEAD = "recommend_app";
    public final static String TVASR_LOCATION = "location";
    /**
     * Package names are compared as full text; TVASR_PKG_NAME near the top is another such name
     * kept outside this block.
     */
    public final static String TVASR_TAOBAO_PKG_NAME = "com.yunos.tvtaobao";
    public final static String TVASR_YINGSHI_PKG_NAME = "com.yunos.tv.yingshi.boutique";
    public final static String TVASR_APPSTORE_PKG_NAME = "com.yunos.tv.appstore";
    public final static String TVASR_GAMECENTER_PKG_NAME = "com.ali.tv.gamecenter";
    public final static String TVASR_EDU_PKG_NAME = "com.yunos.tv.edu";
    public final static String TVASR_LOCALZONE_PKG_NAME = "com.yunos.localzone";
    public final static String TVASR_DATACENTER_PKG_NAME = "com.yunos.datacenter";
    public final static String TVASR_TVMGR_PKG_NAME = "com.yunos.tvmgr";
    public final static String TVASR_HOMESHELL_PKG_NAME = "com.yunos.tv.homeshell";
    public final static String TVASR_HXIAMI_PKG_NAME = "com.yunos.xiami";
    public final static String TVASR_VEDOCHAT_PKG_NAME = "com.yunos.tv.videochat";
    public final static String TVASR_SETTINGS_PKG_NAME = "com.android.settings";

    /**
     * Four takeout names share the "voice_takeout_" prefix, so startsWith on that prefix matches
     * all four.
     */
    public final static String TVASR_TAKEOUT_DISH = "voice_takeout_dish";
    public final static String TVASR_TAKEOUT_ORDER = "voice_takeout_order";
    public final static String TVASR_TAKEOUT_PAY = "voice_takeout_pay";
    public final static String TVASR_TAKEOUT_PAY_RESULT = "voice_takeout_pay_result";
    /**
     * "voice_search_result" and TVASR_SEARCH_RESULT_ONLY's "voice_result_only" are separate names,
     * each with its own click variant.
     */
    public final static String TVASR_SEARCH_RESULT = "voice_search_result";
    public final static String TVASR_SEARCH_RESULT_CLICK = "click_voice_search_result";
    public final static String TVASR_SEARCH_RESULT_ONLY = "voice_result_only";
    public final static String TVASR_SEARCH_RESULT_ONLY_CLICK = "click_voice_result_only";
    public final static String TVASR_VOICE_SEARCH_SETUP_PAGE = "voice_search_setup";
    public final static String TVASR_VOICE_SEARCH_SETUP_CLICK = "click_voice_search_setup";
    public final static String TVASR_VIDEO_HISTORY = "voice_video_history";
    public final static String TVASR_VIDEO_HISTORY_CLICK = "click_voice_video_history";
    public final static String TVASR_VIDEO_COLLECT = "voice_video_collect";
    public final static String TVASR_VIDEO_COLLECT_CLICK = "click_voice_video_collect";
    public final static String TVASR_RECOMMEND = "voice_recommend";
    public final static String TVASR_VOICE_SEARCH_HELP = "voice_search_help";
    /**
     * Plain "help", distinct from TVASR_VOICE_SEARCH_HELP "voice_search_help".
     */
    public final static String TVASR_HELP = "help";
    public final static String TVASR_VOICE_SEARCH = "voice_search";
    /**
     * "voice_open" and "voice_close" are a pair, separate from INTENT_OPEN and INTENT_CLOSE, which
     * are "Open" and "Close".
     */
    public final static String TVASR_VOICE_OPEN = "voice_open";
    public final static String TVASR_VOICE_CLOSE = "voice_close";
    public final static String TVASR_CANCEL_BROADCAST = "cancel_broadcast";
    public final static String TVASR_FEEDBACK = "feedback";
    public final static String TVASR_SEARCH_TYPE = "search_type";
    public final static String TVASR_SEC_PAGE = "sec_page";
    public final static String TVASR_IS_SEC = "is_sec";
    public final static String TVASR_IS_GUIDE = "is_guide";
    public final static String TVASR_FROM = "from";
    public final static String TVASR_FROM_ACT = "from_act";
    /**
     * The after/from names come in app and apk variants: "after_app_name", "from_app_name",
     * "after_apk_name" and "from_apk_name".
     */
    public final static String TVASR_AFTER_APP_NAME = "after_app_name";
    public final static String TVASR_FROM_APP_NAME = "from_app_name";
    public final static String TVASR_AFTER_APK_NAME = "after_apk_name";
    public final static String TVASR_FROM_APK_NAME = "from_apk_name";
    public final static String TVASR_MODE = "mode";
    public final static String TVASR_SERVER = "server";
    /**
     * "server" and "server_code" are two separate keys.
     */
    public final static String TVASR_SERVER_CODE = "server_code";
    public final static String TVASR_SEARCH_ID = "search_id";
    public final static String TVASR_VOICE_NAME = "voice_name";
    /**
     * "voice_cnt" and "voice_dur" are two separate keys under the same prefix.
     */
    public final static String TVASR_VOICE_CNT = "voice_cnt";
    public final static String TVASR_VOICE_DUR = "voice_dur";
    public final static String TVASR_SETTINGS = "settings";
    public final static String TVASR_MENU = "menu";
    /**
     * Same text as DOMAIN_WEATHER.
     */
    public final static String TVASR_SEARCH_WEATHER = "weather";
    public final static String TVASR_VIDEO_SELECTION = "voice_video_selection";
    public final static String TVASR_VIDEO_SELECTION_CLICK = "click_voice_video_selection";
    public final static String TVASR_VIDEO_RATIO = "voice_video_ratio";
    public final static String TVASR_VIDEO_DEFINITION = "voice_video_definition";
    public final static String TVASR_CALL_DEVICE = "call_device";
    public final static String TVASR_BROADCAST = "broadcast";
    public final static String TVASR_CALL_TYPE = "call_type";
    /**
     * Same text as KEY_LANGUAGE.
     */
    public final static String TVASR_LANGUAGE = "language";
    public final static String TVASR_FILM_NEWS = "voice_film_news";
    public final static String TVASR_MEMO = "voice_memo";
    /**
     * Same text as KEY_UID.
     */
    public final static String TVASR_UID = "uid";
    public final static String TVASR_SHOW_ID = "show_id";
    /**
     * "panel_appear" and "panel_disappear" are a pair.
     */
    public final static String TVASR_PANEL_APPEAR = "panel_appear";
    public final static String TVASR_PANEL_DISAPPEAR = "panel_disappear";

    /**
     * Repeats TVASR_CLASS_HEAD's text as its own literal.
     */
    public final static String MKEY_CLASS_HEAD = "TVASR_";
    /**
     * Mixed case "Mkey_Navigator" must be matched exactly.
     */
    public final static String MKEY_NAVIGATOR = "Mkey_Navigator";
}
