/*
 * Holds the string constants of the voice-session code. They cover action names for playback,
 * navigation, music and settings commands; domain names that classify a recognized query; field
 * keys for semantic slots, AI replies, weather and shop data; and the pk_-prefixed packet keys
 * with their smart_-prefixed type values. There is no state or behaviour: every member is a public
 * static final literal. Several constants share one literal (for example "parameters", "action",
 * "labelName", "app"), so a match on one also matches the other. Values also differ in case, and
 * String.equals is case-sensitive.
 */
package com.yunos.tv.kernel.session;

/**
 * No constructor is declared, so the default public one exists, but every member is static and no
 * instance is needed to read them.
 */
public class SessionPreference {

    /*=======action==========*/
    public static final String ACT_BACK = "back";
    public static final String ACT_HOME = "home";
    public static final String ACT_DESKTOP = "desktop";
    public static final String ACT_FULL_SCREEN = "full_screen";
    public static final String ACT_EXIT_FULL_SCREEN = "exit_full_screen";
    /**
     * ACT_INDEX and KEY_INDEX further down both hold "index", so a check against either accepts
     * the same text.
     */
    public static final String ACT_INDEX = "index";
    public static final String ACT_CLOSE = "close";
    public static final String ACT_FF = "ff";
    public static final String ACT_FB = "fb";
    public static final String ACT_PLAY_NEXT = "play_next";
    public static final String ACT_PLAY_BEFORE = "play_before";
    public static final String ACT_PLAY = "play";
    public static final String ACT_PAUSE = "pause";
    public static final String ACT_STOP = "stop";
    public static final String ACT_REPLAY = "replay";
    public static final String ACT_EXIT = "exit";
    /**
     * ACT_VOICE is capitalised ("Voice") while most action values are lower case; a case-sensitive
     * comparison with "voice" will not match it, and KEY_VOICE further down holds that lower-case
     * form.
     */
    public static final String ACT_VOICE = "Voice";
    public static final String ACT_CLEAR = "clear";
    public static final String ACT_PLAY_NTH = "play_nth";
    public static final String ACT_CONFIRM = "confirm";
    public static final String ACT_ESCAPE = "escape";
    public static final String ACT_RETURN = "return";
    /**
     * The name mentions PLAY but the value is the bare word "cancel", which is all a comparison
     * sees; it is a different string from ACT_CANCEL_FAVORITE ("cancel_favorite").
     */
    public static final String ACT_PLAY_CANCEL = "cancel";
    public static final String ACT_NEXT = "next";
    public static final String ACT_PREV = "prev";
    public static final String ACT_BUY = "buy";
    public static final String ACT_SCREEN = "screen";
    public static final String ACT_SETTING = "setting";
    /* music */
    public static final String ACT_SW = "sw";
    /**
     * ACT_SW ("sw") is a prefix of every other sw_ value, so a startsWith test on ACT_SW matches
     * all six music variants, while equals matches only the bare "sw".
     */
    public static final String ACT_SW_BLUE = "sw_blue";
    public static final String ACT_SW_HIGH = "sw_high";
    public static final String ACT_SW_MAX = "sw_max";
    public static final String ACT_SW_LOW = "sw_low";
    public static final String ACT_SW_MED = "sw_med";

    public static final String ACT_FAVORITE = "favorite";
    public static final String ACT_CANCEL_FAVORITE = "cancel_favorite";
    public static final String ACT_SELECT_PLAY = "select_play";
    public static final String ACT_MUSIC_PLAY_PATTERN = "music_play_pattern";
    /**
     * "fastb" and "fastf" are separate strings from ACT_FB and ACT_FF ("fb", "ff"), so matching
     * one pair does not cover the other.
     */
    public static final String ACT_FASTB = "fastb";
    public static final String ACT_FASTF = "fastf";

