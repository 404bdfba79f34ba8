/*
 * Packs an input-source code and a process-wide counter into one int session ID, and reads the
 * source back out to classify an ID as near-field, remote or speaker. generateSessionId alone
 * writes the shared counter and does so under the class lock; the other methods are pure bit tests
 * on an ID.
 */
package com.yunos.tv.kernel.session;

import android.text.TextUtils;

public class SessionID {

    public static final int INPUT_REMOTE_CONTROL = 0; // 遥控器
    public static final int INPUT_REMOTE_TV = 1;
    public static final int INPUT_REMOTE_SPEAKER = 2;
    public static final int INPUT_MICROPHONES = 3;
    public static final int INPUT_FAR_DEVICE = 4; // 远场其它设备
    public static final int SESSION_ID_INVALID = -1;

    public static final String PACKAGE_VALUE_DEVICE_MODEL_X1 = "X1";

    private volatile static int mAutoSessionId = 0;

    /**
     * The counter wraps, so after 65534 the next ID carries 0. Example: input 2 with counter 5
     * gives 0x20005. An input above 15 keeps only its low 4 bits.
     */
    public static int generateSessionId(int input) {
        synchronized (SessionID.class) {
            mAutoSessionId++;
            if (mAutoSessionId >= 0xffff) {
                mAutoSessionId = 0;
            }

            // the input type sits in bits 16-19, the running counter in the low 16 bits
            return (((input) & 0x0f) << 16) | (mAutoSessionId);
        }
    }

    public static int getInput(int sessionId) {
        // SESSION_ID_INVALID (-1) decodes to 15, which equals no INPUT_ constant.
        return (sessionId >> 16 & 0xf);
    }

    public static boolean sameInput(int sessionId1, int sessionId2) {
        return getInput(sessionId1) == getInput(sessionId2);
    }

    public static boolean isVDevices(int sessionId) {
        return getInput(sessionId) != INPUT_REMOTE_CONTROL;
    }

    public static boolean isNearField(int sessionId) {
        int type = getInput(sessionId);
        return ((INPUT_REMOTE_CONTROL == type) || (INPUT_REMOTE_TV == type));
    }

    public static boolean isRemoteSpeakerDevices(int sessionId) {
        return INPUT_REMOTE_SPEAKER == (getInput(sessionId));
    }

    public static boolean isRemoteDevices(int sessionId) {
        int type = getInput(sessionId);
        return (INPUT_MICROPHONES == type) || (INPUT_REMOTE_SPEAKER == type)
            || (INPUT_FAR_DEVICE == type);
    }

    /**
     * The match on "X1" ignores case; null, empty or any other model gives INPUT_REMOTE_TV.
     */
    public static int getInput(String deviceModel) {
        if (!TextUtils.isEmpty(deviceModel) && PACKAGE_VALUE_DEVICE_MODEL_X1.equalsIgnoreCase(deviceModel)) {
            return INPUT_REMOTE_SPEAKER;
        }
        return INPUT_REMOTE_TV;
    }

}
