package com.alibaba.ailabs.tg.idc.conn;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

public abstract class IdcSockBase {
    public interface IIdcSockListener {
        void onSend(IdcSockBase sock, boolean bOpSucc, ByteBuffer sendBuf);
        void onRecv(IdcSockBase sock, boolean bOpSucc, ByteBuffer recvBuf);
        void onConnect(IdcSockBase sock, boolean bOpSucc);
        void onClose(IdcSockBase sock);
    }

    private final String tag() {
        return LogEx.tag(this);
    }

    /**
     * A non-null listener marks the socket as open. Subclasses call it directly.
     */
    IIdcSockListener mIdcSockListener;

    /**
     * Runs once. Without a listener ever set, it only closes the inner socket.
     */
    final public void closeObj() {
        if (mIdcSockListener != null) {
            IIdcSockListener bak = mIdcSockListener;
            // Cleared before onClose, so a re-entrant closeObj only closes the inner socket.
            // onClose fires before the inner socket closes.
            mIdcSockListener = null;
            bak.onClose(this);
            closeInnerSocketIf();
        } else {
            closeInnerSocketIf();
        }
    }

    final void setIdcSockListener(IIdcSockListener listener) {
        AssertEx.logic(listener != null);
        // May be set only once per socket.
        AssertEx.logic("duplicated called", mIdcSockListener == null);
        mIdcSockListener = listener;
    }

    abstract void closeInnerSocketIf();
    abstract public boolean isAccepted();
    abstract public void setTimeout(int second);
    abstract public void connect();
    abstract public void send(ByteBuffer buf);
    abstract public void recv(ByteBuffer buf, boolean bRecvAll);
    abstract public String getPeerAddr();
}
