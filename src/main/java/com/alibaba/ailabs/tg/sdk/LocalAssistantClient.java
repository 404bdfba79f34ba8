/*
 * In-process variant of AssistantClient: it takes a module straight from the AssistantManager
 * singleton instead of binding to a service, so there is no connection state, retry or waiting.
 * The module is created, described and published once in the constructor, and every send goes to
 * it directly.
 */
package com.alibaba.ailabs.tg.sdk;

import android.content.Context;
import android.util.Log;

import com.alibaba.ailabs.tg.rmcs.service.AssistantManager;
import com.alibaba.ailabs.tg.rmcs.service.IIdcModuleClient;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcVConnPacket;

public class LocalAssistantClient implements ICallback {

    public static final String TAG = "LocalAssistantClient";

    private Context mContext;
    private IIdcModuleClient mClient;

    public LocalAssistantClient(Context context, String moduleName, IReceiveListener listener) {
        mContext = context.getApplicationContext();
        initIIdcModule(moduleName, listener);
    }

    private void initIIdcModule(String moduleName, IReceiveListener listener) {
        try {
            // If any step throws, the error is only logged and mClient may stay null, in which
            // case every send returns false.
            mClient = AssistantManager.getInstance(mContext).createModule();
            mClient.setModuleInfo(moduleName, Utils.getAppVersionCode(mContext));
            mClient.setClientListener(new ClientListenerImpl(this, listener));
            mClient.publish();
        } catch (Exception e) {
            Log.e(TAG, "initIIdcModule: " + e.getLocalizedMessage());
        }
    }

    /**
     * Releases nothing; the module stays published.
     */
    public void stop() {
    }

    private int mCid;

    @Override
    public void setCid(int cid) {
        mCid = cid;
    }

    public int getCid() {
        return mCid;
    }

    public boolean sendPackageToClient(IIdcVConnPacket packet) {
        // Uses the id recorded by the last onClientData, which is 0 until any data has arrived.
        return sendPackageToClient(packet, mCid);
    }

    public boolean sendPackageToClient(IIdcVConnPacket packet, int cid) {
        boolean ret = false;
        try {
            IIdcModuleClient module = mClient;
            if (module != null) {
                module.sendVConnData(packet, cid);
                ret = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean sendBroadcastToClient(IIdcVConnPacket packet) {
        boolean ret = false;
        try {
            IIdcModuleClient module = mClient;
            if (module != null) {
                module.broadcastVConnData(packet);
                ret = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void setUserId(String userId) {
        Log.e(TAG, "setUserId: " + userId);
        // The user id goes to the AssistantManager singleton, not to mClient.
        AssistantManager.getInstance(mContext).setUserId(userId);
    }
}
