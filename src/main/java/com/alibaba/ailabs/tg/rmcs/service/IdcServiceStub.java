/*
 * Binder implementation of IIdcService whose calls each go through AssistantManager.getInstance,
 * so a manager cleared by destroy is rebuilt by the next call. Commands are forwarded as they are
 * and run later on the manager's main-thread handler.
 */
package com.alibaba.ailabs.tg.rmcs.service;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.ailabs.tg.sdk.aidl.IIdcModule;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcService;

//其中一个AIDL接口
public class IdcServiceStub extends IIdcService.Stub{
    public static final String TAG = "IdcServiceStub";

    private Context mContext;
    public IdcServiceStub(Context context){
        mContext = context.getApplicationContext();
    }

    @Override
    public IIdcModule createModule() throws RemoteException {
        // Each call returns a new IIdcModuleStub with its own client.
        return AssistantManager.getInstance(mContext).createModule(mContext);
    }

    @Override
    public void close() throws RemoteException {
        AssistantManager.getInstance(mContext).close();
    }

    @Override
    public void closeSrv() throws RemoteException {
        AssistantManager.getInstance(mContext).closeSrv();
    }

    @Override
    public void startSrv() throws RemoteException {
        AssistantManager.getInstance(mContext).startSrv();
    }

    @Override
    public void setUserId(String userId) throws RemoteException {
        Log.e(TAG, "receive command setUserId: " + userId);
        AssistantManager.getInstance(mContext).setUserId(userId);
    }

    @Override
    public String getUserId() throws RemoteException {
        // May return the previous id if a setUserId message has not been processed yet.
        return AssistantManager.getInstance(mContext).getUserId();
    }
}
