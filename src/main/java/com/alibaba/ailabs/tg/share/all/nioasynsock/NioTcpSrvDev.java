/*
 * Wraps a server socket channel as a NIO device that binds once and then accepts one connection
 * per request. The state moves from idle to ready in nioBind, from ready to accepting in
 * nioAccept, and back to ready or on to error when performNioOp handles the OP_ACCEPT result. A
 * successful accept hands the caller a new NioTcpDev in the result's data1. A failed or timed-out
 * accept leaves the device in error, and nothing here moves it out, so a later nioAccept trips the
 * ready assertion.
 */
package com.alibaba.ailabs.tg.share.all.nioasynsock;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

//NIO TCP server socket device.
class NioTcpSrvDev extends NioDev {
    //----------------------------------------------------------------------------------------------
    private enum TcpSrvStat {
        idle, ready, accepting, error
    };

    /**
     * Guards call order: each public method asserts the state it needs before changing it.
     */
    private TcpSrvStat mStat = TcpSrvStat.idle;
    //----------------------------------------------------------------------------------------------
    private String tag() { return LogEx.tag(this); }


    //----------------------------------------------------------------------------------------------
    public NioTcpSrvDev() throws IOException {
        //0: accept never times out.
        setTimeout(0);
    }

    //----------------------------------------------------------------------------------------------
    public void nioBind(SocketAddress addr) throws IOException {
        AssertEx.logic(addr != null);
        AssertEx.logic(TcpSrvStat.idle == mStat);

        // If bind throws, the state stays idle, so bind can be tried again.
        ssc().socket().bind(addr);

        mStat = TcpSrvStat.ready;
    }

    //----------------------------------------------------------------------------------------------
    public void nioAccept() {
        AssertEx.logic(TcpSrvStat.ready == mStat);
        // Set before the request is committed, so a second nioAccept before this one completes
        // fails the ready assertion instead of overlapping.
        mStat = TcpSrvStat.accepting;

        //Now commit accept IO request.
        commitNioReq(SelectionKey.OP_ACCEPT);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public SelectableChannel createNioChannel() throws IOException {
        return ServerSocketChannel.open();
    }

    @Override
    public void initNioOp(int nOp) {
        // Nothing to do here.
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void performNioOp(int nOp, boolean bTimeout, NioDef.NioOpRet nor) {
        if (SelectionKey.OP_ACCEPT == nOp) {
            performNioOp_accept(bTimeout, nor);
        } else {
            AssertEx.logic(false);
        }
    }

    private void performNioOp_accept(boolean bTimeout, NioDef.NioOpRet nor) {
        // The loop below exits on its first pass, and its breaks only pick the outcome. A timeout,
        // an accept failure or a wrapper failure all end in error; only a channel that is both
        // accepted and wrapped succeeds.
        AssertEx.logic(TcpSrvStat.accepting == mStat);
        boolean bSucc = false;
        NioTcpDev dev = null;

        for (int trycnt = 0; true; ++trycnt) {
            if (bTimeout) {
                bSucc = false;
                break;
            }

            SocketChannel sc = null;
            try {
                sc = ssc().accept();
            } catch (IOException ex) {
                LogEx.e(tag(), "perform nio tcp server socket accept failed: " + ex.toString());
                bSucc = false;
                break;
            }

            try {
                dev = new NioTcpDev(sc);
            } catch (IOException ex) {
                LogEx.e(tag(), "create tcp dev failed: " + ex.toString());
                dev = null;
                bSucc = false;
                break;
            }

            bSucc = true;
            break;
        }

        if (bSucc) {
            nor.setOpResult(true);
            // The caller takes the accepted connection from data1, and the server goes back to
            // ready so nioAccept may be called again.
            nor.data1 = (Object) dev;
            mStat = TcpSrvStat.ready;
        } else {
            nor.setOpResult(false);
            nor.data1 = null;
            mStat = TcpSrvStat.error;
        }
    }

    //----------------------------------------------------------------------------------------------
    private ServerSocketChannel ssc() {
        // The cast holds as long as getNioChannel returns the channel made by createNioChannel
        // above.
        return (ServerSocketChannel)getNioChannel();
    }

}
