/*
 * Describes one device action by device type, name, attribute and value.
 */
package com.zenratra.iot.utils;

public class DevAction_t {
    public String dev_type = "";
    public String act_name = "";
    public String act_attribute = "";
    public String act_value = "";
}
