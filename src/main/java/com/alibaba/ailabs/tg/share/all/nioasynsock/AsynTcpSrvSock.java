/*
 * Wraps a NioTcpSrvDev so that each accept commits one accept request. When it finishes, the
 * device's listener wraps the accepted NioTcpDev in an AsynTcpSock and hands it to onAccept on the
 * main looper.
 */
package com.alibaba.ailabs.tg.share.all.nioasynsock;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;

import java.io.IOException;
import java.net.SocketAddress;

//Async TCP server socket: each accept() gives one onAccept.
public class AsynTcpSrvSock {
    private final NioTcpSrvDev mDev;
    private final AsynSockPublic.ITcpSrvSockListener mListener;
    private boolean mClosed;

    public AsynTcpSrvSock(AsynSockPublic.ITcpSrvSockListener listener) throws IOException {
        AssertEx.logic(listener != null);
        mListener = listener;
        mDev = new NioTcpSrvDev();
        mDev.setNioOpListener(new NioDef.INioOpListener() {
            @Override
            public void onNioOpFinished(int nOp, NioDef.NioOpRet nor) {
                NioTcpDev dev = (NioTcpDev) nor.data1;
                // A failed result or a missing device gives a null client. A new client still
                // needs setAcceptedSocketListener before it is used.
                mListener.onAccept(AsynTcpSrvSock.this,
                        (nor.getOpResult() && dev != null) ? new AsynTcpSock(dev) : null);
            }
        });
    }

    public void bind(SocketAddress addr) throws IOException {
        mDev.nioBind(addr);
    }

    public void accept() {
        mDev.nioAccept();
    }

    public void closeObj() {
        // mClosed keeps a repeated close from closing the device twice.
        if (!mClosed) {
            mClosed = true;
            mDev.closeNioDev();
        }
    }
}
