/*
 * Holds the common state of one device (id, token, name, link status, bond flag, type and an
 * optional parent), each with a plain setter and getter. The two enums pair each constant with an
 * int code. The -1 and NUM entries mark the ends of the valid range, which IoTLocalDeviceManager
 * uses to reject statuses.
 */
package com.zenratra.iot.core;

public class IoTDeviceBase {
    public enum device_status_t {
        DEV_STATUS_INVALID(-1),
        DEV_STATUS_OFFLINE(0),
        DEV_STATUS_ONLINE(1),
        DEV_STATUS_TURN_ON(2),
        DEV_STATUS_TURN_OFF(3),
        DEV_STATUS_NUM(4);

        /**
         * This field is package-visible so the device table can check status codes by range; valid
         * statuses run from 0 to 3.
         */
        int code;

        private device_status_t(int code) {
            this.code = code;
        }
    }

    public enum device_type_t {
        DEV_TYPE_INVALID(-1),
        DEV_TYPE_LAMP(0),
        DEV_TYPE_FRIDGE(1),
        DEV_TYPE_FAN(2),
        DEV_TYPE_AIR_CONDITIONER(3),
        DEV_TYPE_NUM(4);

        /**
         * Types follow the same convention as statuses: only codes 0 to 3 name real types.
         */
        int code;

        private device_type_t(int code) {
            this.code = code;
        }
    }

    protected String mDeviceId;

    protected String mDeviceToken;

    protected String mDeviceName;

    /*
     * device current basic network status, this status is from hardware, such as
     * bluetooth, wifi, gsm etc.
     */
    protected device_status_t mDeviceStatus = device_status_t.DEV_STATUS_INVALID;

    protected boolean mIsBonded = false;

    protected device_type_t mDeviceType = device_type_t.DEV_TYPE_INVALID;

    /* Notice: if one device is composed of multiple devices, we just can support
     *  one level, caonnot support more lever etc sub device of sub device.
     * */
    public IoTDeviceBase mParentDevice = null;

    /* constructor */
    public IoTDeviceBase() {
        // Only the id starts as an empty string; the token and name start as null until they are
        // set.
        mDeviceId = "";
    }

    /* set/get device id */
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /* set/get device token */
    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    /* set/get device name */
    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /* set/get bonding status */
    public void setBonded(boolean bonded) {
        this.mIsBonded = bonded;
    }

    public boolean getBonded() {
        return this.mIsBonded;
    }

    public void setDeviceStatus(device_status_t deviceStatus) {
        this.mDeviceStatus = deviceStatus;
    }

    public device_status_t getDeviceStatus() {
        return mDeviceStatus;
    }

    public void setDeviceType(device_type_t deviceType) {
        this.mDeviceType = deviceType;
    }

    public device_type_t getDeviceType() {
        return mDeviceType;
    }

    public String getDeviceTypeString() {
        // DEV_TYPE_INVALID and DEV_TYPE_NUM have no case, fall to default and return "??". A lamp
        // reports as "light", not "lamp".
        String str = "??";
        switch (mDeviceType) {
            case DEV_TYPE_LAMP:
                str = "light";
                break;
            case DEV_TYPE_FRIDGE:
                str = "fridge";
                break;
            case DEV_TYPE_FAN:
                str = "fan";
                break;
            case DEV_TYPE_AIR_CONDITIONER:
                str = "aircondition";
                break;
            default:
                break;
        }

        return str;
    }

}
