package com.yunos.tv.alitvasr.sdk;

import android.content.Context;
import android.os.Bundle;

import com.yunos.tv.alitvasr.IAliTVASRTTSCallback;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.ctrl.Controller;
import com.yunos.tv.kernel.input.IDevice;
import com.yunos.tv.kernel.input.IVDeviceStatusListener;
import com.yunos.tv.utils.AppLog;

/**
 * The inbound hub: packets and state changes of the LAN/companion clients and of the agent's
 * DisplayBridge go to the TV assistant device (1), the remote's push-to-talk to device 0, far-device
 * bundles to device 4, and the clients' TTS calls to the CoreManager. Before the Application has
 * built the CoreManager everything is dropped.
 */
public class AsrClientManager {
    private static final String TAG = "AsrClientManager";

    private static final int DEVICE_REMOTE_CONTROL = 0;
    private static final int DEVICE_TV_ASSISTANT = 1;
    private static final int DEVICE_FAR = 4;
    /** Packets from this process (DisplayBridge) have no client id: -1 stands for all clients. */
    private static final int CID_ALL = -1;

    private static volatile AsrClientManager gInstance = null;
    private final Context mContext;

    private AsrClientManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AsrClientManager getInstance(Context context) {
        if (gInstance == null) {
            synchronized (AsrClientManager.class) {
                if (gInstance == null) {
                    gInstance = new AsrClientManager(context);
                }
            }
        }
        return gInstance;
    }

    private IDevice getDevice(int devId) {
        CoreManager coreManager = CoreManager.getCoreManager();
        if (coreManager == null) {
            AppLog.e(TAG, "no core manager, device " + devId + " dropped");
            return null;
        }
        return coreManager.getDevice(devId);
    }

    public void onAssistantReceive(byte[] data) {
        onAssistantReceive(data, CID_ALL);
    }

    public void onAssistantReceive(byte[] data, int cid) {
        IDevice device = getDevice(DEVICE_TV_ASSISTANT);
        if (device != null && data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            device.onDeviceReceive(DEVICE_TV_ASSISTANT, cid, bundle);
        }
    }

    /** A LAN client entered (state 1) or left (state 0); count is the number still connected. */
    public void onAssistantStateChanged(int cid, int state, int count) {
        IDevice device = getDevice(DEVICE_TV_ASSISTANT);
        if (device != null) {
            Bundle extra = new Bundle();
            extra.putInt("count", count);
            device.onDeviceStateChanged(DEVICE_TV_ASSISTANT, state, cid, extra);
        }
    }

    public void onRemoteControlReceive(boolean start) {
        IDevice device = getDevice(DEVICE_REMOTE_CONTROL);
        if (device != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("status", start ? 1 : 2);
            device.onDeviceReceive(DEVICE_REMOTE_CONTROL, CID_ALL, bundle);
        }
    }

    public Bundle onFarDeviceData(Bundle data) {
        IDevice device = getDevice(DEVICE_FAR);
        return device != null ? device.onDeviceReceive(DEVICE_FAR, CID_ALL, data) : null;
    }

    public boolean playTTS(String text) {
        return playTTSWithCallback(text, null);
    }

    public boolean playTTSWithCallback(String text, IAliTVASRTTSCallback callback) {
        CoreManager coreManager = CoreManager.getCoreManager();
        return coreManager != null && coreManager.onProcessPlayTTS(text, callback);
    }

    public void stopTTS() {
        CoreManager coreManager = CoreManager.getCoreManager();
        if (coreManager != null) {
            coreManager.onProcessStopTTS();
        }
    }

    /** The client's scene (sceneType, pageType, payType) goes to the UI as a message from the app. */
    public Bundle updateAppScene(Bundle property) {
        Controller controller = CoreManager.getIController();
        if (controller != null) {
            controller.onDeviceStatus(IVDeviceStatusListener.STATUS_MESSAGE_FROM_APP, property, CID_ALL);
        }
        return null;
    }

    /** No part of the kernel takes client requests yet. */
    public Bundle clientToAsr(int type, Bundle data) {
        return null;
    }
}
