/*
 * Base class for bridges that bind to ControlService and keep its LocalBinder. initBridge binds
 * with BIND_AUTO_CREATE. The connection callback stores the binder and forwards connect and
 * disconnect to the listener set by a subclass. getLocalBinder returns null until the connection
 * arrives.
 */
package com.alibaba.ailabs.genisdk.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alibaba.ailabs.genisdk.core.ControlService;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;

public class ServiceBridge {
    private ControlService.LocalBinder mLocalBinder;
    /**
     * Set by subclasses before initBridge; while it is null the callbacks only log.
     */
    protected ControlServiceBindListener mControlServiceBindListener;
    protected boolean enable = false;

    public void initBridge() {
        bindControlService();
    }

    public ControlService.LocalBinder getLocalBinder() {
        return mLocalBinder;
    }

    public boolean isBridgeEnable() {
        return enable;
    }

    private ServiceConnection serviceConntection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d("Control Service disconnected");
            if (mControlServiceBindListener != null) {
                mControlServiceBindListener.onServiceDisconnected();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d("Control Service connected");
            // The cast requires ControlService's onBind to return a LocalBinder. The binder is
            // kept after a disconnect.
            mLocalBinder = (ControlService.LocalBinder) service;
            if (mControlServiceBindListener != null) {
                mControlServiceBindListener.onServiceConnected();
            }
        }
    };

    private void bindControlService() {
        // setClass makes the intent explicit, so it always targets ControlService; the action
        // string is carried along with it.
        Intent intent = new Intent("alibaba.ailabs.genisdk.android.control.service");
        intent.setClass(SystemInfo.getContext(), ControlService.class);

        LogUtils.d( "Bind to Control Service" );
        SystemInfo.getContext().bindService(intent, serviceConntection, Context.BIND_AUTO_CREATE);
    }

    public interface ControlServiceBindListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

}
