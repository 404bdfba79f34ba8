/*
 * Models a lamp found by a Hilink scan, keeping the scan JSON as its profile and its "subDeviceId"
 * as the device id. createToken stores a fresh random hex token as the device token, setToken
 * loads one directly, and validateToken compares a presented token against it case-insensitively.
 */
package com.zenratra.iot.hilink;

import com.zenratra.iot.core.IoTDeviceBase;
import com.zenratra.iot.hilink.util.HilinkLog;

import org.json.JSONObject;

import java.security.SecureRandom;

public class HilinkDevice extends IoTDeviceBase {

    private String mProfile;
    static final public int HILINK_OK = 0;
    static final public int HILINK_ERR = -1;

    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();
    private static final int TOKEN_BYTES = 32;


    public HilinkDevice() {
        mIsBonded = false;
        mProfile = null;
    }

    /**
     * A null scan result is only logged and leaves every field at its default; otherwise the
     * device starts unbonded and online as a lamp.
     */
    public HilinkDevice(JSONObject scanResultObj) {
        if (null == scanResultObj) {
            HilinkLog.e("scanResultObj null");
        } else {

            mIsBonded = false;
            mDeviceStatus = device_status_t.DEV_STATUS_ONLINE;
            mDeviceType = device_type_t.DEV_TYPE_LAMP;

            setProfile(scanResultObj);
        }

    }

    void setProfile(JSONObject obj) {
        mProfile = obj.toString();
        HilinkLog.d("setProfile is "+mProfile);

        // A missing "subDeviceId" gives an empty device id.
        String udn = obj.optString("subDeviceId", "");
        setDeviceId(udn);
     }

    public String getProfile() {
        return mProfile;
    }

    /**
     * Returns null and leaves the token unchanged when userId is null; the userId value plays no
     * part in the token.
     */
    public String createToken(String userId) {
        String input_data = null;

        if (null == userId) {
            HilinkLog.e("userId null");
        } else {
            input_data = randomTokenHex();

            HilinkLog.d("<HilinkDevice>[createToken] input_data created");
            mDeviceToken = input_data;
            HilinkLog.d("<HilinkDevice>[createToken] DeviceToken set");
        }

        return input_data;
    }

    void setToken(String token) {
        mDeviceToken = token;
     }

    private static String randomTokenHex() {
        byte[] bytes = new byte[TOKEN_BYTES];
        TOKEN_RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking stops negative bytes from sign-extending; 32 bytes give 64 lowercase hex
            // characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public boolean validateToken(String access_token) {
        boolean ret = true;

        // A null access_token throws NullPointerException; a null stored token makes validation
        // fail.
        if (!access_token.equalsIgnoreCase(mDeviceToken)) {
            HilinkLog.e("validate token failed");
            ret = false;
        }

        return ret;
    }
}