    /* setting */
    public static final String ACT_VOLUMEUP = "volumeup";
    /**
     * Two spellings exist side by side, "volumeup"/"volumedown" and "volumnup"/"volumndown", plus
     * "volumnon"/"volumnoff". Each is its own literal, so code that must accept both forms has to
     * test each constant.
     */
    public static final String ACT_VOLUMEDOWN = "volumedown";
    public static final String ACT_VOLUMNUP = "volumnup";
    public static final String ACT_VOLUMNDOWN = "volumndown";
    public static final String ACT_VOLUMNON = "volumnon";
    public static final String ACT_VOLUMNOFF = "volumnoff";
    public static final String ACT_LANGUAGE = "Language";
    public static final String ACT_SHUTDOWN = "shutdown";
    /**
     * "unmute" contains "mute", so only equals separates ACT_MUTE from ACT_UNMUTE; a contains test
     * on ACT_MUTE matches both.
     */
    public static final String ACT_MUTE = "mute";
    public static final String ACT_UNMUTE = "unmute";
    public static final String ACT_EYE_ON = "protect_eye_on";
    public static final String ACT_EYE_OFF = "protect_eye_off";
    public static final String ACT_RESET = "reset";
    public static final String ACT_MOVELEFT = "moveleft";
    public static final String ACT_MOVERIGHT = "moveright";
    public static final String ACT_MOVEUP = "moveup";
    public static final String ACT_MOVEDOWN = "movedown";
    public static final String ACT_TUNE_RESOLUTION = "tune_resolution";
    /**
     * ACT_SWITCH ("Switch") and ACT_LANGUAGE ("Language") are capitalised like ACT_VOICE, unlike
     * the neighbouring lower-case setting actions.
     */
    public static final String ACT_SWITCH = "Switch";
    public static final String ACT_TUNE_SCREEN_RATIO = "tune_screen_ratio";
    /**
     * Declared as CharSequence rather than String, so it cannot be passed where a String parameter
     * is required without toString(). "Onoff".equals(ACT_ONOFF) still holds, because the object is
     * the String literal.
     */
    public static final CharSequence ACT_ONOFF = "Onoff";


    /**
     * ********************************ACTION END*********************************
     */

    /*===========pattern======*/
    public static final String ACT_BACK_TO_START = "back_to_start"; // 语音返回,每次返回到最初的界面
    public static final String ACT_OPEN_DAN = "open_dan";           // 开启的弹幕
    public static final String ACT_CLOSE_DAN = "close_dan";         // 关闭的弹幕
    public static final String ACT_VIDEO_FOLLOW = "video_follow";   // 视频跟读
    public static final String ACT_EXIT_VIDEO_FOLLOW = "cancel_video_follow"; // 退出视频跟读
    /**
     * ACT_REFRESH sits with the pattern values but follows the same lower-case, underscore-free
     * form as the plain actions.
     */
    public static final String ACT_REFRESH = "refresh"; // 刷新

    /*===action param===*/
    public static final String KEY_SORT = "sort";

    /**************************************命令*******************************************/
    public static final String DOMAIN_TV_COMMAND = "tv_command";
    /**
     * DOMAIN_TV_COMMAND and DOMAIN_AI_OTHERS are lower-case snake_case domains, unlike
     * DOMAIN_PHONE and DOMAIN_TV_LIVE below.
     */
    public static final String DOMAIN_AI_OTHERS = "ai_others";

    /* command_action */
    public static final String KEY_WEB_COMMAND = "command";

    /**
     * The intent values are capitalised ("Open", "Install", "Uninstall", "Close"), while ACT_CLOSE
     * is "close"; equals tells INTENT_CLOSE and ACT_CLOSE apart.
     */
    public static final String INTENT_OPEN = "Open";
    public static final String INTENT_INSTALL = "Install";
    public static final String INTENT_UNINSTALL = "Uninstall";
    public static final String INTENT_CLOSE = "Close";

    /* command_param */
    public static final String KEY_COMMAND_PARAM = "command_param";

    /* home mode */
    public static final String ACT_HOMEMODE = "/Homemode";
    public static final String ACT_CHANNEL = "/Channel";
    public static final String ACT_CHANNEL_PROGRAM = "Action://Live/Channel";
    public static final String COMMAND_RETRACT = "/retract";
    public static final String KEY_HOME_MODE = "home_mode";
    /**
     * "Live" also appears inside ACT_CHANNEL_PROGRAM, so a contains test on ACT_LIVE matches that
     * value as well.
     */
    public static final String ACT_LIVE = "Live";


