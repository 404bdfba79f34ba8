/*
 * Describes a discovered device by platform, brand, ID and type.
 */
package com.zenratra.iot.utils;

public class DeviceFoundInfo {
    public String dev_platform;
    public String dev_brand;
    public String dev_id;
    public String dev_type;
}
