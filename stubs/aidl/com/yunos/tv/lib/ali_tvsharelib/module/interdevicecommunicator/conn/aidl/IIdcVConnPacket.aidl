// Stand-in for the packet interface of the other app com.yunos.tv.app.remotecontrolserver.
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl;

interface IIdcVConnPacket {
    void pre_encode();
    int length();
    void encode(out byte[] buf);
    boolean decode(in byte[] buf);
}