    /* taobao home_url */
    public static final String KEY_HOME_URL = "homeUrl";
    public static final String DOMAIN_TAOBAO = "taobao";

    /* goto_desktop */
    public static final String DOMAIN_PHONECALL = "telephone";
    public static final String KEY_MSG_CODE = "msgCode";
    public static final String VALUE_TYPE_SETTING_SHOW = "controltv";

    /* goto_phonecall */
    public static final String DOMAIN_PHONE = "PHONE";
    /**
     * DOMAIN_PHONECALL is "telephone" and DOMAIN_PHONE is upper-case "PHONE"; they are different
     * domains. KEY_PHONE_PERSION holds "name", the same literal as KEY_NAME further down.
     */
    public static final String KEY_PHONE_NUM = "number";
    public static final String KEY_PHONE_PERSION = "name";
    public static final String VALUE_TYPE_PHONECALL_SHOW = "phone_call";


    /* tv_channel */
    public static final String DOMAIN_TV_LIVE = "TV_LIVE";
    /**
     * DOMAIN_CHANNEL and KEY_TV_CHANNEL both hold "tv_channel", so one literal serves as both a
     * domain name and a field key. DOMAIN_TV_LIVE is a separate upper-case domain.
     */
    public static final String DOMAIN_CHANNEL = "tv_channel";
    public static final String KEY_TVCHANNEL = "station";
    public static final String KEY_INDEX = "index";
    public static final String KEY_TV_CHANNEL = "tv_channel";
    /**
     * VALUE_TYPE_UNKOWN_SHOW is "unkown" and VALUE_TYPE_UNKNOWN_SHOW further down is "unknown".
     * They are two different strings, and only the latter equals DOMAIN_UNKNOWN.
     */
    public static final String VALUE_TYPE_UNKOWN_SHOW = "unkown";
    public static final String VALUE_TYPE_TV_SHOW = "querytv";

    /* search */
    public static final String DOMAIN_APP = "app";
    /**
     * DOMAIN_APP and KEY_APP both hold "app"; KEY_APPS ("apps") is a different key.
     */
    public static final String KEY_APPS = "apps";
    public static final String KEY_APP = "app";
    public static final String KEY_APPCAT = "cat";
    public static final String KEY_TUIJIANAPPS = "tuijianApps";
    public static final String VALUE_TYPE_SEARCH_SHOW = "search";

    public static final String DOMAIN_CHAT = "chat";
    public static final String DOMAIN_DATETIME = "datetime";
    public static final String DOMAIN_CALCULATION = "calculation";

    /* music */
    public static final String DOMAIN_MUSIC = "music";
    public static final String KEY_SINGERS = "singers";
    public static final String VALUE_TYPE_MUSIC_SHOW = "music";

    /* kalaok */
    public static final String DOMAIN_KALAOK = "kala_ok";
    public static final String VALUE_TYPE_KALAOK_SHOW = "kalaok";

    /* video */
    public static final String KEY_APPNAME = "appname";
    public static final String VALUE_TYPE_VIDEO_SHOW = "querymovie";
    public static final String DOMAIN_VIDEO = "video";
    public static final String VALUE_TYPE_UNKNOWN_SHOW = "unknown";
    public static final String KEY_CHILD = "child";

    /* poem */
    public static final String DOMAIN_POEM = "poem";

    /* app */
    public static final String VALUE_TYPE_APP_SHOW = "openapp";

    /* char */
    public static final String DOMAIN_WHYS = "whys";
    public static final String DOMAIN_CHARACTER = "character";
    public static final String KEY_ANSWER = "answer";

    /* setting */
    public static final String DOMAIN_SETTING = "alitv_setting";
    /**
     * KEY_SLOT is the plural "slots". KEY_ACTION holds "action", the same literal as KEY_DA_INTENT
     * below, so reading either key reads the same field.
     */
    public static final String KEY_SLOT = "slots";
    public static final String KEY_SETTING_TYPE = "alitv_setting_type";
    public static final String KEY_ACTION = "action";

    /* meanningless query */
    public static final String DOMAIN_MEANINGLESS = "meaningless";

    /* unknown */
    public static final String DOMAIN_UNKNOWN = "unknown";

