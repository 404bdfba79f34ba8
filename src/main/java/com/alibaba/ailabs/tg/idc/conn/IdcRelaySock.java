/*
 * Adapts a pluggable relay channel to the IdcSockBase socket API, so callers connect, send and
 * receive through an IRelayPlugin instead of a TCP socket. connect() hands itself to the plugin,
 * which answers through onRelayConnectResult. send() and recv() each store one pending context and
 * post a message, so the work runs later on the handler's thread and completions never fire inside
 * the call. Incoming relay bytes collect in mLocalRecvBuf until a pending recv takes them. Each
 * pending operation arms its own timeout message, which closeObj cancels. A timeout fails that
 * operation through the same result path a normal completion uses.
 */
package com.alibaba.ailabs.tg.idc.conn;

import android.os.Handler;
import android.os.Message;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;

/**
 * 用于实现IDC的Relay通信
 */
public class IdcRelaySock extends IdcSockBase{
    /**
     * The socket reads doRelaySend's return as follows: 0 means the whole chunk went out, -2 means
     * the channel is busy and the send waits for onRelayChannelIdle, and any other value fails the
     * whole send.
     */
    public interface IRelayPlugin{
        void doRelayConnect(IdcRelaySock sock);
        void doRelayDisconnectIf();
        int doRelaySend(byte[] data, int offset, int len);
    }

    private final String tag() {
        return LogEx.tag(this);
    }

    private static final int MSG_WHAT_SEND_REQ = 1;
    private static final int MSG_WHAT_RECV_REQ = 2;
    /**
     * The REQ codes defer send and receive work to the handler; the TIMEOUT codes are armed by the
     * context classes below.
     */
    private static final int MSG_WHAT_CONN_TIMEOUT = 10;//连接超时
    private static final int MSG_WHAT_SEND_TIMEOUT = 20;
    private static final int MSG_WHAT_RECV_TIMEOUT = 30;
    /**
     * Lives only while a connect is pending; when mTimeout is 0 no timer is armed and the connect
     * can wait without limit.
     */
    private class ConnCtx {
        public ConnCtx() {
            if (mTimeout > 0) {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_CONN_TIMEOUT, mTimeout);
            }
        }

