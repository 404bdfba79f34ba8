/*
 * Receives module callbacks as a Binder stub and forwards each one to the IReceiveListener, doing
 * nothing for that call when no listener is set. For incoming data it first records the sender's
 * id in the ICallback, so a reply sent with the stored id goes back to that sender.
 */
package com.alibaba.ailabs.tg.sdk;

import android.os.RemoteException;
import android.util.Log;

import com.alibaba.ailabs.tg.sdk.aidl.IIdcClientListener;

public class ClientListenerImpl extends IIdcClientListener.Stub {
    private IReceiveListener mListener;
    private ICallback mCallback;

    public ClientListenerImpl(ICallback callback, IReceiveListener listener) {
        mCallback = callback;
        mListener = listener;
    }

    private IReceiveListener getIReceiveListener() {
        return mListener;
    }

    private ICallback getClient() {
        return mCallback;
    }

    @Override
    public void onClientEnter(int cid) throws RemoteException {

        IReceiveListener listener = getIReceiveListener();
        if (listener != null) {
            // Enter and leave map to STATUS_CLIENT_ONLINE and STATUS_CLIENT_OFFLINE on the same
            // listener method.
            listener.onClientStateChanged(cid, IReceiveListener.STATUS_CLIENT_ONLINE);
        }
        Log.d(AssistantClient.TAG, "onClientEnter: cid = " + cid);
    }

    @Override
    public void onClientLeave(int cid) throws RemoteException {
        IReceiveListener listener = getIReceiveListener();
        if (listener != null) {
            listener.onClientStateChanged(cid, IReceiveListener.STATUS_CLIENT_OFFLINE);
        }
        Log.d(AssistantClient.TAG, "onClientLeave: cid = " + cid);
    }

    @Override
    public void onClientData(int cid, byte[] buf) throws RemoteException {
        Log.d(AssistantClient.TAG, "onClientData: cid = " + cid);
        ICallback client = getClient();
        if (client != null) {
            // Recorded before the listener runs, so a reply sent from inside
            // onReceivePackageFromClient with cid -1 already targets this client.
            client.setCid(cid);
        }
        IReceiveListener listener = getIReceiveListener();
        if (listener != null) {
            listener.onReceivePackageFromClient(cid, buf);
        }
    }

    @Override
    public void onModuleEnter(int modId) throws RemoteException {
        IReceiveListener listener = getIReceiveListener();
        if (listener != null) {
            listener.onModuleEnter(modId);
        }
    }
}
