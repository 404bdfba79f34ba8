/*
 * Static helpers that read an event's message or code by reflection, trying the framework class
 * first and then the packaged copy, so callers get null or zero instead of an exception.
 */
package com.yunos.tv.remoteassistant.daemon;

import com.alibaba.ailabs.genisdk.utils.LogUtils;

import java.lang.reflect.Method;

public class DaemonEventUtil {
    public static String getMessage(Object event) {
        String ret = null;
        try {
            // Any failure with the framework class falls through to the packaged class, including
            // invoke throwing IllegalArgumentException when the event is of the other class.
            Class<?> clazz = Class.forName("com.android.server.NativeDaemonEvent");
            Method getMessage = clazz.getMethod("getMessage");
            ret = (String) getMessage.invoke(event);
        } catch (Exception e) {
            try {
                Class<?> clazz = Class.forName("com.yunos.tv.remoteassistant.daemon.connector.NativeDaemonEvent");
                Method getMessage = clazz.getMethod("getMessage");
                ret = (String) getMessage.invoke(event);
            } catch (Exception e1) {
                LogUtils.e("getMessage failed,e->" + e1);
            }
        }
        return ret;
    }

    public static int getCode(Object event) {
        int ret = 0;
        try {
            Class<?> clazz = null;
            try {
                clazz = Class.forName("com.android.server.NativeDaemonEvent");
            } catch (Exception e) {
                clazz = Class.forName("com.yunos.tv.remoteassistant.daemon.connector.NativeDaemonEvent");
            }
            // An event that is not an instance of the resolved class is switched to the packaged
            // class before the getter is looked up.
            if (!clazz.isInstance(event)) {
                clazz = Class.forName("com.yunos.tv.remoteassistant.daemon.connector.NativeDaemonEvent");
            }
            Method getCode = clazz.getMethod("getCode");
            ret = (int) getCode.invoke(event);
        } catch (Exception e) {
            LogUtils.e("getCode failed,e->" + e);
        }
        // Zero doubles as the failure result, so callers cannot tell it from a real code of zero.
        return ret;
    }
}