    /* goto_notification */
    public static final String KEY_NOTIFICATION = "QuickSettings";
    public static final String KEY_ITEM_ID = "itemId";

    public static final String DOMAIN_ITEM = "item";
    public static final String KEY_PACKAGE_NAME = "packageName";

    /* get_package_info */
    public static final String PACKAGE_INFO = "pk_info"; // 包信息及包类别
    /**
     * The pk_-prefixed keys form one field-name family for packets. The smart_-prefixed literals
     * further down form a separate family of type values, and the plain words such as "connect" or
     * "start" a third.
     */
    public static final String PACKAGE_CONTENT_KEY = "pk_content";
    public static final String PACKAGE_TYPE_KEY = "pk_type";
    public static final String PACKAGE_KEY_DEVICE_UID = "pk_deviceuid";
    public static final String PACKAGE_KEY_VERSION_CODE = "pk_versioncode";

    public static final String PACKAGE_KEY_CONNECT_STATUS = "pk_connect_status";
    public static final String PACKAGE_KEY_RECOGNIZE_RESULT = "pk_recognize_result";
    public static final String PACKAGE_KEY_TTS_STATUS = "pk_tts_status";
    public static final String PACKAGE_KEY_DEVICE_MODEL = "pk_devicemodel";
    public static final String PACKAGE_KEY_BIND_IS_AGREE = "pk_bind_isagree";
    public static final String PACKAGE_KEY_CONTENT_TYPE = "pk_content_type";

    public static final String PACKAGE_KEY_REQUEST_ID = "pk_requestid";
    public static final String PACKAGE_KEY_EXTEND_DATA = "pk_extenddata";

    public static final String PACKAGE_VALUE_CONTENT_TYPE_AI = "AI";
    public static final String PACKAGE_VALUE_CONTENT_TYPE_MBOX = "MBOX";
    /**
     * Same literal as SessionID.PACKAGE_VALUE_DEVICE_MODEL_X1. SessionID.getInput(String) compares
     * against its own copy, ignoring case, so changing only this constant leaves that mapping
     * untouched.
     */
    public static final String PACKAGE_VALUE_DEVICE_MODEL_X1 = "X1";

    public static final String PACKAGE_VALUE_TYPE_SMART_ASR_STREAMING = "smart_asr_streaming";
    public static final String PACKAGE_VALUE_TYPE_SMART_RECOGNIZE_RESULT = "smart_recognize_result";
    public static final String PACKAGE_VALUE_TYPE_SMART_TTS_PLAY = "smart_tts_play";
    public static final String PACKAGE_VALUE_TYPE_SMART_CONNECT = "smart_connect";
    public static final String PACKAGE_VALUE_TYPE_SMART_BIND_REQUEST = "smart_bind_request";
    public static final String PACKAGE_VALUE_TYPE_SMART_BIND_OK = "smart_bind_ok";

    // mbox --> agent
    public static final String PACKAGE_VALUE_TYPE_SMART_BIND_SUCCESS = "smart_bind_success";

    /**
     * These are bare status words without the smart_ prefix, so they never equal any
     * PACKAGE_VALUE_TYPE_SMART_* value.
     */
    public static final String PACKAGE_VALUE_ASR_STREAMING = "asr_streaming";
    public static final String PACKAGE_VALUE_LANGUAGE = "asr_language";
    public static final String PACKAGE_VALUE_VOLUME = "volume";
    public static final String PACKAGE_VALUE_STATUS_CONNECT = "connect";
    public static final String PACKAGE_VALUE_STATUS_DISCONNECT = "disconnect";

    public static final String PACKAGE_VALUE_TTS_STATUS_START = "start";
    /**
     * PACKAGE_VALUE_TTS_STATUS_STOP equals ACT_STOP ("stop"), so one literal serves both as a TTS
     * status and a playback action; "start" has no action counterpart here.
     */
    public static final String PACKAGE_VALUE_TTS_STATUS_STOP = "stop";

    /* sem_info */
    public static final String KEY_RAW_WORDS = "raw_words";
    public static final String KEY_SEMANTIC = "semantic";

    /* sem_info-->slot */
    public static final String KEY_KEY_WORDS = "keywords";
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_QUANTIFIER = "quantifier";
    public static final String KEY_QUANTIFIER_GE = "ge";

