package com.yunos.tv.alitvasr.sdk;

import com.yunos.tv.alitvasr.sdk.VKeyEvent;

interface ISendData {
    void sendKeyEvent(in VKeyEvent keyEvent);
    void onSendPackageToClient(String commandType, in byte[] data, int socketID);
    void onBroadcastPackageToClient(String commandType, in byte[] data);
}
