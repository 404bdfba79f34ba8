package com.yunos.tv.alitvasr.sdk;

import com.yunos.tv.alitvasr.IAliTVASRCallback;
import com.yunos.tv.alitvasr.sdk.ClientInfo;

/** CoreService's inner binder (action com.yunos.tv.alitvasr.inner.service). */
interface IServer {
    ClientInfo getClientInfo(String caller);
    Bundle oprClientProp(String caller, int type, String data);
    IAliTVASRCallback getClientCallback(String caller);
    IBinder getIBinder(int type);
}