    /* client info */
    public static final String PACKAGE_KEY_LOCALE_INFO = "localeInfo";
    public static final String PACKAGE_KEY_PACKAGE_INFO = "packageInfo";
    public static final String PACKAGE_KEY_CLIENT_VERSION = "clientVersion";
    public static final String PACKAGE_KEY_SCENE_INFO = "sceneInfo";
    public static final String PACKAGE_KEY_MEMORY = "memory";
    public static final String PACKAGE_KEY_SCENE_EXT_INFO = "sceneExtInfo";
    public static final String PACKAGE_KEY_SYSTEM_INFO = "systemInfo";

    /**
     * More smart_-prefixed type values. Their suffixes repeat bare words used elsewhere, for
     * example "volume" and the record_/recognize_ values below.
     */
    public static final String PACKAGE_VALUE_TYPE_SMART_SYSTEM_INFO = "smart_system_info";
    public static final String PACKAGE_VALUE_TYPE_SMART_NOTICE = "smart_notice";
    public static final String PACKAGE_VALUE_TYPE_SMART_VOLUME = "smart_volume";
    public static final String PACKAGE_VALUE_TYPE_SMART_HEARTBEAT = "smart_heartbeat";
    public static final String PACKAGE_VALUE_TYPE_SMART_RECORD_START = "smart_record_start";
    public static final String PACKAGE_VALUE_TYPE_SMART_RECORD_STOP = "smart_record_stop";
    public static final String PACKAGE_VALUE_TYPE_SMART_RECOGNIZE_START = "smart_recognize_start";
    public static final String PACKAGE_VALUE_TYPE_SMART_SCREEN_CLEAN = "smart_screen_clean";

    /**
     * "record_start" is the tail of "smart_record_start", and "recognize_start" of
     * "smart_recognize_start". equals never confuses them, but endsWith or contains tests would.
     * "recognize_stop" has no smart_ counterpart in this class.
     */
    public static final String PACKAGE_VALUE_START_RECORDING = "record_start";
    public static final String PACKAGE_VALUE_STOP_RECORDING = "record_stop";
    public static final String PACKAGE_VALUE_START_RECOGNIZING = "recognize_start";
    public static final String PACKAGE_VALUE_STOP_RECOGNIZING = "recognize_stop";

    /**************************************AI 相关
     * start**********************************************/
    public static final String PACKAGE_VALUE_COMMAND_RESULT_SUCCESS = "success";
    public static final String PACKAGE_VALUE_COMMAND_RESULT_FAIL = "fail";
    public static final String PACKAGE_VALUE_COMMAND_TYPE_REQUEST = "request";
    /**
     * The command type takes "request" or "response", and the command result takes "success" or
     * "fail"; each pair is two plain lower-case words.
     */
    public static final String PACKAGE_VALUE_COMMAND_TYPE_RESPONSE = "response";

    public static final String PACKAGE_KEY_COMMAND_TYPE = "command_type";
    public static final String PACKAGE_KEY_COMMAND_RESULT = "command_result";
    public static final String KEY_WEB_RESULT = "web_result";
    public static final String KEY_DM_RESULT = "dm_result";
    public static final String KEY_NLG_RESULT = "nlg_result";
    public static final String KEY_NLU_RESULT = "nlu_result";
    /**
     * KEY_DA_SLOT and KEY_PARAMETERS both hold "parameters", and KEY_DA_INTENT shares "action"
     * with KEY_ACTION. Either name of a pair reaches the same field.
     */
    public static final String KEY_DA_SLOT = "parameters";
    public static final String KEY_DA_INTENT = "action";
    public static final String KEY_DA_SESSION_ID = "daSessionId";
    public static final String KEY_RESULTS = "results";
    public static final String KEY_WEB_RAW_RESULT = "web_data_raw";
    /**
     * PACKAGE_VALUE_RESULT is "result" while KEY_RESULTS is "results"; only equals keeps the
     * singular and plural apart, and "result" is also a prefix of "result_code".
     */
    public static final String PACKAGE_VALUE_RESULT = "result";
    public static final String PACKAGE_VALUE_RESULT_CODE = "result_code";
    public static final String DOMAIN_GENERAL_COMMAND = "general_command";

