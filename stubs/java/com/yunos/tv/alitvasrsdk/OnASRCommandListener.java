/* Stand-in for the ASR client SDK (com.yunos.tv.alitvasrsdk): what a client app implements. */
package com.yunos.tv.alitvasrsdk;

import android.os.Bundle;

public interface OnASRCommandListener {

    /** The statuses CoreService sends through onASRStatusUpdate ("status"). */
    enum ASRStatus {
        START_RECORDING("start_recording"),
        STOP_RECORDING("stop_recording"),
        START_RECOGNIZING("start_recognizing"),
        STOP_RECOGNIZING("stop_recognizing"),
        VOLUME_UPDATE("volume_update");

        final String mName;

        ASRStatus(String name) {
            mName = name;
        }

        static ASRStatus of(String name) {
            for (ASRStatus s : values()) {
                if (s.mName.equals(name)) {
                    return s;
                }
            }
            return null;
        }
    }

    enum ASRServiceStatus {
        SERVICE_CONNECTED,
        SERVICE_DISCONNECTED
    }

    /** Result-mode bits the listener type adds. */
    enum ASRListenerType {
        DEFAULT_LISTENER(0);

        final int mMode;

        ASRListenerType(int mode) {
            mMode = mode;
        }
    }

    ASRCommandReturn onASRResult(String text, boolean isEnd);

    ASRCommandReturn onNLUResult(String asr, String nlp, String voiceId, Bundle extra);

    void onASRStatusUpdated(ASRStatus status, Bundle extra);

    void onASRServiceStatusUpdated(ASRServiceStatus status);

    Bundle getSceneInfo(Bundle extra);

    void getAppContextData(AppContextData appContextData);

    Bundle asrToClient(Bundle extra);
}
