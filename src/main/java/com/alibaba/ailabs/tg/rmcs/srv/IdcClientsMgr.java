/*
 * Keeps one shared registry of connected clients, at most one per peer address, plus the listeners
 * told when a client logs in or leaves. Accepted sockets are wrapped in IdcClient objects and
 * replace any client with the same peer address; closeClientIf and closeObj remove clients, send
 * the leave notice and then close each one. mLock guards both lists, but listener callbacks and
 * client closing run on copies after the lock is released. getInst(Context) creates the instance,
 * and freeInstIf detaches it and closes every remaining client.
 */
package com.alibaba.ailabs.tg.rmcs.srv;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.ailabs.tg.idc.conn.IdcSockBase;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * manage the Idc client instance
 * thread-safe is required
 */
public class IdcClientsMgr {
    private Context mContext;
    /**
     * Only addAcceptedSock adds entries, and it first drops any entry with the same peer address.
     */
    private LinkedList<IdcClient> mClients = new LinkedList<>();
    private LinkedList<IdcSrvDef.IRcsClientListener> mListener = new LinkedList<>();
    /**
     * Guards mClients and mListener; it is held only while copying or changing them, never during
     * callbacks or IdcClient.closeObj.
     */
    private Object mLock = new Object();

    private static volatile IdcClientsMgr mInst;

    private IdcClientsMgr(Context ctx) {
        // The application context is stored because the instance outlives whatever context it was
        // created from.
        mContext = ctx.getApplicationContext();
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Never creates an instance: returns null before getInst(Context) or after freeInstIf.
     */
    public static IdcClientsMgr getInst() {
        synchronized (IdcClientsMgr.class) {
            //may return null
            return mInst;
        }
    }

    /**
     * Double-checked creation on the volatile field; ctx is used only by the call that creates the
     * instance, and later calls ignore it.
     */
    public static IdcClientsMgr getInst(Context ctx) {
        if (null == mInst) {
            synchronized (IdcClientsMgr.class) {
                if (null == mInst) {
                    mInst = new IdcClientsMgr(ctx);
                }
            }
        }
        return mInst;
    }

    public static void freeInstIf() {
        IdcClientsMgr bak = null;
        // The field is cleared under the class lock, so new getInst calls see null while the old
        // instance closes its clients outside the lock.
        synchronized (IdcClientsMgr.class) {
            bak = mInst;
            mInst = null;
        }

        if (null != bak) {
            bak.closeObj();
        }
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    public void closeObj() {
        LogEx.i(tag(), "hit, remain client count: " + mClients.size());

        Object[] pClients = null;
        {
            synchronized (mLock) {
                // A copy is taken because closeClientIf takes mLock itself and notifies listeners,
                // which must not happen while iterating the live list.
                pClients = mClients.toArray();
            }
        }
        if (null != pClients && pClients.length > 0) {
            for (Object iter : pClients) {
                closeClientIf((IdcClient) iter);
            }
        }
    }

    /*
    * register a newly accepted socket, replacing any client with the same peer address
    * */
    public void addAcceptedSock(IdcSockBase idcSock, int port) {
        String strPeerAddr = (null != idcSock) ? idcSock.getPeerAddr() : null;
        LogEx.i(tag(), "addAcceptedSock: sock= " + idcSock + " addr= " + strPeerAddr);
        // Null sockets and empty peer addresses are logged and dropped, so no client is created.
        if (TextUtils.isEmpty(strPeerAddr)) {
            LogEx.e(tag(), "addAcceptedSock: addr is null");
            return;
        }

        // Replaced clients are collected here and notified and closed only after mLock is
        // released.
        final List<IdcClient> removeClients = new ArrayList<>();
        synchronized (mLock) {
            for (Iterator<IdcClient> iter = mClients.iterator(); iter.hasNext(); ) {
                IdcClient existClient = iter.next();
                // Exact string match, e.g. a reconnect from the same address evicts the earlier
                // client before the new one is added.
                if (existClient.getPeerAddr().equals(strPeerAddr)) {
                    LogEx.w(tag(), "addAcceptedSock: remove existed client: " + existClient);
                    removeClients.add(existClient);
                    iter.remove();
                }
            }

            IdcClient client = new IdcClient(mContext, idcSock, port);
            LogEx.i(tag(), "addAcceptedSock: new client: " + client.toString());
            mClients.add(client);
        }

        // The new client is already in the list when listeners hear that the old one left.
        for (IdcClient client : removeClients) {
            notifyClient(client, false);
            client.closeObj();
        }
    }

    private void notifyClient(IdcClient client, boolean isLogined) {
        // Login notices are refused for clients not yet logged in; leave notices go out for any
        // non-null client.
        if (null == client || (!client.isLogined() && isLogined)) {
            LogEx.e(tag(), "notifyClient: client = " + client + ", client info = " +
                    ((null != client) ? client.toString() : null));
            return;
        }

        Object[] pListeners = null;
        {
            synchronized (mLock) {
                pListeners = mListener.toArray();
            }
        }
        if (null != pListeners && pListeners.length > 0) {
            for (Object iter : pListeners) {
                if (isLogined) {
                    ((IdcSrvDef.IRcsClientListener) iter).onRcsClientLogin(client);
                } else {
                    ((IdcSrvDef.IRcsClientListener) iter).onRcsClientLeave(client);
                }
            }
        }
    }

    public void notifyClientLogin(IdcClient client) {
        notifyClient(client, true);
    }

    public void closeClientIf(IdcClient client) {
        boolean removed = false;
        synchronized (mLock) {
            // Only the caller whose remove succeeds notifies and closes, so repeated calls for one
            // client do nothing.
            removed = (null != client) && mClients.remove(client);
        }
        if (removed) {
            notifyClient(client, false);
            client.closeObj();
        }
    }

    public List<IdcClient> clients() {
        synchronized (mLock) {
            // Returns a read-only copy, so later adds and removals do not show up in it.
            return Collections.unmodifiableList(new ArrayList<>(mClients));
        }
    }

    public void registerClientListener(IdcSrvDef.IRcsClientListener listener) {
        synchronized (mLock) {
            // Null and already registered listeners are ignored.
            if (null != listener && !mListener.contains(listener)) {
                mListener.add(listener);
                LogEx.d(tag(), "registerClientListener: listener = " + listener);
            }
        }
    }

    public void unregisterClientListenerIf(IdcSrvDef.IRcsClientListener listener) {
        synchronized (mLock) {
            if (null != listener && mListener.remove(listener)) {
                LogEx.d(tag(), "unregisterClientListenerIf: listener = " + listener);
            }
        }
    }
}
