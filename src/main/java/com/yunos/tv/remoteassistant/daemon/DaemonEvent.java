/*
 * Wraps a native daemon event object and reads its command number, code, message and raw text
 * through reflection. The constructor checks the object's class name, resolves the four getter
 * methods once and keeps the object. Each getter then invokes its cached Method on that object,
 * casts the result and passes any reflection failure up to the caller.
 */
package com.yunos.tv.remoteassistant.daemon;

import com.alibaba.ailabs.genisdk.utils.SystemInfo;

import java.lang.reflect.Method;

public class DaemonEvent {
    private static final String TAG = "DaemonEvent";
    private Object mDaemonConnector;

    private Method getCmdNumber;
    private Method getCode;
    private Method getMessage;
    private Method getRawEvent;
    private Class<?> mNativeDaemonEvent;

    public DaemonEvent(Object daemonConnector) throws Exception {
        // Only an object of the framework class or of the packaged copy is accepted; anything
        // else throws.
        String className = daemonConnector.getClass().getName();
        if ("com.android.server.NativeDaemonEvent".equals(className)
                || "com.yunos.tv.remoteassistant.daemon.connector.NativeDaemonEvent".equals(className)) {
            try {
                mNativeDaemonEvent = daemonConnector.getClass();
            } catch (Exception e) {
                mNativeDaemonEvent = SystemInfo.getContext().getClassLoader().loadClass("com.yunos.tv.remoteassistant.daemon.connector.NativeDaemonEvent");
            }
            mDaemonConnector = daemonConnector;
            // Lookups use getDeclaredMethod on the exact accepted class, so a missing getter makes
            // the constructor throw NoSuchMethodException.
            getCmdNumber = mNativeDaemonEvent.getDeclaredMethod("getCmdNumber");
            getCode = mNativeDaemonEvent.getDeclaredMethod("getCode");
            getMessage = mNativeDaemonEvent.getDeclaredMethod("getMessage");
            getRawEvent = mNativeDaemonEvent.getDeclaredMethod("getRawEvent");
        } else {
            throw new Exception("Wrong object! class name:" + className + ", com.android.server.NativeDaemonEvent expected.");
        }
    }

    public int getCmdNumber() throws Exception {
        // The (int) cast unboxes the Integer returned by invoke; a null result would throw
        // NullPointerException.
        return (int)getCmdNumber.invoke(mDaemonConnector);
    }

    public int getCode() throws Exception {
        return (int)getCode.invoke(mDaemonConnector);
    }

    public String getMessage() throws Exception {
        return (String)getMessage.invoke(mDaemonConnector);
    }

    public String getRawEvent() throws Exception {
        return (String)getRawEvent.invoke(mDaemonConnector);
    }

}
