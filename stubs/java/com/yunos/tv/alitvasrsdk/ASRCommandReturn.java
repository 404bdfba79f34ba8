/* Stand-in for the ASR client SDK (com.yunos.tv.alitvasrsdk): a listener's answer to a command. */
package com.yunos.tv.alitvasrsdk;

import java.util.HashMap;
import java.util.Map;

public class ASRCommandReturn {
    public boolean mIsHandled;
    public boolean mOpenFarMic;
    public boolean mForceClose;
    public String mSuccessMessage;
    public String mErrorMessage;
    public String mErrorCode;
    public String mMention;
    public String mSpokenMessage;

    /** The map CoreService's handleASRCommand answers with. */
    Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("handled", String.valueOf(mIsHandled));
        map.put("openFarMic", String.valueOf(mOpenFarMic));
        map.put("forceClose", String.valueOf(mForceClose));
        map.put("successMessage", mSuccessMessage);
        map.put("errorMessage", mErrorMessage);
        map.put("errorCode", mErrorCode);
        map.put("mention", mMention);
        map.put("spokenMessage", mSpokenMessage);
        return map;
    }
}
