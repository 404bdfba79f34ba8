package com.zenratra.iot.utils;

import java.lang.reflect.Method;

/**
 * Reads an Android system property, the settings through which runs and tests point the IoT
 * code's fixed addresses at this machine.
 */
public final class SysProp {

    private SysProp() {
    }

    /** The property's value, or def when it is unset or cannot be read. */
    public static String get(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String val = (String) get.invoke(null, key, def);
            return val == null || val.isEmpty() ? def : val;
        } catch (Exception e) {
            IoTLog.e("<SysProp>[get] " + key + ": " + e.getMessage());
            return def;
        }
    }
}
