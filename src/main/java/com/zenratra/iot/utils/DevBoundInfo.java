/*
 * Carries the result of binding a device: success flag, platform, brand, model, type, ID, token,
 * properties, byte-array fields, error text and icon.
 */
package com.zenratra.iot.utils;

public class DevBoundInfo {
    public String bindsuccess;
    public String dev_platform;
    public String dev_brand;
    public String dev_model;
    public String dev_type;
    public String dev_id;
    public String dev_token;
    public String dev_prop;
    public byte[] dev_parti_model;
    public byte[] dev_zone;
    public byte[] dev_alias;
    public byte[] extension;
    public String error;
    public String dev_icon;
}
