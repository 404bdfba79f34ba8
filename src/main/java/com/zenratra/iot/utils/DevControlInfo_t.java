/*
 * Directs one action to a device identified by ID and token.
 */
package com.zenratra.iot.utils;

public class DevControlInfo_t {
    public String dev_id = "";
    public String dev_token = "";
    public DevAction_t action = new DevAction_t();
}
