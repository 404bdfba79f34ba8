/*
 * Wraps a datagram channel as a NIO device that, once bound, can have one send and one receive
 * outstanding at the same time, each tracked in its own context. nioSend and nioRecv check
 * preconditions, store the buffer (and the target address for a send) in mSendCtx or mRecvCtx, and
 * commit OP_WRITE or OP_READ. performNioOp then runs the matching single-shot send or receive and
 * reports through the NioOpRet. A failure or timeout in either direction sets mStat to error and
 * raises mIOErr, which fails the other direction too and blocks new requests.
 */
package com.alibaba.ailabs.tg.share.all.nioasynsock;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.io.IOException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

//NIO UDP socket device.
class NioUdpDev extends NioDev {
    //----------------------------------------------------------------------------------------------
    private enum UdpStat {
        idle, ready, error
    };

    private UdpStat mStat = UdpStat.idle;
    /**
     * Shared by the send and receive paths: once one direction fails, the other direction's
     * pending operation is reported as failed without touching the channel.
     */
    private boolean mIOErr;//If some IO error happened in last operation.
    //----------------------------------------------------------------------------------------------
    private String tag() { return LogEx.tag(this); }


    //----------------------------------------------------------------------------------------------
    public NioUdpDev() throws IOException {
        // A non-zero timeout, unlike the TCP server device, which uses 0 for no timeout; a request
        // that ends with bTimeout set is reported as failed below.
        setTimeout(40);
    }

    //----------------------------------------------------------------------------------------------
    public void nioBind(SocketAddress addr) throws SocketException {
        AssertEx.logic("no bind address", addr != null);
        AssertEx.logic("invalid socket status", UdpStat.idle == mStat);

        dc().socket().bind(addr);

        mStat = UdpStat.ready;
    }

    //----------------------------------------------------------------------------------------------
    public void nioSend(ByteBuffer buf, SocketAddress addr) {
        AssertEx.logic("empty buffer", buf != null);
        AssertEx.logic("buffer has no remaining space", buf.remaining() > 0);
        AssertEx.logic("no send address", addr != null);
        AssertEx.logic("invalid socket status", UdpStat.ready == mStat);
        // Only one send may be outstanding; mSendCtx stays non-null from here until
        // performNioOp_send clears it.
        AssertEx.logic("overlapped send op", mSendCtx == null);

        //Connection error happened. Should re-open NIO channel.
        if (mIOErr) {
            // After a failure mStat is also error, so the status assertion above already fires.
            // This return is what stops the request when AssertEx is set not to crash, and since
            // nothing is committed, the caller gets no completion for this call.
            LogEx.e(tag(), "UDP IO error");
            return;
        }

        mSendCtx = new SendCtx();
        mSendCtx.buf = buf;
        mSendCtx.addr = addr;

        //Now commit send IO request.
        commitNioReq(SelectionKey.OP_WRITE);
    }

