/*
 * Pairs a device ID with its token for a bound-device list.
 */
package com.zenratra.iot.utils;

public class DevBindListInfo_t {
    public String dev_id;
    public String dev_token;
}
