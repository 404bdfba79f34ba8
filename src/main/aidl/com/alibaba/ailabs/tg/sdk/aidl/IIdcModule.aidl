package com.alibaba.ailabs.tg.sdk.aidl;

import com.alibaba.ailabs.tg.sdk.aidl.IIdcClientListener;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcVConnPacket;

interface IIdcModule {
    void setModuleInfo(String name, int version);
    void setClientListener(IIdcClientListener l);
    String getModuleName();
    int getModuleVersion();
    IIdcClientListener getClientListener();
    void publish();
    boolean terminateIf();
    boolean closeClientIf(int clientId);
    void sendVConnData(IIdcVConnPacket data, int clientId);
    void broadcastVConnData(IIdcVConnPacket data);
}