    //----------------------------------------------------------------------------------------------
    public void nioRecv(ByteBuffer buf) {
        AssertEx.logic("empty buffer", buf != null);
        AssertEx.logic("buffer has no remaining space", buf.remaining() > 0);
        AssertEx.logic("invalid socket status", UdpStat.ready == mStat);
        // Independent of mSendCtx, so a receive can be pending while a send is.
        AssertEx.logic("overlapped recv op", mRecvCtx == null);

        //Connection error happened. Should re-open NIO channel.
        if (mIOErr) {
            LogEx.e(tag(), "UDP IO error");
            return;
        }

        mRecvCtx = new RecvCtx();
        mRecvCtx.buf = buf;

        //Now commit recv IO request.
        commitNioReq(SelectionKey.OP_READ);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public SelectableChannel createNioChannel() throws IOException {
        return DatagramChannel.open();
    }

    @Override
    public void initNioOp(int nOp) {
        // Nothing to do here.
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void performNioOp(int nOp, boolean bTimeout, NioDef.NioOpRet nor) {
        if (SelectionKey.OP_WRITE == nOp) {
            performNioOp_send(bTimeout, nor);
        } else if (SelectionKey.OP_READ == nOp) {
            performNioOp_recv(bTimeout, nor);
        } else {
            AssertEx.logic(false);
        }
    }

    private void performNioOp_send(boolean bTimeout, NioDef.NioOpRet nor) {
        // A concurrent recv may already have failed and moved the device to error.
        AssertEx.logic(UdpStat.ready == mStat || mIOErr);
        // mIOErr and the error state are always set together, so a raised flag must come with
        // error.
        AssertEx.logic(! mIOErr || UdpStat.error == mStat);
        AssertEx.logic(mSendCtx != null);

        int toSendLen = mSendCtx.buf.remaining();
        AssertEx.logic(toSendLen > 0);

        int ret = -1;
        for (int trycnt = 0; true; ++trycnt) {
            // A timeout, or a failure already recorded by the receive path, fails this send
            // without calling the channel.
            if (bTimeout || mIOErr) {
                ret = -1;
                break;
            }

            try {
                // DatagramChannel.send writes the whole datagram or nothing and returns 0 when the
                // socket cannot take it now. With a 100-byte buffer, a return of 100 succeeds and
                // a return of 0 counts as failure.
                ret = dc().send(mSendCtx.buf, mSendCtx.addr);
            } catch (IOException ex) {
                ret = -1;
                LogEx.e(tag(), "perform nio udp socket send failed: " + ex.toString());
                break;
            }

            break;
        }

        boolean bSucc = (ret == toSendLen);

        //Notify NIO operation finished.
        nor.setOpResult(bSucc);
        nor.data1 = (Object) mSendCtx.buf;//data1: remaining send buffer(argument of nioSend).
        nor.data2 = (Object) mSendCtx.addr;//data2: send address(argument of nioSend).

        //Set current stage ready for next NIO send operation.
        mSendCtx = null;
        // Any failure here moves the whole device to error, which also fails the receive side.
        // Success clears the flag, but only when the flag was already clear, because a raised flag
        // forces failure above.
        mStat = (bSucc) ? UdpStat.ready : UdpStat.error;
        mIOErr = (bSucc) ? false : true;
    }

    private void performNioOp_recv(boolean bTimeout, NioDef.NioOpRet nor) {
        // A concurrent send may already have failed and moved the device to error.
        AssertEx.logic(UdpStat.ready == mStat || mIOErr);
        AssertEx.logic(! mIOErr || UdpStat.error == mStat);
        AssertEx.logic(mRecvCtx != null);

        int toRecvLen = mRecvCtx.buf.remaining();
        AssertEx.logic(toRecvLen > 0);

        SocketAddress addr = null;
        for (int trycnt = 0; true; ++trycnt) {
            // A timeout, or a failure already recorded by the send path, leaves addr null and so
            // reports failure.
            if (bTimeout || mIOErr) {
                break;
            }

            try {
                // On a non-blocking channel, receive returns null when no datagram is waiting,
                // which counts as failure here. A datagram longer than the buffer's remaining
                // space is cut to fit, and the rest is dropped.
                addr = dc().receive(mRecvCtx.buf);
            } catch (IOException ex) {
                addr = null;
                LogEx.e(tag(), "perform nio udp socket receive failed: " + ex.toString());
                break;
            }

            break;
        }

        boolean bSucc = (addr != null);

        //Notify NIO operation finished.
        nor.setOpResult(bSucc);
        nor.data1 = (Object) mRecvCtx.buf;//data1: recv buffer(argument of nioRecv).
        nor.data2 = (Object) addr;//data2: source address of the received datagram.

        //Set current stage ready for next NIO recv operation.
        mRecvCtx = null;
        // Same shared rule as the send side: a null address or a timeout puts the whole device in
        // error.
        mStat = (bSucc) ? UdpStat.ready : UdpStat.error;
        mIOErr = (bSucc) ? false : true;
    }

    //----------------------------------------------------------------------------------------------
    private DatagramChannel dc() {
        return (DatagramChannel)getNioChannel();
    }

    //----------------------------------------------------------------------------------------------
    private class SendCtx {
        public ByteBuffer buf;
        public SocketAddress addr;
    }
    /**
     * Non-null while a send is outstanding; it holds the caller's buffer and target until the
     * result is reported.
     */
    private SendCtx mSendCtx;


    private class RecvCtx {
        public ByteBuffer buf;
    }
    /**
     * Non-null while a receive is outstanding.
     */
    private RecvCtx mRecvCtx;
}
