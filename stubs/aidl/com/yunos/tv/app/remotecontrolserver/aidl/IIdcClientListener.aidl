// Stand-in for the interface of the other app com.yunos.tv.app.remotecontrolserver.
package com.yunos.tv.app.remotecontrolserver.aidl;

interface IIdcClientListener {
    void onClientEnter(int cid);
    void onClientLeave(int cid);
    void onClientData(int cid, in byte[] buf);
}