    // statistics keys
    public static final String PACKAGE_KEY_TEXT = "text";
    public static final String PACKAGE_KEY_AI_REPLY = "reply";
    public static final String PACKAGE_KEY_AI_VOICE_REPLY = "voiceReply";
    public static final String PACKAGE_KEY_AI_SCREEN_REPLY = "screenReply";
    public static final String PACKAGE_KEY_AI_UNSUPPORT_VOICE_REPLY = "unsupportVoiceReply";
    public static final String PACKAGE_KEY_AI_UNSUPPORT_SCREEN_REPLY = "unsupportScreenReply";
    public static final String PACKAGE_KEY_AI_ASK_AGAIN = "askAgain";
    public static final String PACKAGE_KEY_AI_OPERATION = "operation";
    public static final String PACKAGE_KEY_AI_RESULT_DATA = "resultData";
    /**
     * Unlike the other AI domain literals, FILM_NEWS is upper case, so a lower-case comparison
     * does not match it.
     */
    public static final String PACKAGE_KEY_AI_DOMAIN_FILM_NEWS = "FILM_NEWS";
    public static final String PACKAGE_KEY_AI_DOMAIN_REMIND = "remind";
    public static final String PACKAGE_KEY_AI_DOMAIN_TAKEOUT = "takeout";


    public static final String KEY_QUESTION = "question";
    public static final String KEY_DATA = "data";
    public static final String KEY_DATA_TYPE = "dataType";
    public static final String KEY_REPLY_TYPE = "replyType";
    public static final String KEY_DETAIL = "detail";
    public static final String KEY_ANSWER_TYPE = "answerType";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";

    // =====ai statics =====
    public static final String KEY_URL = "url";
    /**
     * KEY_URL ("url") and KEY_URI ("uri") differ by one letter and name different fields.
     */
    public static final String KEY_URI = "uri";
    public static final String DOMAIN_FLIGHT_TICKET = "flight_ticket"; // 机票

    // =====SLOT KEY=======
    public static final String KEY_WEB_SHOW_DATA = "show_data";

    // msg to app
    public static final String KEY_REPLY_TEXT = "replyText";
    public static final String KEY_REPLY_DATA = "replyData";
    public static final String KEY_QUICK = "quickBuildOrderTextInfo";
    public static final String KEY_PIC_URL = "picUrl";
    public static final String KEY_APP_NAME = "appName";
    public static final String KEY_HAS_NEXT = "hasNext";
    public static final String KEY_MORE_URI = "moreUri";
    public static final String KEY_ZKRATE = "zkRate";
    public static final String KEY_TO_APP = "toApp";
    public static final String KEY_TO_URI = "toUri";
    public static final String KEY_TIPS = "tips";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_STATUS = "status";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_LIST = "list";
    public static final String KEY_PRIORITY = "priority";

    /**
     * KEY_LABEL_NAME and KEY_LABEL_TYPE have the same values as KEY_LABELNAME and KEY_LABELTYPE
     * further down, so either pair reads the same fields.
     */
    public static final String KEY_LABEL_NAME = "labelName";
    public static final String KEY_LABEL_TYPE = "labelType";
    public static final String KEY_VERSION_CODE = "versionCode";



    public static final String KEY_APP_ICON = "appIcon";


    /**
     * Same literal as KEY_DA_SLOT.
     */
    public static final String KEY_PARAMETERS = "parameters";

    // slots unit
    public static final String KEY_UNCERTAIN = "uncertain";
    public static final String KEY_ACTION_PARAM = "action_param";
    public static final String KEY_RAW = "raw";

    // 天气切换
    public static final String DOMAIN_WEATHER = "weather";

