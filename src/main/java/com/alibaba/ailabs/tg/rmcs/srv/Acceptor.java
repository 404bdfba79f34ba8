/*
 * Runs two TCP acceptors as one lazily created process-wide instance. The first listens on a fixed
 * port and retries that same port after a failure. The second may move to higher ports when a bind
 * fails. A successful bind by the second acceptor on a port other than its default is stored in
 * Global.mPort and starts a scan through AssistantManager. getInst(ctx) is the only method that
 * creates the instance; freeInstIf detaches it and closes both acceptors.
 */
package com.alibaba.ailabs.tg.rmcs.srv;

import android.content.Context;

import com.alibaba.ailabs.tg.idc.IdcConst;
import com.alibaba.ailabs.tg.rmcs.Global;
import com.alibaba.ailabs.tg.rmcs.service.AssistantManager;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

public class Acceptor {
    private String tag() { return LogEx.tag(this); }
    private static volatile Acceptor mInst;
    /**
     * With a null context this returns the current instance, which may be null, and never creates
     * one. Otherwise the volatile field and the second null check inside the lock ensure that only
     * one caller constructs and starts the acceptors.
     */
    public static Acceptor getInst(Context ctx) {
        if (null==ctx) {
            return mInst;
        }
        if(null==mInst) {
            synchronized(Acceptor.class) {
                if(null==mInst) {
                    mInst = new Acceptor(ctx);
                }
            }
        }
        return mInst;
    }

    /**
     * The field is cleared under the lock, so later getInst calls see no instance. The detached
     * object is then closed outside the lock.
     */
    public static void freeInstIf() {
        Acceptor bak;
        synchronized(Acceptor.class) {
            bak = mInst;
            mInst = null;
        }

        if (null!=bak) {
            bak.closeObj();
        }
    }

    public static Acceptor getInst() {
        synchronized(Acceptor.class) {
            return mInst;
        }
    }

    public static boolean haveInst() {
        synchronized(Acceptor.class) {
            return null!=mInst;
        }
    }

    private AcceptorItem mSearchAcceptor;
    private AcceptorItem mConnAcceptor;

    private Acceptor(Context ctx) {
        mSearchAcceptor = new AcceptorItem(ctx, IdcConst.IDC_TCP_PORT, false);
        mSearchAcceptor.startAcceptor();

        // The callback runs after every bind attempt with the port that was tried. For example, if
        // the default port is busy, the first call is (false, default). The retry three seconds
        // later binds default+1, calls (true, default+1), sets Global.mPort and starts a scan.
        mConnAcceptor = new AcceptorItem(ctx, IdcConst.IDC_TCP_PORT_2, true, new AcceptorItem.IAcceptor() {
            @Override
            public void onResult(boolean b, int port) {
                if(b && port != IdcConst.IDC_TCP_PORT_2) {
                    Global.mPort = port;
                    AssistantManager manager = AssistantManager.getInstance();
                    if (null != manager) {
                        LogEx.e(tag(), "new server bind port: " + port);
                        manager.startScan();
                    }
                }
            }
        });
        mConnAcceptor.startAcceptor();
    }

    private void closeObj() {
        if (null!=mSearchAcceptor) {
            mSearchAcceptor.closeObj();
        }

        if (null!=mConnAcceptor) {
            mConnAcceptor.closeObj();
        }
        mSearchAcceptor = null;
        mConnAcceptor = null;
    }
}
