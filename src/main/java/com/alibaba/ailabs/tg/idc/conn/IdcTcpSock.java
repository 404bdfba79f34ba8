/*
 * Wraps an AsynTcpSock behind the IdcSockBase API, passing each call straight through and relaying
 * the asynchronous results to the IDC listener with this wrapper as the source. One constructor
 * adopts an already accepted socket, and the other creates an outgoing socket for a given server
 * address. Whether the socket was accepted is inferred from the stored server address being
 * absent.
 */
package com.alibaba.ailabs.tg.idc.conn;

import com.alibaba.ailabs.tg.share.all.nioasynsock.AsynSockPublic;
import com.alibaba.ailabs.tg.share.all.nioasynsock.AsynTcpSock;
import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class IdcTcpSock extends IdcSockBase{
    private final String tag() {
        return LogEx.tag(this);
    }

    /**
     * Swaps the AsynTcpSock for this wrapper in each callback and asserts that an IDC listener was
     * set before any result arrives.
     */
    private AsynSockPublic.ITcpSockListener mTcpSockListener = new AsynSockPublic.ITcpSockListener() {
        @Override
        public void onSend(AsynTcpSock sock, boolean bOpSucc, ByteBuffer sendBuf) {
            AssertEx.logic("no idc sock listener", mIdcSockListener != null);
            mIdcSockListener.onSend(IdcTcpSock.this, bOpSucc, sendBuf);
        }

        @Override
        public void onRecv(AsynTcpSock sock, boolean bOpSucc, ByteBuffer recvBuf) {
            AssertEx.logic("no idc sock listener", mIdcSockListener != null);
            mIdcSockListener.onRecv(IdcTcpSock.this, bOpSucc, recvBuf);
        }

        @Override
        public void onConnect(AsynTcpSock sock, boolean bOpSucc) {
            AssertEx.logic("no idc sock listener", mIdcSockListener != null);
            mIdcSockListener.onConnect(IdcTcpSock.this, bOpSucc);
        }
    };

    private AsynTcpSock mSock;
    private SocketAddress mSrvAddr;

    /**
     * Adopts an accepted socket and leaves mSrvAddr null, which is what isAccepted reports.
     */
    public IdcTcpSock(AsynTcpSock sock) {
        AssertEx.logic(sock != null);
        mSock = sock;
        mSock.setAcceptedSocketListener(mTcpSockListener);
    }

    public IdcTcpSock(SocketAddress addr) throws IOException {
        mSock = new AsynTcpSock(mTcpSockListener);
        // The address is only stored here; connect() uses it later.
        mSrvAddr = addr;
    }

    @Override
    void closeInnerSocketIf() {
        if (mSock != null) {
            AsynTcpSock bak = mSock;
            mSock = null;
            bak.closeObj();
        }
        mSrvAddr = null;
    }

    @Override
    public boolean isAccepted() {
        return mSrvAddr == null;
    }

    @Override
    public void setTimeout(int second) {
        mSock.setTimeout(second);
    }

    @Override
    public void connect() {
        mSock.connect(mSrvAddr);
    }

    @Override
    public void send(ByteBuffer buf) {
        mSock.send(buf);
    }

    @Override
    public void recv(ByteBuffer buf, boolean bRecvAll) {
        mSock.recv(buf, bRecvAll);
    }

    @Override
    public String getPeerAddr() {
        // Reads the address from the native socket, so it needs mSock still open.
        return mSock.getNativeSocket().getRemoteSocketAddress().toString();
    }
}
