/*
 * Carries one recognition or NLP result between parsers, the NLP engines and the listeners that
 * consume it. It holds a status code, a result type, the question, domain and intent, spoken and
 * written text, an emotion and untyped payloads, while nested holder classes group the integer
 * constants for those fields. A new instance starts as CODE_SUCCESS with type UNKNOWN, emotion
 * unknown, NLU mode IDST and return code CONTINUE, so a caller sets only what differs. Every
 * setter stores its value as given except setDomain, which keeps the first non-empty domain.
 */
package com.yunos.tv.kernel.protocol;

import android.text.TextUtils;

import com.yunos.tv.utils.StrUtils;

public class ProtocolData {

    /**
     * NLU mode values for nluMode, which defaults to IDST.
     */
    public static class NluMode {
        public static final int IDST = 0;
        public static final int DA = 1;
    }

    /**
     * Status codes for code. NlpManager answers an empty question with CODE_NO_QUESTION, or with
     * CODE_NLP_ERROR when the network is down.
     */
    public static class DataCode {
        public static final int CODE_SUCCESS = 0;
        public static final int CODE_UNKNOWN = 1;
        public static final int CODE_RECORD_ERROR = 2;
        public static final int CODE_NLP_ERROR = 3;
        public static final int CODE_NO_QUESTION =4;

        /**
         * Package-private, so classes outside this package cannot refer to it.
         */
        static final int CODE_CUSTOM_MIN = 1000;
    }

    /**
     * Result kinds for type; each value is distinct, running from 0 through 21.
     */
    public static class DataType {
        public static final int UNKNOWN = 0;
        // 搜索
        public static final int FULL_SEARCH = 1;
        // 搜索推荐
        public static final int FULL_SEARCH_RECOMMAND = 2;
        // 天气
        public static final int WEATHER = 3;
        // 回写
        public static final int FEEDBACK = 4;
        //聊天
        public static final int CHAT = 5;
        //文本
        public static final int TEXT = 6;
        //算数
        public static final int MATH = 7;
        //日期
        public static final int CALENDAR = 8;

        //历史观看视频
        public static final int Video_History = 9;

        public static final int Video_Favor = 10;

        public static final int Video_Selection = 11;

        public static final int Video_Definition = 12;

        public static final int Video_Ratio = 13;

        //ai文本输出
        public static final int AI_TEXT = 14;


        public static final int AI_FILM_NEWS = 15;
        public static final int AI_MEMO = 16;
        public static final int AI_TAKEOUT_DISH_INFO = 17;
        public static final int AI_TAKEOUT_ORDER_INFO = 18;
        public static final int AI_TAKEOUT_PAY = 19;
        public static final int AI_TAKEOUT_PAY_STATUS = 20;

        public static final int	X1_RECOMMEND		= 21;		// 推荐

    }

    /**
     * Emotion values for emotion. EMOTION_UNKNOWN is the default and is distinct from
     * EMOTION_DEFAULT.
     */
    public static class EmotionType {
        public static final int EMOTION_UNKNOWN = 0;
        public static final int EMOTION_DEFAULT = 1;
        public static final int EMOTION_COMFORT = 2;
        public static final int EMOTION_COMEON = 3;
        public static final int EMOTION_DISAGREE = 4;
        public static final int EMOTION_SURPRISED = 5;
        public static final int EMOTION_HAPPY = 6;
        public static final int EMOTION_DOUBT = 7;
        //天气
        public static final int EMOTION_WEATHER=8;

        public static final int EMOTION_CUSTOM_MIN = 1000;
    }

    private int code = ProtocolData.DataCode.CODE_SUCCESS;

    private int type = ProtocolData.DataType.UNKNOWN;

    private String question;

    private String domain;

    private String intent;

    private String spokenText;

    private String writtenText;

    private int emotion = EmotionType.EMOTION_UNKNOWN;

    /**
     * data and extraData hold untyped payloads; the generic getters below cast them to whatever
     * type the caller assigns.
     */
    private Object data;

    private Object extraData;

    private long recordTime;

    private boolean hasCommand;

    private boolean openFarMic;

