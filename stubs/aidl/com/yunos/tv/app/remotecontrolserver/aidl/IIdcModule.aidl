// Stand-in for the interface of the other app com.yunos.tv.app.remotecontrolserver.
package com.yunos.tv.app.remotecontrolserver.aidl;

import com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

interface IIdcModule {
    void setModuleInfo(String name, int version);
    void setClientListener(IIdcClientListener listener);
    void publish();
    boolean terminateIf();
    void sendVConnData(IIdcVConnPacket packet, int cid);
    void broadcastVConnData(IIdcVConnPacket packet);
}
