package com.yunos.tv.alitvasr;

interface IAliTVASRTTSCallback {
    void onTtsStart(String text);
    void onTtsStop();
    void onException(String errorMsg);
}
