package com.alibaba.ailabs.tg.share.all.nioasynsock;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Base of the NIO devices: a non-blocking channel whose requests (one per SelectionKey op) the
 * selector thread performs through performNioOp once the channel is ready or the request's
 * timeout has passed. The result goes to the owner's listener on the main looper.
 */
abstract class NioDev {
    private final SelectableChannel mChannel;
    private volatile int mTimeout;
    /** Main looper only; null once the device is closed, so no result is delivered after that. */
    volatile NioDef.INioOpListener mOpListener;

    //Selector thread only.
    SelectionKey mKey;
    int mArmedOps;
    final long[] mDeadlines = new long[5];

    NioDev() throws IOException {
        mChannel = createNioChannel();
        mChannel.configureBlocking(false);
    }

    //For an accepted socket.
    NioDev(SocketChannel sc) throws IOException {
        mChannel = sc;
        mChannel.configureBlocking(false);
    }

    /**
     * Seconds a request may wait, counted from its commit; 0 = no limit.
     */
    void setTimeout(int seconds) {
        mTimeout = seconds;
    }

    void commitNioReq(int nOp) {
        AsynSockModule.selector().commit(this, nOp, mTimeout);
    }

    SelectableChannel getNioChannel() {
        return mChannel;
    }

    void setNioOpListener(NioDef.INioOpListener listener) {
        mOpListener = listener;
    }

    //Pending requests end without a result.
    void closeNioDev() {
        mOpListener = null;
        try {
            mChannel.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        NioSelector selector = AsynSockModule.selectorIf();
        if (selector != null) {
            selector.forget(this);
        }
    }

    public abstract SelectableChannel createNioChannel() throws IOException;
    public abstract void initNioOp(int nOp);
    public abstract void performNioOp(int nOp, boolean bTimeout, NioDef.NioOpRet nor);
}
