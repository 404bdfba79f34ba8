package com.alibaba.ailabs.tg.sdk.aidl;

import com.alibaba.ailabs.tg.sdk.aidl.IIdcModule;

// The LAN server's binder, returned for ACTION_BIND.
interface IIdcService {
    IIdcModule createModule();
    void close();
    void closeSrv();
    void startSrv();
    void setUserId(String userId);
    String getUserId();
}
