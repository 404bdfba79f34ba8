/*
 * Reports a new status string for the device with the given ID.
 */
package com.zenratra.iot.utils;

public class DeviceStateChangeInfo {
    public String dev_id;
    public String dev_status;
}
