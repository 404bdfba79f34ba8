package com.alibaba.ailabs.tg.sdk.aidl;

// Events of a published module: clients entering, leaving and sending data, and its own id.
interface IIdcClientListener {
    void onClientEnter(int cid);
    void onClientLeave(int cid);
    void onClientData(int cid, in byte[] buf);
    void onModuleEnter(int modId);
}
