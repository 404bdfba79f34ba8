/*
 * Wraps one NioTcpDev and turns its finished requests into ITcpSockListener calls. connect, send
 * and recv go straight to the device, which commits them to the shared selector, and each result
 * comes back through mOpListener on the main looper. An outgoing socket gets its listener from the
 * public constructor. An accepted one starts without one, so setAcceptedSocketListener must run
 * before any result of its first request arrives, or the assertion in mOpListener fails.
 */
package com.alibaba.ailabs.tg.share.all.nioasynsock;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

//Async TCP socket, outgoing or accepted by AsynTcpSrvSock.
public class AsynTcpSock {
    private String tag() { return LogEx.tag(this); }

    private final NioTcpDev mDev;
    private AsynSockPublic.ITcpSockListener mListener;
    private boolean mClosed;

    /**
     * Maps the finished op back to a callback. Any op other than OP_CONNECT and OP_WRITE is
     * treated as a receive, since NioTcpDev commits only those two and OP_READ.
     */
    private final NioDef.INioOpListener mOpListener = new NioDef.INioOpListener() {
        @Override
        public void onNioOpFinished(int nOp, NioDef.NioOpRet nor) {
            AssertEx.logic("no tcp sock listener", mListener != null);
            boolean bSucc = nor.getOpResult();
            if (SelectionKey.OP_CONNECT == nOp) {
                mListener.onConnect(AsynTcpSock.this, bSucc);
            } else if (SelectionKey.OP_WRITE == nOp) {
                mListener.onSend(AsynTcpSock.this, bSucc, (ByteBuffer) nor.data1);
            } else {
                mListener.onRecv(AsynTcpSock.this, bSucc, (ByteBuffer) nor.data1);
            }
        }
    };

    public AsynTcpSock(AsynSockPublic.ITcpSockListener listener) throws IOException {
        AssertEx.logic(listener != null);
        mListener = listener;
        mDev = new NioTcpDev();
        mDev.setNioOpListener(mOpListener);
    }

    /**
     * Used by AsynTcpSrvSock for a device it got from an accept; mListener stays null here until
     * setAcceptedSocketListener.
     */
    AsynTcpSock(NioTcpDev acceptedDev) {
        mDev = acceptedDev;
        mDev.setNioOpListener(mOpListener);
    }

    //An accepted socket gets its listener here, once, before its first request.
    public void setAcceptedSocketListener(AsynSockPublic.ITcpSockListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated called", mListener == null);
        mListener = listener;
    }

    public void setTimeout(int second) {
        mDev.setTimeout(second);
    }

    public void connect(SocketAddress addr) {
        mDev.nioConnect(addr);
    }

    public void send(ByteBuffer buf) {
        mDev.nioSend(buf);
    }

    public void recv(ByteBuffer buf, boolean bRecvAll) {
        mDev.nioRecv(buf, bRecvAll);
    }

    public void closeObj() {
        // mClosed turns a second close into a no-op. Closing the device also clears its listener,
        // so no callback follows.
        if (!mClosed) {
            mClosed = true;
            mDev.closeNioDev();
        }
    }

    public Socket getNativeSocket() {
        // The device's channel is a SocketChannel, because NioTcpDev either opens one or is given
        // an accepted one.
        return ((SocketChannel) mDev.getNioChannel()).socket();
    }

    @Override
    public String toString() {
        return tag() + " " + getNativeSocket();
    }
}
