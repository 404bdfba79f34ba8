/*
 * Owns one asynchronous TCP server socket bound to a port on all local addresses. Each accepted
 * client socket is handed to IdcClientsMgr, tagged with this acceptor's port. startAcceptor closes
 * any previous socket, then binds and starts accepting. On failure it schedules itself again after
 * three seconds on Global.mHandler, and a changeable acceptor first advances its port. An accept
 * callback that delivers no client also closes the server socket and schedules the same rebind.
 * The optional listener learns the outcome and the port of every bind attempt. closeObj cancels a
 * pending retry and closes the socket.
 */
package com.alibaba.ailabs.tg.rmcs.srv;

import android.content.Context;
import android.os.Handler;

import com.alibaba.ailabs.tg.idc.conn.IdcTcpSock;
import com.alibaba.ailabs.tg.rmcs.Global;
import com.alibaba.ailabs.tg.share.all.nioasynsock.AsynSockPublic;
import com.alibaba.ailabs.tg.share.all.nioasynsock.AsynTcpSock;
import com.alibaba.ailabs.tg.share.all.nioasynsock.AsynTcpSrvSock;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.net.InetSocketAddress;

public class AcceptorItem {
    private String tag() { return LogEx.tag(this); }

    public interface IAcceptor {
        void onResult(boolean success, int port);
    }

    private Context mContext;
    private int mPort;
    private AsynTcpSrvSock mTcpSrvSock;
    private boolean mIsChangeable;
    private IAcceptor mListener;

    public AcceptorItem(Context ctx, int port, boolean isChangeable, IAcceptor l) {
        Context appCtx = ctx.getApplicationContext();
        mContext = appCtx;
        mPort = port;
        mIsChangeable = isChangeable;
        mListener = l;
    }

    public AcceptorItem(Context ctx, int port, boolean isChangeable) {
        this(ctx, port, isChangeable, null);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AcceptorItem{");
        sb.append(", mTcpSrvSock=").append(mTcpSrvSock);
        sb.append(", mPort=").append(mPort);
        sb.append(", mIsChangeable=").append(mIsChangeable);
        sb.append('}');
        return sb.toString();
    }

    private void closeAcceptorIf() {
        if(null!=mTcpSrvSock) {
            mTcpSrvSock.closeObj();
            mTcpSrvSock = null;
        }
    }

    /**
     * Keeping one Runnable instance lets removeCallbacks match it, so at most one retry is pending
     * at a time.
     */
    private Runnable mRetryBindRunnable = new Runnable() {
        @Override
        public void run() {
            startAcceptor();
        }
    };

    /**
     * Any earlier pending retry is removed before posting, so repeated failures restart the
     * three-second delay instead of stacking retries. If Global.mHandler is null, nothing is
     * scheduled and the acceptor stays closed.
     */
    private void setRetryBind() {
        Handler handler = Global.mHandler;
        if(null!=handler) {
            handler.removeCallbacks(mRetryBindRunnable);
            handler.postDelayed(mRetryBindRunnable, 3000L);
        }
    }

    private void cancelRetryBind() {
        Handler handler = Global.mHandler;
        if(null!=handler) {
            handler.removeCallbacks(mRetryBindRunnable);
        }
    }

    private AsynSockPublic.ITcpSrvSockListener mSrvListener = new AsynSockPublic.ITcpSrvSockListener() {
        @Override
        public void onAccept(AsynTcpSrvSock srvSock, AsynTcpSock clientSock) {
            // accept is called again after each client, as startAcceptor does once after bind, so
            // the server socket goes on accepting.
            if (null != clientSock) {
                IdcClientsMgr.getInst(mContext).addAcceptedSock(new IdcTcpSock(clientSock), mPort);
                srvSock.accept();
                LogEx.d(tag(), "onAccept connect client socket= " + clientSock.toString());
            } else {
                LogEx.e(tag(), "socket accept failed");
                // mTcpSrvSock still refers to this closed socket until the retry's startAcceptor
                // clears it through closeAcceptorIf. Until then, getPort keeps returning the port.
                srvSock.closeObj();
                setRetryBind();
            }
        }
    };

    /**
     * Returns -1 while no server socket is held, for example between a failed bind and its retry.
     */
    public int getPort() {
        if(null!=mTcpSrvSock) {
            return mPort;
        }
        return -1;
    }

    public void closeObj() {
        cancelRetryBind();
        closeAcceptorIf();
    }

    /**
     * The port is copied before the try, so the listener reports the port actually tried even
     * after the catch increments mPort. For example, if binding 5000 fails on a changeable
     * acceptor, the listener gets (false, 5000) and the retry binds 5001.
     */
    public void startAcceptor() {
        cancelRetryBind();
        closeAcceptorIf();
        IAcceptor l = getListener();
        final int port = mPort;
        AsynTcpSrvSock sock = null;
        try {
            sock = new AsynTcpSrvSock(mSrvListener);
            sock.bind(new InetSocketAddress(port));
            sock.accept();
            // The socket is stored only after both bind and accept succeed, so the finally block
            // reports success only in that case.
            mTcpSrvSock = sock;
            LogEx.e(tag(), "success bind port info: " + toString());
        } catch (Throwable e) {
            e.printStackTrace();
            LogEx.e(tag(), "error bind port info: " + toString());
            // A socket created but never stored in mTcpSrvSock must be closed here, because
            // closeAcceptorIf cannot reach it.
            if (null != sock) {
                sock.closeObj();
            }
            closeAcceptorIf();
            setRetryBind();
            // a changeable acceptor tries the next port on retry
            if (mIsChangeable) {
                ++mPort;
                // Incrementing past Integer.MAX_VALUE wraps to a negative value, which is reset to
                // 0. Binding port 0 lets the system pick any free port.
                if (mPort < 0) { mPort = 0; }
            }
        } finally {
            // The listener is called from finally, so it runs after both success and failure. A
            // null mTcpSrvSock means the bind failed.
            if(null!=l) {
                l.onResult(null != mTcpSrvSock, port);
            }
        }
    }

    public IAcceptor getListener() { return mListener; }

    public void setListener(IAcceptor l) { mListener = l; }
}
