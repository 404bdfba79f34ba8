/*
 * Wraps a client listener so that enter, leave and data callbacks arriving on binder threads are
 * posted to a Handler and delivered to the wrapped listener on that Handler's thread. A set of
 * connected ids, guarded by mLocker, filters events: enter only for a new id, leave and data only
 * for a known one. The handler checks membership again before delivering. Instances come only from
 * create, which returns null for a null listener.
 */
package com.yunos.tv.alitvasr.remoteserver;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener;

import java.util.HashSet;

public class IdcDelegateClientListener extends IIdcClientListener.Stub {
    private static final String TAG = "IdcDelegate";
    /**
     * Ids currently connected; updated on the binder thread and read again on the handler thread.
     */
    private HashSet<Integer> mClients = new HashSet<Integer>();
    private IIdcClientListener mUserListener;
    /**
     * Built with the default Handler constructor while the object is being created, so it uses the
     * Looper of the thread that calls create; that thread must have one.
     */
    private ThreadSwitchHandler mThreadSwitchHandler = new ThreadSwitchHandler(this);
    private Object mLocker = new Object();

    public static IdcDelegateClientListener create(IIdcClientListener userListener)
    {
        IdcDelegateClientListener obj = null;
        if (userListener != null){
            obj = new IdcDelegateClientListener();
            obj.mUserListener = userListener;
        }
        return obj;
    }

    private IdcDelegateClientListener() {
    }

    @Override
    public void onClientEnter(int cid) throws android.os.RemoteException {
        // don't run in binder thread
        boolean bRet = false;
        Message msg = null;

        synchronized(mLocker) {
            // A repeated enter for an id already in the set returns false and posts nothing.
            bRet = mClients.add(cid);
            if (bRet) {
                // what carries the cid and arg1 carries the event kind, so removeMessages(cid) can
                // clear one client's queued events.
                msg = mThreadSwitchHandler.obtainMessage(cid);
                msg.arg1 = IdcDelegateClientListener.MsgType.client_enter.ordinal();
                mThreadSwitchHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClientLeave(int cid) throws android.os.RemoteException {
        boolean bRet = false;
        Message msg = null;

        synchronized(mLocker) {
            bRet = mClients.remove(cid);
            if (bRet) {
                // Clears this client's queued events. Example: enter then leave before the handler
                // runs removes the enter message, so the listener gets only the leave.
                mThreadSwitchHandler.removeMessages(cid); // rm event's queue which belong to cid
                msg = mThreadSwitchHandler.obtainMessage(cid);
                msg.arg1 = IdcDelegateClientListener.MsgType.client_leave.ordinal();
                mThreadSwitchHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClientData(int cid, byte[] buf) throws android.os.RemoteException {
        Message msg = null;

        synchronized(mLocker) {
            // Data from an id that is not connected is dropped.
            if (mClients.contains(cid)) {
                msg = mThreadSwitchHandler.obtainMessage(cid);
                msg.arg1 = IdcDelegateClientListener.MsgType.client_data.ordinal();
                msg.obj = buf;
                mThreadSwitchHandler.sendMessage(msg);
            }
        }
    }

    private static class ThreadSwitchHandler extends Handler {
        private IdcDelegateClientListener mThis;

        public ThreadSwitchHandler(IdcDelegateClientListener me){
            mThis = me;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean bContain = false;
            IdcDelegateClientListener.MsgType emMsgType;
            int cid;

            cid = msg.what;
            // arg1 holds the MsgType ordinal set by the posting method.
            emMsgType = IdcDelegateClientListener.MsgType.values()[msg.arg1];
            try {
                // Delivery holds mLocker, so binder callbacks wait while the wrapped listener
                // runs. Example: a leave quickly followed by a re-enter skips the leave, because
                // the id is back in the set, and then delivers the enter.
                synchronized(mThis.mLocker){
                    bContain = mThis.mClients.contains(cid);
                    if (IdcDelegateClientListener.MsgType.client_enter == emMsgType) {
                        if (bContain) mThis.mUserListener.onClientEnter(cid);
                    } else if (IdcDelegateClientListener.MsgType.client_leave == emMsgType) {
                        if (!bContain) mThis.mUserListener.onClientLeave(cid);
                    } else if (IdcDelegateClientListener.MsgType.client_data == emMsgType) {
                        if (bContain)
                            mThis.mUserListener.onClientData(cid, (byte[])msg.obj);
                    } else {
                        LogEx.e(TAG, "invalid msg type");
                    }
                }
            } catch (RemoteException e){
                String s = "cid: "+msg.what+", msg: "+emMsgType+", exception: "+e.toString();
                LogEx.e(TAG, s);
            }
        }
    }

    private enum MsgType {
        client_enter,
        client_leave,
        client_data
    }
}
