package com.yunos.tv.alitvasr;

import com.yunos.tv.alitvasr.IAliTVASRCallback;
import com.yunos.tv.alitvasr.IAliTVASRTTSCallback;

/** CoreService's binder for client apps (action com.yunos.tv.alitvasr.service). */
interface IAliTVASR {
    void registerCallback(String caller, IAliTVASRCallback callback, boolean uiCapable);
    void unregisterCallback(String caller);
    void setAliTVASREnable(String caller, boolean enable);
    void setResultMode(String caller, int mode);
    void setASRMode(String caller, int mode);
    void showASRUI(String caller, boolean showUI);
    boolean playTTS(String text);
    void stopTTS();
    boolean playTTSWithCallback(String text, IAliTVASRTTSCallback callback);
    Bundle updateAppScene(in Bundle property);
    Bundle onFarDeviceData(in Bundle data);
    Bundle clientToAsr(int type, in Bundle data);
}