        public void closeObj() {
            mHandler.removeMessages(MSG_WHAT_CONN_TIMEOUT);
        }
    }
    private class SendCtx {
        public ByteBuffer buf;
        /**
         * Set only after the plugin answered -2, so onRelayChannelIdle ignores idle signals unless
         * a send is parked.
         */
        public boolean bWaitingIdle;

        public SendCtx() {
            if (mTimeout > 0) {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_SEND_TIMEOUT, mTimeout);
            }
        }

        public void closeObj() {
            mHandler.removeMessages(MSG_WHAT_SEND_TIMEOUT);
        }
    }
    private class RecvCtx {
        public ByteBuffer buf;
        /**
         * When true, a recv completes only once the caller's buffer is full; when false, any bytes
         * delivered complete it.
         */
        public boolean bRecvAll;

        public RecvCtx() {
            if (mTimeout > 0) {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_RECV_TIMEOUT, mTimeout);
            }
        }

        public void closeObj() {
            mHandler.removeMessages(MSG_WHAT_RECV_TIMEOUT);
        }
    }

    /**
     * Dispatches each message code to the matching operation or timeout result on the socket that
     * created it.
     */
    private static class MyHandler extends Handler {
        private IdcRelaySock mThis;
        public MyHandler(IdcRelaySock me) {
            mThis = me;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_WHAT_SEND_REQ == msg.what) {
                mThis.performSendOp();
            }
            else if (MSG_WHAT_RECV_REQ == msg.what) {
                mThis.performRecvOpIf();
            }
            else if (MSG_WHAT_CONN_TIMEOUT == msg.what) {
                LogEx.e(mThis.tag(), "relay connect timeout");
                mThis.onRelayConnectResult(false);
            }
            else if (MSG_WHAT_SEND_TIMEOUT == msg.what) {
                LogEx.e(mThis.tag(), "relay send timeout");
                mThis.onRelaySendResult(false);
            }
            else if (MSG_WHAT_RECV_TIMEOUT == msg.what) {
                LogEx.e(mThis.tag(), "relay recv timeout");
                mThis.onRelayRecvResult(false);
            }
        }
    }

    private IRelayPlugin mPlugin;
    private boolean mIsAccepted;
    private String mPeerAddr;
    /**
     * 0 means no timeouts are armed; setTimeout fills it and closeInnerSocketIf resets it.
     */
    private int mTimeout;//ms
    private SendCtx mSendCtx;
    private RecvCtx mRecvCtx;
    private ConnCtx mConnCtx;
    /**
     * Holds relay bytes not yet handed to a recv, always at position 0 with capacity equal to the
     * unread count, or null when nothing is buffered.
     */
    private ByteBuffer mLocalRecvBuf;
    /**
     * Handler() binds to the Looper of the constructing thread, so the socket must be built on a
     * Looper thread; deferred sends, receives and timeouts all run there.
     */
    private Handler mHandler = new MyHandler(this);

    public IdcRelaySock(IRelayPlugin plugin, String peerAddr, boolean isAccepted) {
        AssertEx.logic(plugin != null);
        AssertEx.logic(StrUtil.isValidStr(peerAddr));

        LogEx.i(tag(), "peer: " + peerAddr + ", is accepted: " + isAccepted);
        mPlugin = plugin;
        mPeerAddr = peerAddr;
        mIsAccepted = isAccepted;
    }

    @Override
    void closeInnerSocketIf() {
        LogEx.i(tag(), "hit");
        mPeerAddr = null;
        mIsAccepted = false;
        mTimeout = 0;

        // Each context field is cleared before its timer is cancelled, so nothing later sees a
        // half-closed operation.
        if (mSendCtx != null) {
            SendCtx bak = mSendCtx;
            mSendCtx = null;
            bak.closeObj();
        }
        if (mRecvCtx != null) {
            RecvCtx bak = mRecvCtx;
            mRecvCtx = null;
            bak.closeObj();
        }

        // Removing every code ensures no deferred operation or timeout reaches the listener after
        // close.
        mHandler.removeMessages(MSG_WHAT_SEND_REQ);
        mHandler.removeMessages(MSG_WHAT_RECV_REQ);
        mHandler.removeMessages(MSG_WHAT_CONN_TIMEOUT);
        mHandler.removeMessages(MSG_WHAT_SEND_TIMEOUT);
        mHandler.removeMessages(MSG_WHAT_RECV_TIMEOUT);
        // The plugin reference is dropped before disconnecting, so repeated closes call
        // doRelayDisconnectIf only once.
        if (mPlugin != null) {
            IRelayPlugin bak = mPlugin;
            mPlugin = null;
            bak.doRelayDisconnectIf();
        }
    }

    @Override
    public boolean isAccepted() {
        return mIsAccepted;
    }

    @Override
    public void setTimeout(int second) {
        LogEx.i(tag(), "timeout: " + second);
        AssertEx.logic(second > 0);
        // For example, 5 seconds becomes 5000 ms for the delayed timeout messages.
        mTimeout = second * 1000;
    }

    @Override
    public void connect() {
        AssertEx.logic("overlapped op", mConnCtx == null);
        // The timer is armed before the plugin is called, so a result delivered during
        // doRelayConnect still finds the context and cancels it.
        mConnCtx = new ConnCtx();
        mPlugin.doRelayConnect(this);
    }

    @Override
    public void send(ByteBuffer buf) {
        AssertEx.logic("invalid buf", (buf != null && buf.remaining() > 0));
        AssertEx.logic("overlapped op", mSendCtx == null);
        mSendCtx = new SendCtx();
        mSendCtx.buf = buf;
        mHandler.sendEmptyMessage(MSG_WHAT_SEND_REQ);
    }

    @Override
    public void recv(ByteBuffer buf, boolean bRecvAll) {
        AssertEx.logic("invalid buf", (buf != null && buf.remaining() > 0));
        AssertEx.logic("overlapped op", mRecvCtx == null);
        mRecvCtx = new RecvCtx();
        mRecvCtx.buf = buf;
        mRecvCtx.bRecvAll = bRecvAll;
        mHandler.sendEmptyMessage(MSG_WHAT_RECV_REQ);
    }

    /**
     * Reached from the plugin or from the connect timeout; the timer is cancelled before the
     * listener hears the result.
     */
    public void onRelayConnectResult(boolean bSucc) {
        AssertEx.logic(mConnCtx != null);
        ConnCtx bak = mConnCtx;
        mConnCtx = null;
        bak.closeObj();

        mIdcSockListener.onConnect(this, bSucc);
    }

    @Override
    public String getPeerAddr() {
        AssertEx.logic(StrUtil.isValidStr(mPeerAddr));
        return mPeerAddr;
    }

    public void onRelayRecvData(byte[] bytes) {
        AssertEx.logic(bytes != null && bytes.length > 0);
        if (mLocalRecvBuf == null) {
            // wrap shares the plugin's array without copying it.
            mLocalRecvBuf = ByteBuffer.wrap(bytes);
        }
        else {
            // For example, 6 unread bytes plus 5 new ones give an 11-byte buffer holding the old
            // bytes first.
            ByteBuffer newBuf = ByteBuffer.allocate(mLocalRecvBuf.capacity() + bytes.length);
            newBuf.put(mLocalRecvBuf.array());
            newBuf.put(bytes);
            newBuf.rewind();
            mLocalRecvBuf = newBuf;
        }

        //验证所有数据均拷贝完
        AssertEx.logic(mLocalRecvBuf.remaining() == mLocalRecvBuf.capacity());

        // Bytes that arrive while no recv is pending simply wait here for the next recv().
        performRecvOpIf();
    }

    public void onRelayChannelIdle() {
        if (mSendCtx != null && mSendCtx.bWaitingIdle) {
            mSendCtx.bWaitingIdle = false;
            performSendOp();
        }
    }

    /**
     * 这里的发送为打包型，一次全部发送出去，如果存在中间失败，则所有均失败
     */
    private void performSendOp() {
        AssertEx.logic(mSendCtx != null);
        int ret = 0;
        // A 10000-byte buffer goes out as chunks of 4096, 4096 and 1808; position advances only
        // after a chunk is accepted, so a parked send resumes at the first unsent byte.
        while (mSendCtx.buf.remaining() > 0) {
            int toSendLen = Math.min(mSendCtx.buf.remaining(), 4096);

            ret = mPlugin.doRelaySend(mSendCtx.buf.array(), mSendCtx.buf.position(), toSendLen);
            if (0 == ret) {
                mSendCtx.buf.position(mSendCtx.buf.position() + toSendLen);
            }
            else {
                if (-2 == ret) {
                    LogEx.i(tag(), "busy now, total len: " + mSendCtx.buf.capacity() + ", cur pos: " + mSendCtx.buf.position());
                    // The context and its timeout stay alive, so a channel that never turns idle
                    // ends in a send timeout.
                    mSendCtx.bWaitingIdle = true;
                }
                else {
                    LogEx.e(tag(), "send failed, total len: " + mSendCtx.buf.capacity() + ", cur pos: " + mSendCtx.buf.position());
                }
                break;
            }
        }

        // The result is reported only for full success or a hard failure; the busy case returns
        // and waits.
        if (-2 != ret) {
            onRelaySendResult(0 == ret);
        }
    }

    private void onRelaySendResult(boolean bSucc) {
        AssertEx.logic(mSendCtx != null);
        SendCtx ctxBak = mSendCtx;
        ByteBuffer bufBak = ctxBak.buf;
        // The context is cleared before the callback, so the listener may start the next send from
        // inside onSend without tripping the overlapped assertion.
        mSendCtx = null;
        ctxBak.closeObj();

        mIdcSockListener.onSend(this, bSucc, bufBak);
    }

    private void performRecvOpIf() {
        if (mRecvCtx != null && mLocalRecvBuf != null) {
            AssertEx.logic(mLocalRecvBuf.position() == 0);

            // If the caller's buffer has room, everything is moved. Otherwise, with 10 buffered
            // bytes and 4 free, the first 4 are copied and the last 6 move to a new exact-size
            // buffer.
            if (mRecvCtx.buf.remaining() >= mLocalRecvBuf.remaining()) {
                mRecvCtx.buf.put(mLocalRecvBuf);
                mLocalRecvBuf = null;
            }
            else {
                mLocalRecvBuf.position(mRecvCtx.buf.remaining());
                mRecvCtx.buf.put(mLocalRecvBuf.array(), 0, mLocalRecvBuf.position());

                ByteBuffer newBuf = ByteBuffer.allocate(mLocalRecvBuf.remaining());
                newBuf.put(mLocalRecvBuf);
                newBuf.rewind();
                mLocalRecvBuf = newBuf;
            }

            boolean bComplete;
            // A full caller buffer always completes; a partly filled one completes only when
            // bRecvAll is false, else it waits for more onRelayRecvData.
            if (mRecvCtx.buf.remaining() > 0) {
                bComplete = mRecvCtx.bRecvAll ? false : true;
            }
            else {
                bComplete = true;
            }

            if (bComplete) {
                onRelayRecvResult(true);
            }
        }
    }

    private void onRelayRecvResult(boolean bSucc) {
        AssertEx.logic(mRecvCtx != null);
        RecvCtx ctxBak = mRecvCtx;
        ByteBuffer bufBak = ctxBak.buf;
        // The context is cleared before onRecv, so the listener can post another recv from the
        // callback.
        mRecvCtx = null;
        ctxBak.closeObj();

        mIdcSockListener.onRecv(this, bSucc, bufBak);
    }
}
