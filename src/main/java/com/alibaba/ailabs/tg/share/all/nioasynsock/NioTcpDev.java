/*
 * Performs TCP requests for AsynTcpSock on a non-blocking SocketChannel. Each nio* method stores
 * its address or buffer and commits one op. The selector then calls initNioOp, which starts a
 * connect, and later performNioOp, which does the I/O. A send or recv that is not yet done is
 * re-committed; otherwise NioOpRet gets the result and the request's buffer. The stored buffer is
 * cleared when its result is produced, and the overlap checks in nioSend and nioRecv rely on that.
 */
package com.alibaba.ailabs.tg.share.all.nioasynsock;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;

//NIO TCP socket device. One connect, one send and one recv may be pending at the same time.
class NioTcpDev extends NioDev {
    private String tag() { return LogEx.tag(this); }

    /**
     * Set once; a non-null value also marks that a connect has been requested.
     */
    private SocketAddress mConnAddr;
    /**
     * Error raised when starting the connect; performNioOp then reports failure without calling
     * finishConnect.
     */
    private IOException mConnErr;
    private ByteBuffer mSendBuf;
    private ByteBuffer mRecvBuf;
    private boolean mRecvAll;

    //Outgoing socket.
    public NioTcpDev() throws IOException {
    }

    //Accepted socket.
    public NioTcpDev(SocketChannel sc) throws IOException {
        super(sc);
    }

    public void nioConnect(SocketAddress addr) {
        AssertEx.logic("no connect address", addr != null);
        AssertEx.logic("connect only once", mConnAddr == null);
        mConnAddr = addr;
        commitNioReq(SelectionKey.OP_CONNECT);
    }

    //Completes when the whole buffer is sent.
    public void nioSend(ByteBuffer buf) {
        AssertEx.logic("buffer has no remaining data", buf != null && buf.remaining() > 0);
        AssertEx.logic("overlapped send op", mSendBuf == null);
        mSendBuf = buf;
        commitNioReq(SelectionKey.OP_WRITE);
    }

    //Completes when some data arrived, or with bRecvAll when the buffer is full.
    public void nioRecv(ByteBuffer buf, boolean bRecvAll) {
        AssertEx.logic("buffer has no remaining space", buf != null && buf.remaining() > 0);
        AssertEx.logic("overlapped recv op", mRecvBuf == null);
        mRecvBuf = buf;
        mRecvAll = bRecvAll;
        commitNioReq(SelectionKey.OP_READ);
    }

    @Override
    public SelectableChannel createNioChannel() throws IOException {
        return SocketChannel.open();
    }

    @Override
    public void initNioOp(int nOp) {
        if (SelectionKey.OP_CONNECT == nOp) {
            try {
                // A non-blocking connect returns at once. It either completes immediately or stays
                // pending until the selector sees OP_CONNECT.
                sc().connect(mConnAddr);
            } catch (IOException ex) {
                mConnErr = ex;
            } catch (UnresolvedAddressException ex) {
                // UnresolvedAddressException is unchecked, so it is wrapped to take the same
                // failure path as an IOException.
                mConnErr = new IOException(ex);
            }
        }
    }

    @Override
    public void performNioOp(int nOp, boolean bTimeout, NioDef.NioOpRet nor) {
        if (SelectionKey.OP_CONNECT == nOp) {
            boolean bSucc = false;
            if (!bTimeout && mConnErr == null) {
                try {
                    // A refused or broken connection throws here; it is logged and bSucc stays
                    // false.
                    bSucc = sc().finishConnect();
                } catch (IOException ex) {
                    LogEx.e(tag(), "perform nio tcp socket connect failed: " + ex.toString());
                }
            }
            nor.setOpResult(bSucc);
        } else if (SelectionKey.OP_WRITE == nOp) {
            boolean bSucc = false;
            if (!bTimeout) {
                try {
                    // A non-blocking write can take only part of the buffer. With 10000 bytes and
                    // 4096 written, 5904 remain, so the op is re-committed and performNioOp
                    // returns without filling nor, keeping mSendBuf.
                    sc().write(mSendBuf);
                    if (mSendBuf.hasRemaining()) {
                        commitNioReq(SelectionKey.OP_WRITE);
                        return;
                    }
                    bSucc = true;
                } catch (IOException ex) {
                    LogEx.e(tag(), "perform nio tcp socket send failed: " + ex.toString());
                }
            }
            nor.setOpResult(bSucc);
            nor.data1 = mSendBuf;
            // Clearing mSendBuf lets the next nioSend, even one made from onSend, pass the overlap
            // check.
            mSendBuf = null;
        } else if (SelectionKey.OP_READ == nOp) {
            boolean bSucc = false;
            if (!bTimeout) {
                try {
                    int ret = sc().read(mRecvBuf);
                    // -1 means end of stream: the request fails, and any bytes from earlier
                    // partial reads stay in the buffer.
                    if (ret < 0) {
                        LogEx.w(tag(), "peer closed");
                    } else if (mRecvBuf.hasRemaining() && (mRecvAll || ret == 0)) {
                        commitNioReq(SelectionKey.OP_READ);
                        return;
                    } else {
                        bSucc = true;
                    }
                } catch (IOException ex) {
                    LogEx.e(tag(), "perform nio tcp socket recv failed: " + ex.toString());
                }
            }
            nor.setOpResult(bSucc);
            nor.data1 = mRecvBuf;
            mRecvBuf = null;
        } else {
            AssertEx.logic(false);
        }
    }

    private SocketChannel sc() {
        return (SocketChannel) getNioChannel();
    }
}
