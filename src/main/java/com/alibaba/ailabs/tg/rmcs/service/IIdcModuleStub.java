/*
 * Binder implementation of IIdcModule that forwards every call unchanged to one IIdcModuleClient,
 * which queues the work onto the main thread. Each stub owns its own client, so every module
 * created over the service keeps separate name, version, listener and IdcModule state.
 */
package com.alibaba.ailabs.tg.rmcs.service;

import android.content.Context;
import android.os.RemoteException;

import com.alibaba.ailabs.tg.sdk.aidl.IIdcClientListener;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcModule;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcVConnPacket;

public class IIdcModuleStub extends IIdcModule.Stub{
    private IIdcModuleClient mClient;

    public IIdcModuleStub(Context context){
        // Creates the manager if none exists, then asks it for a fresh client.
        final AssistantManager mgr = AssistantManager.getInstance(context);
        mClient = mgr.createModule();
    }

    @Override
    public void setModuleInfo(String moduleNmae, int version) throws RemoteException {
        mClient.setModuleInfo(moduleNmae, version);
    }

    @Override
    public void setClientListener(IIdcClientListener l) throws RemoteException {
        mClient.setClientListener(l);
    }

    @Override
    public String getModuleName() throws RemoteException {
        return mClient.getModuleName();
    }

    @Override
    public int getModuleVersion() throws RemoteException {
        return mClient.getModuleVersion();
    }

    @Override
    public IIdcClientListener getClientListener() throws RemoteException {
        return mClient.getClientListener();
    }

    @Override
    public void publish() throws RemoteException {
        mClient.publish();
    }

    @Override
    public boolean terminateIf() throws RemoteException {
        // The client's result is ignored and true is returned.
        mClient.terminateIf();
        return true;
    }

    //关闭客户端
    @Override
    public boolean closeClientIf(int cliendId) throws RemoteException {
        return mClient.closeClientIf(cliendId);
    }

    //发送数据
    @Override
    public void sendVConnData(IIdcVConnPacket data, int clientId) throws RemoteException {
        mClient.sendVConnData(data, clientId);
    }

    //发送广播
    @Override
    public void broadcastVConnData(IIdcVConnPacket data) throws RemoteException {
        mClient.broadcastVConnData(data);
    }
}