    private int nluMode = NluMode.IDST;

    private ProtocolUIData uiData;

    private String serviceCode;

    private int flag;

    public static final int FLAG_SEARCH_NORMAL = 0;
    public static final int FLAG_SEARCH_REC = 1;
    public static final int FLAG_SEARCH_BACKUP = 2;

    /**
     * retCode starts at ReturnCode.CONTINUE rather than null.
     */
    private ReturnCode retCode = ReturnCode.CONTINUE;

    private String nluData;//nlu原数据
    private boolean needTts;
    private String voiceId;

    public ProtocolData() {

    }

    /**
     * Sets only the code, so every other field keeps its default. NlpManager builds an error
     * result this way and then attaches a ProtocolError as data.
     */
    public ProtocolData(int code) {
        setCode(code);
    }

    public boolean isHasCommand() {
        return hasCommand;
    }

    public void setHasCommand(boolean hasCommand) {
        this.hasCommand = hasCommand;
    }

    public boolean isOpenFarMic() {
        return openFarMic;
    }

    public void setOpenFarMic(boolean openFarMic) {
        this.openFarMic = openFarMic;
    }

    public int getNluMode() {
        return nluMode;
    }

    public void setNluMode(int nluMode) {
        this.nluMode = nluMode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getEmotion() {
        return emotion;
    }

    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * The first non-empty domain wins. An empty argument is ignored, and a stored domain is
     * replaced only while it is empty or equals "UNKNOWN" in any letter case. For example, null
     * then "WEATHER" stores WEATHER, and a later "VIDEO" is dropped; "unknown" then "MUSIC" stores
     * MUSIC.
     */
    public void setDomain(String domain) {
        if(!TextUtils.isEmpty(domain)){
            if(TextUtils.isEmpty(this.domain) || StrUtils.equalsIgnoreCase(this.domain,"UNKNOWN")){
                this.domain = domain;
            }
        }
    }

    public String getSpokenText() {
        return spokenText;
    }

    public void setSpokenText(String spokenText) {
        this.spokenText = spokenText;
    }

    public String getWrittenText() {
        return writtenText;
    }

    public void setWrittenText(String writtenText) {
        this.writtenText = writtenText;
    }

    /**
     * Unchecked cast to the type the caller expects. Because of erasure, a wrong type throws
     * ClassCastException where the result is assigned, not here.
     */
    public <T>T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public <T> T getExtraData() {
        return (T) extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    /**
     * Creates the UI data on first access and keeps it, so this never returns null. toString still
     * prints null for uiData until this is first called.
     */
    public ProtocolUIData getUiData() {
        if (uiData == null) {
            uiData = new ProtocolUIData();
        }
        return uiData;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public ReturnCode getRetCode() {
        return retCode;
    }

    public void setRetCode(ReturnCode retCode) {
        this.retCode = retCode;
    }

    public String getNluData() {
        return nluData;
    }

    public void setNluData(String nluData) {
        this.nluData = nluData;
    }

    public boolean isNeedTts() {
        return needTts;
    }

    public void setNeedTts(boolean needTts) {
        this.needTts = needTts;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    /**
     * Lists every field; data and extraData print through their own toString.
     */
    @Override
    public String toString() {
        return "ProtocolData{" +
                "code=" + code +
                ", type=" + type +
                ", question='" + question + '\'' +
                ", domain='" + domain + '\'' +
                ", intent='" + intent + '\'' +
                ", spokenText='" + spokenText + '\'' +
                ", writtenText='" + writtenText + '\'' +
                ", emotion=" + emotion +
                ", data=" + data +
                ", extraData=" + extraData +
                ", recordTime=" + recordTime +
                ", hasCommand=" + hasCommand +
                ", openFarMic=" + openFarMic +
                ", nluMode=" + nluMode +
                ", uiData=" + uiData +
                ", serviceCode='" + serviceCode + '\'' +
                ", flag=" + flag +
                ", retCode=" + retCode +
                ", nluData='" + nluData + '\'' +
                ", needTts=" + needTts +
                ", voiceId='" + voiceId + '\'' +
                '}';
    }
}
