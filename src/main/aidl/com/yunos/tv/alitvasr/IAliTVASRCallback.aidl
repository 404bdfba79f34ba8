package com.yunos.tv.alitvasr;

/** A client app's callback, registered through IAliTVASR.registerCallback. */
interface IAliTVASRCallback {
    Map handleASRCommand(in Bundle data);
    Bundle asrToClient(int type, in Bundle data);
    String getAppContextData(in Bundle data);
    void onASRStatusUpdate(in Bundle data);
    Bundle getSceneInfo(in Bundle data);
}