    // 阿里tv远场新框架的KEY:
    public static final String KEY_DOMAIN = "domain";
    /**
     * The keys of the newer far-field framework are short lower-case words. KEY_TYPE ("type") and
     * KEY_NAME ("name") overlap with literals of other groups, such as KEY_PHONE_PERSION.
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_SCORE = "score";
    public static final String KEY_SPOKEN = "spoken";
    public static final String KEY_NORM = "norm";
    public static final String KEY_CITY = "city";
    public static final String KEY_DATE = "date";
    public static final String KEY_INTENT = "intent";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NAME = "name";
    public static final String KEY_ID = "id";


    /**
     * Two key sets describe the same temperatures: long forms ("curTemperature", "maxTemperature",
     * "minTemperature") and short forms ("curTemp", "minTemp", "maxTemp"). A reader that must
     * accept both has to look up each key.
     */
    public static final String KEY_CUR_TEMPERATURE = "curTemperature";
    public static final String KEY_MAX_TEMPERATURE = "maxTemperature";
    public static final String KEY_MIN_TEMPERATURE = "minTemperature";
    public static final String KEY_CUR_TEMP = "curTemp";
    public static final String KEY_MIN_TEMP = "minTemp";
    public static final String KEY_MAX_TEMP = "maxTemp";
    public static final String KEY_YEAR = "year";

    public static final String KEY_WEATHER_CODE = "weatherCode";
    /**
     * "web_data" is a prefix of KEY_WEB_RAW_RESULT ("web_data_raw"), so only an exact comparison
     * separates the two.
     */
    public static final String KEY_WEB_RESULT_DATA = "web_data";
    public static final String KEY_WEB_RESULT_WEATHER = "weather_detail";
    public static final String KEY_WEB_RESULT_LIST = "multi_domain_tv_list";
    public static final String KEY_WEB_RESULT_ACTION = "web_action";


    /*=========options info start=========*/

    /**
     * package_infoset
     */
    public static final String PACKAGE_KEY_OPEN_MIC = "open_mic";


    /**********************************limbo******************************************/

    // version
    public static final String KEY_MAX_VERSION = "maxVersion";
    /**
     * KEY_MAX_VERSION and KEY_MIN_VERSION are camelCase, while the packet version key
     * PACKAGE_KEY_VERSION_CODE uses the pk_ snake_case form.
     */
    public static final String KEY_MIN_VERSION = "minVersion";

    public static final String KEY_VOICE = "voice";
    /**
     * KEY_LANGUAGE is lower-case "language", while ACT_LANGUAGE is "Language" and
     * PACKAGE_VALUE_LANGUAGE is "asr_language"; these are three distinct strings.
     */
    public static final String KEY_LANGUAGE = "language";

    public static final String KEY_RELATIVE_MODE = "relative_mode";
    public static final String KEY_HUMIDITY = "humidity";
    public static final String KEY_PM25 = "pm25";
    public static final String KEY_WIND_FORE = "curWindFore";
    /**
     * Two wind-direction keys exist, "windDirectDes" and "windDirectionDesc"; they are different
     * field names and each needs its own lookup.
     */
    public static final String KEY_WID_DIRECT_DES = "windDirectDes";
    public static final String KEY_WID_DIRECTION_DESC = "windDirectionDesc";
    public static final String KEY_WIND_POWER_DES = "windPowerDes";

    /* 淘宝--》网页交互字段 */
    public static final String KEY_CANTONESE = "cantonese";                     // 粤语
    public static final String KEY_HENAN_DIALECT = "henan_dialect";             // 河南话
    public static final String KEY_MANDARIN = "mandarin";                       // 普通话
    public static final String KEY_SICHUAN_DIALECT = "sichuan_dialect";         // 四川话
    /**
     * KEY_OPENFARMIC is camelCase "openFarMic", a different string from PACKAGE_KEY_OPEN_MIC
     * ("open_mic").
     */
    public static final String KEY_OPENFARMIC = "openFarMic";                   // 远场

    /**
     * These repeat the values of KEY_LABEL_TYPE and KEY_LABEL_NAME.
     */
    public static final String KEY_LABELTYPE = "labelType";
    public static final String KEY_LABELNAME = "labelName";
    
    /**
     * 返回电商商品详情所需字段
     */
    
    public static final String KEY_PIC = "pic";
    /**
     * KEY_PRICE ("price") is a prefix of KEY_PRICE_WITH_RATE ("priceWithRate"); an exact key
     * lookup keeps them apart.
     */
    public static final String KEY_PRICE = "price";
    public static final String KEY_PRICE_WITH_RATE = "priceWithRate";
    public static final String KEY_SOLD = "sold";
    public static final String KEY_FAST_POST_FEE = "fastPostFee";


}
