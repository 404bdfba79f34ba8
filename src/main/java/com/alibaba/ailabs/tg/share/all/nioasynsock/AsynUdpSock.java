/*
 * Wraps a NioUdpDev and reports each finished receive to IUdpSockListener.onRecv on the main
 * looper. It passes the request's buffer from data1 and the sender address from data2. No send is
 * offered here, so onSend is never called from this class.
 */
package com.alibaba.ailabs.tg.share.all.nioasynsock;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

//Async UDP socket.
public class AsynUdpSock {
    private final NioUdpDev mDev;
    private final AsynSockPublic.IUdpSockListener mListener;
    private boolean mClosed;

    public AsynUdpSock(AsynSockPublic.IUdpSockListener listener) throws IOException {
        AssertEx.logic(listener != null);
        mListener = listener;
        mDev = new NioUdpDev();
        // Every result is passed to onRecv, whether it succeeded or not; a timeout comes through
        // with bOpSucc false.
        mDev.setNioOpListener(new NioDef.INioOpListener() {
            @Override
            public void onNioOpFinished(int nOp, NioDef.NioOpRet nor) {
                // Only receives are requested.
                mListener.onRecv(AsynUdpSock.this, nor.getOpResult(), (ByteBuffer) nor.data1, (SocketAddress) nor.data2);
            }
        });
    }

    public void bind(SocketAddress addr) throws SocketException {
        mDev.nioBind(addr);
    }

    public void setTimeout(int second) {
        mDev.setTimeout(second);
    }

    //One datagram into buf.
    public void recv(ByteBuffer buf) {
        mDev.nioRecv(buf);
    }

    public void closeObj() {
        // mClosed makes closeObj idempotent; after the first call the device delivers no more
        // results.
        if (!mClosed) {
            mClosed = true;
            mDev.closeNioDev();
        }
    }

    public DatagramSocket getNativeDatagramSocket() {
        // The device's channel is a DatagramChannel, so this returns its underlying
        // DatagramSocket, for example to read the bound local port.
        return ((DatagramChannel) mDev.getNioChannel()).socket();
    }
}
