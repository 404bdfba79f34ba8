/*
 * Declares the operations a UI manager offers: showing, hiding and querying the main dialog,
 * reacting per session to recording start and stop, volume, streaming text, recognition and
 * pretreated results, reporting device status and low memory, and registering an IUIListener.
 */
package com.yunos.tv.kernel.ui;

import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ReturnCode;

import org.json.JSONObject;

public interface IUIManager {

    public abstract void hideMainDialog();

    public abstract ReturnCode onPretreatedResult(int sessionId, ProtocolData protocolData, String action, String voiceUrl,
                                                  JSONObject data, String text);

    public abstract void onDeviceStatus(int status, Object extra, int sessionId);
    
    public abstract void onRecordStart(int sessionId);
    
    public abstract void onRecordStop(int sessionId);
    
    public abstract void onVolume(int sessionId, int volume);

    public abstract void onRecognizeResult(int sessionId, ProtocolData data);

    public abstract void onStreaming(int sessionId, String text, boolean isLast);

    public abstract void initMainDialog();

    public abstract boolean isOnLowMemory();

    public abstract void onLowMemory();

    public abstract void setUIListener(IUIListener listener);

    public abstract boolean isMainDialogShowing();

    public abstract int getDialogCid();
}
