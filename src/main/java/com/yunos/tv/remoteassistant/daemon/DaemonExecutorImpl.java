/*
 * Lazily created singleton that starts a native daemon connector by reflection and sends commands
 * through it. setDaemonConnector must run first: it loads the framework or packaged connector
 * classes, builds a callback proxy that forwards to the given IDaemonConnector, constructs the
 * connector, caches its execute method and runs it on a new thread. execute then invokes the
 * cached method. canExecuteCommand is true only once the method is cached and the connector has
 * reported a connection.
 */
package com.yunos.tv.remoteassistant.daemon;

import com.alibaba.ailabs.genisdk.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class DaemonExecutorImpl implements IDaemonExecutor {
    private static final String TAG = "DeamonExecutorImpl";
    private static final String DAEMON_TAG = "ZenraTraConnector";

    private Object mConnector;
    private Method mExecuteMethod;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile DaemonExecutorImpl sInstance;
    private IDaemonConnector mDaemonConnector;

    public static DaemonExecutorImpl getInstance() {
        if (sInstance == null) {
            synchronized (DaemonExecutorImpl.class) {
                if (sInstance == null) {
                    sInstance = new DaemonExecutorImpl();
                }
            }
        }
        return sInstance;
    }

    @Override
    public Object execute(String cmd, Object ...params) {
        // Builds log text only, each parameter followed by a comma, so execute("x", 1, 2) logs
        // params:1,2,.
        String paramStr = "";
        for (Object param : params) {
            paramStr += param + ",";
        }
        LogUtils.d("execute "+ cmd + ", params:" + paramStr);
        try {
            // params goes in as the varargs Object[]; failures, including a null method when setup
            // never succeeded, are logged and yield null.
            return mExecuteMethod.invoke(mConnector, cmd, params);
        } catch (Exception e) {
            LogUtils.e("Failed to execute " + cmd + ", e=" + e);
        }
        return null;
    }

    public boolean canExecuteCommand() {
        return mExecuteMethod != null && mDaemonConnector != null && mDaemonConnector.isDaemonConnected();
    }

    private DaemonExecutorImpl() {

    }

    public void setDaemonConnector(IDaemonConnector connector) {
        // Assigned first because the proxy below reads this field whenever a callback arrives.
        mDaemonConnector = connector;
        try {
            Class<?> INativeDaemonConnectorCallbacks = null;
            Class<?> NativeDaemonConnector = null;
            try {
                INativeDaemonConnectorCallbacks = Class.forName("com.android.server.INativeDaemonConnectorCallbacks");
                NativeDaemonConnector = Class.forName("com.android.server.NativeDaemonConnector");
            } catch (Exception e) {
                INativeDaemonConnectorCallbacks = getClass().getClassLoader().loadClass("com.yunos.tv.remoteassistant.daemon.connector.INativeDaemonConnectorCallbacks");
                NativeDaemonConnector = getClass().getClassLoader().loadClass("com.yunos.tv.remoteassistant.daemon.connector.NativeDaemonConnector");
            }
            Object INativeDaemonConnectorCallbacksInstance = Proxy
                    .newProxyInstance(INativeDaemonConnectorCallbacks.getClassLoader(), new Class[]{INativeDaemonConnectorCallbacks}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Dispatch matches method names only; every other call returns -1.
                            if (method.getName().equals("onDaemonConnected")) {
                                mDaemonConnector.onDaemonConnected();
                                return null;
                            } else if (method.getName().equals("onEvent")) {
                                return mDaemonConnector.onEvent((int) args[0], (String) args[1], (String[]) (String[]) args[2]);
                            } else {
                                return -1;
                            }
                        }
                    });
            // Passed positionally to the first declared constructor, so their order and types must
            // match it exactly.
            Object[] params = {INativeDaemonConnectorCallbacksInstance, "zenratra", 200, DAEMON_TAG, 25};
            Constructor[] constructors = NativeDaemonConnector.getDeclaredConstructors();
            // setAccessible lets a non-public constructor be invoked.
            for (Constructor constructor : constructors) {
                constructor.setAccessible(true);
            }

            mConnector = constructors[0].newInstance(params);

            mExecuteMethod = NativeDaemonConnector.getDeclaredMethod("execute", String.class, Object[].class);
            // The connector runs as a Runnable on a thread named DAEMON_TAG; onDaemonConnected
            // later arrives through the proxy.
            Thread thread = new Thread((Runnable) mConnector, DAEMON_TAG);
            thread.start();
        } catch (Exception e) {
            // Setup failures are logged with each stack frame and not rethrown, so the caller sees
            // no error.
            e.printStackTrace();
            LogUtils.e("onCreate, service start failed:" + e);
            StackTraceElement[] elements = e.getStackTrace();
            for (StackTraceElement item: elements) {
                LogUtils.e("classname:" + item.getClassName() + ", methodname:" + item.getMethodName() + ", linenum:" + item.getLineNumber());
            }
        }
    }

}
