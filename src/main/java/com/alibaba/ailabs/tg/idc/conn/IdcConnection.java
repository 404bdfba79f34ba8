/*
 * Runs one IDC socket as a packet link. It tracks the connection state, sends queued packets one
 * at a time in order, and reads each packet as a 16-byte header followed by its body. The socket
 * reports back through one inner listener, which routes connect, send, receive and close events
 * into the handle methods. Each header is checked against the assigned connection key before its
 * body is read. Decoded packets go to every registered listener and then to the supreme listener.
 * A send or receive failure, or a close while connected, moves the state to ERROR and tells the
 * same listeners.
 */
package com.alibaba.ailabs.tg.idc.conn;

import android.support.annotation.NonNull;

import com.alibaba.ailabs.tg.idc.packet.BaseIdcPacket;
import com.alibaba.ailabs.tg.idc.packet.IdcPacketFactory;
import com.alibaba.ailabs.tg.idc.packet.IdcPacketHeader;
import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class IdcConnection {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Returns the connect timeout for a socket class: 10 for IdcTcpSock and 90 for IdcRelaySock.
     * Any other class fails the logic assertion and yields 0. The match is on the exact class, so
     * a subclass of either also falls to the else branch.
     */
    public static int getTimeoutForConnect(Class<? extends IdcSockBase> classSock) {
        int timeout = 0;
        if (classSock == IdcTcpSock.class) {
            timeout = 10;
        } else if (classSock == IdcRelaySock.class) {
            timeout = 90;
        } else {
            AssertEx.logic(false);
        }
        return timeout;
    }

    /**
     * Returns the send/receive timeout used once the link is up. Both known socket classes get 40,
     * and as with the connect timeout only exact class matches are recognized.
     */
    public static int getTimeoutForSendRecv(Class<? extends IdcSockBase> classSock) {
        int timeout = 0;
        if (classSock == IdcTcpSock.class) {
            timeout = 40;
        } else if (classSock == IdcRelaySock.class) {
            timeout = 40;
        } else {
            AssertEx.logic(false);
        }
        return timeout;
    }

    /**
     * Callback for the outcome of a connect. It fires from handleConnect after the state has
     * already moved to CONNECTED or ERROR.
     */
    public interface IIdcOnConnect {
        void onConnect(IdcConnection conn, boolean bOpSucc);
    }

    /**
     * Per-packet and error callbacks. A listener registered here must unregister itself inside
     * onError, which notifyConnErr asserts.
     */
    public interface IIdcConnectionListener {
        void onRecvPacket(IdcConnection conn, BaseIdcPacket packet);

        void onError(IdcConnection conn);
    }

    public enum IdcConnectionStat {
        IDLE,
        CONNECTING,
        CONNECTED,
        ERROR
    }

    /**
     * Wraps a non-null socket and takes over its event listener.
     */
    public IdcConnection(IdcSockBase sock) {
        AssertEx.logic(sock != null);

        mSock = sock;
        mSock.setIdcSockListener(mIdcSockListener);

        // An accepted socket is already connected, so the connection starts in CONNECTED with the
        // send/receive timeout; otherwise it waits in IDLE.
        if (mSock.isAccepted()) {
            LogEx.d(tag(), "IdcConnection socket is connected!");
            mConnStat = IdcConnectionStat.CONNECTED;
            mSock.setTimeout(getTimeoutForSendRecv(mSock.getClass()));
        } else {
            mConnStat = IdcConnectionStat.IDLE;
        }
    }

    /**
     * Tears down the connection. All regular listeners and the supreme listener must already be
     * gone, which is asserted and any leftovers are logged.
     */
    public void closeObj() {
        // The state goes to ERROR first, so an onClose raised while the socket closes finds
        // neither CONNECTING nor CONNECTED and fires no callbacks.
        mConnStat = IdcConnectionStat.ERROR;

        mOnConnectListener = null;

        if (!mConnListeners.isEmpty()) {
            Iterator<IIdcConnectionListener> iter = mConnListeners.iterator();
            while (iter.hasNext()) {
                IIdcConnectionListener listener = iter.next();
                LogEx.e(tag(), "remain listener: " + listener);
            }

            AssertEx.logic("mConnListeners not empty", false);
        }

        AssertEx.logic(mSupremeConnListener == null);

        mSendList.clear();
        mRecvStat = RecvStat.IDLE;

        // mSock is cleared before the socket is closed. A receive callback still on the stack then
        // sees null in handleRecv and does not start another header read.
        if (mSock != null) {
            IdcSockBase bak = mSock;
            mSock = null;
            bak.closeObj();
        }
    }

    /**
     * Starts an outgoing connect from IDLE using the connect timeout. The result arrives later
     * through onConnect and handleConnect, and only one pending connect listener is allowed.
     */
    private void connect(IIdcOnConnect onConnect) {
        AssertEx.logic(onConnect != null);
        AssertEx.logic(IdcConnectionStat.IDLE == mConnStat);
        AssertEx.logic(mOnConnectListener == null);

        mOnConnectListener = onConnect;

        mSock.setTimeout(getTimeoutForConnect(mSock.getClass()));
        mSock.connect();

        mConnStat = IdcConnectionStat.CONNECTING;
    }

    /**
     * Completes a connect. Success switches the socket to the send/receive timeout and failure
     * sets ERROR; in both cases the stored connect listener gets the result. It is also reached
     * with false from onClose while CONNECTING.
     */
    private void handleConnect(boolean bOpSucc) {
        AssertEx.logic(IdcConnectionStat.CONNECTING == mConnStat);

        if (bOpSucc) {
            mConnStat = IdcConnectionStat.CONNECTED;
            mSock.setTimeout(getTimeoutForSendRecv(mSock.getClass()));
        } else {
            mConnStat = IdcConnectionStat.ERROR;
        }

        if (mOnConnectListener != null) {
            mOnConnectListener.onConnect(this, bOpSucc);
        }
    }

    /**
     * Adding the same listener twice fails the assertion, because HashSet.add returns false for a
     * duplicate.
     */
    public void registerConnectionListener(IIdcConnectionListener listener) {
        AssertEx.logic(listener != null);
        boolean bRet = mConnListeners.add(listener);
        AssertEx.logic(bRet);
    }

    /**
     * Removes the listener if it is present and returns whether it was; an unknown listener just
     * gives false.
     */
    public boolean unregisterConnectionListenerIf(IIdcConnectionListener listener) {
        AssertEx.logic(listener != null);
        boolean bRet = mConnListeners.remove(listener);
        return bRet;
    }

    /**
     * Only one supreme listener may be set at a time. It is told of packets and errors after all
     * regular listeners and is not required to unregister on error.
     */
    public void setSupremeConnectionListener(IIdcConnectionListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic(mSupremeConnListener == null);
        mSupremeConnListener = listener;
    }

    public void clearSupremeConnectionListenerIf() {
        mSupremeConnListener = null;
    }

    /**
     * Starts the receive loop; after each full packet, handleRecv reads the next header on its
     * own.
     */
    public void startRecvPacket() {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);

        recvPacketHeader();
    }

    /**
     * The key may be assigned only once, and never to the unassigned marker -130324. From then on
     * every outgoing packet carries it and every incoming header must match it.
     */
    public void assignConnectionKey(int key) {
        AssertEx.logic(key != -130324);
        AssertEx.logic(-130324 == mConnKey);

        LogEx.i(tag(), "assigned key: " + key);

        mConnKey = key;
    }

    /**
     * Class.cast throws ClassCastException if the socket is of another type. The socket must not
     * already have been released by closeObj.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends IdcSockBase> T getIdcSock(Class<T> classSock) {
        AssertEx.logic(mSock != null);

        T typedSock = (T) classSock.cast(mSock);

        return typedSock;
    }

    @NonNull
    public IdcSockBase getIdcSock() {
        return getIdcSock(IdcSockBase.class);
    }

    public void triggerConnError() {
        LogEx.i(tag(), "hit");
        notifyConnErr();
    }

    /**
     * Stamps the packet with the current key and queues it. The queue is FIFO because packets
     * enter at the front while doSend and handleSend work from the back. Sending starts only if
     * the queue was empty; otherwise handleSend sends the next packet when the current write ends.
     * Example: with A in flight, B and C are queued, A's completion removes A and sends B, then C
     * follows.
     */
    public void sendPacket(BaseIdcPacket packet) {
        AssertEx.logic(packet != null);

        boolean bIsEmpty = mSendList.isEmpty();

        packet.setKey(mConnKey);
        mSendList.addFirst(packet);

        if (bIsEmpty) {
            doSend();
        }
    }

    /**
     * Sends the oldest queued packet, which stays in the list until handleSend removes it. The
     * encoded buffer is rewound so the socket writes it from byte 0.
     */
    private void doSend() {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        AssertEx.logic(!mSendList.isEmpty());

        BaseIdcPacket packet = mSendList.getLast();

        LogEx.v(tag(), "send packet: " + packet);

        ByteBuffer buf = packet.encode();
        ((Buffer) buf).rewind();
        mSock.send(buf);
    }

    /**
     * Finishes the write of the oldest packet. On success the next queued packet is sent; on
     * failure the rest of the queue is dropped and a connection error is raised.
     */
    private void handleSend(boolean bOpSucc, ByteBuffer sendBuf) {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        AssertEx.logic(!mSendList.isEmpty());

        mSendList.removeLast();

        if (bOpSucc) {
            if (!mSendList.isEmpty()) {
                doSend();
            }
        } else {
            LogEx.e(tag(), "send packet failed");
            mSendList.clear();
            notifyConnErr();
        }
    }

    /**
     * Requests exactly the 16 header bytes into a fresh buffer and marks the receive state, so
     * handleRecv knows to parse a header.
     */
    private void recvPacketHeader() {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        AssertEx.logic(RecvStat.IDLE == mRecvStat);

        ByteBuffer recvBuf = ByteBuffer.allocate(16);
        mSock.recv(recvBuf, true);
        mRecvStat = RecvStat.RECV_HEADER;
    }

    /**
     * Decodes the header into mRecvedHeader and checks the key. A length below 16 or a key
     * mismatch returns false, which handleRecv turns into a connection error.
     */
    private boolean processRecvHeader(ByteBuffer buf) {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);

        boolean bSucc = false;

        int packetLen = mRecvedHeader.decodeHeader(buf);
        if (packetLen < 16) {
            LogEx.e(tag(), "decode header failed");
        } else {
            ((Buffer) buf).rewind();

            int key = mRecvedHeader.getKey();
            int packetID = mRecvedHeader.getPacketID();

            // for packet 10000 & 10100, it is acceptable to without key
            if (-130324 == mConnKey) {
                // Before a key is assigned, only packet ids 10000 and 10100 get through; once
                // assigned, every header must carry exactly that key.
                if (10000 != packetID && 10100 != packetID) {
                    LogEx.e(tag(), "unassigen key, not allow, packet id: " + packetID);
                    return bSucc;
                } else {
                    LogEx.i(tag(), "unassigen key, allow pass, packet id: " + packetID);
                }
            } else if (key != mConnKey) {
                LogEx.e(tag(), "invalid key " + key + ", expected is " + mConnKey
                        + ", packetID: " + packetID);
                return bSucc;
            }

            // The buffer is sized to the full packet length from the header, and the 16 header
            // bytes are copied in first. That leaves its position at 16, so the body is received
            // after them and the whole packet decodes from one buffer. Example: a length of 40
            // gives a 40-byte buffer with 24 bytes still to read.
            ByteBuffer recvBuf = ByteBuffer.allocate(packetLen);
            recvBuf.put(buf);

            mRecvStat = RecvStat.RECV_BODY;

            // A header-only packet of exactly 16 bytes has no body to read. It is handed straight
            // to handleRecv as a body, which decodes it and then asks for the next header.
            if (packetLen > 16) {
                mSock.recv(recvBuf, true);
            } else {
                AssertEx.logic(16 == packetLen);
                handleRecv(true, buf);
            }

            bSucc = true;
        }

        return bSucc;
    }

    /**
     * Builds the packet from the id saved in mRecvedHeader and decodes it from the whole packet
     * buffer. Unknown ids are skipped without error, so one stray packet does not drop the link.
     */
    private boolean processRecvBody(ByteBuffer buf) {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);

        boolean bSucc = false;

        int packetID = mRecvedHeader.getPacketID();

        if (!IdcPacketFactory.isRecognizedPacketID(packetID)) {
            LogEx.w(tag(), "unrecognized pakcet id " + packetID + ", discard");
            bSucc = true;
        } else {
            try {
                BaseIdcPacket packet = IdcPacketFactory.createPacket(packetID);
                if (!packet.decode(buf)) {
                    LogEx.e(tag(), "decode packet failed, id: " + packetID);
                } else {
                    AssertEx.logic(mRecvedHeader.getPacketID() == packet.getPacketID());
                    notifyRecvPacket(packet);
                    bSucc = true;
                }
            } catch (Throwable er) {
                er.printStackTrace();
            }
        }

        // Only success returns the receive state to IDLE, which recvPacketHeader requires.
        if (bSucc) {
            mRecvStat = RecvStat.IDLE;
        }

        return bSucc;
    }

    /**
     * The central receive callback routes the buffer to header or body processing by mRecvStat,
     * and after a body it starts the next header read. Any failure here ends in notifyConnErr.
     */
    private void handleRecv(boolean bOpSucc, ByteBuffer recvBuf) {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);

        boolean bSucc = false;

        if (!bOpSucc) {
            LogEx.e(tag(), "recv failed");
        } else {
            ((Buffer) recvBuf).rewind();

            // The buffer was rewound above, so decoding starts at byte 0 whatever position the
            // socket left it at.
            if (RecvStat.RECV_HEADER == mRecvStat) {
                boolean bRet = processRecvHeader(recvBuf);
                if (!bRet) {
                    LogEx.e(tag(), "recv header failed");
                } else {
                    bSucc = true;
                }
            } else if (RecvStat.RECV_BODY == mRecvStat) {
                boolean bRet = processRecvBody(recvBuf);
                if (!bRet) {
                    LogEx.e(tag(), "recv body failed");
                } else {
                    // A listener may close this connection inside its packet callback. mSock is
                    // then null and the loop stops instead of reading again.
                    if (mSock != null) {
                        recvPacketHeader();
                    } else {
                        LogEx.w(tag(), "the connection is closed on callback");
                    }

                    bSucc = true;
                }
            } else {
                AssertEx.logic(false);
                bSucc = true;
            }
        }

        if (!bSucc) {
            notifyConnErr();
        }
    }

    /**
     * Regular listeners get the packet before the supreme listener does.
     */
    private void notifyRecvPacket(BaseIdcPacket packet) {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        AssertEx.logic(packet != null);

        LogEx.v(tag(), "receive packet: " + packet.param_toString());

        int size = mConnListeners.size();
        if (size > 0) {
            // Loops over a snapshot array, so listeners can unregister during the callback without
            // breaking the loop. HashSet gives no fixed order among listeners.
            Object[] array = mConnListeners.toArray();
            for (int idx = 0; idx < size; ++idx) {
                IIdcConnectionListener listener = (IIdcConnectionListener) array[idx];
                listener.onRecvPacket(this, packet);
            }
        }

        if (mSupremeConnListener != null) {
            mSupremeConnListener.onRecvPacket(this, packet);
        }

    }

    /**
     * Moves the connection to ERROR and tells each listener. It may only run from CONNECTED, so it
     * reports at most one error per connection.
     */
    private void notifyConnErr() {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        LogEx.i(tag(), "hit");

        mConnStat = IdcConnectionStat.ERROR;

        int size = mConnListeners.size();
        if (size > 0) {
            Object[] array = mConnListeners.toArray();
            for (int idx = 0; idx < size; ++idx) {
                IIdcConnectionListener listener = (IIdcConnectionListener) array[idx];
                listener.onError(this);
            }

            AssertEx.logic("all connection listener should be removed when error occurred, this is not the duty of supreme listener",
                    mConnListeners.isEmpty());
        }

        if (mSupremeConnListener != null) {
            LogEx.i(tag(), "notify error to supreme listener");

            mSupremeConnListener.onError(this);
        }
    }

    /**
     * Listener for the single pending connect; closeObj clears it.
     */
    private IIdcOnConnect mOnConnectListener;
    private IIdcConnectionListener mSupremeConnListener;
    private HashSet<IIdcConnectionListener> mConnListeners;

    private enum RecvStat {
        IDLE,
        RECV_HEADER,
        RECV_BODY
    }

    private IdcSockBase mSock;

    private IdcConnectionStat mConnStat = IdcConnectionStat.IDLE;
    /**
     * -130324 marks a key not yet assigned. Until assignConnectionKey runs, outgoing packets are
     * stamped with it.
     */
    private int mConnKey = -130324;
    /**
     * The outgoing queue holds the newest packet at the front and the one being written at the
     * back.
     */
    private LinkedList<BaseIdcPacket> mSendList;
    private RecvStat mRecvStat = RecvStat.IDLE;
    /**
     * Holds the last decoded header. processRecvBody reads the packet id from it, so it must stay
     * unchanged between header and body.
     */
    private IdcPacketHeader mRecvedHeader = new IdcPacketHeader();

    /**
     * Forwards socket events to the handle methods. onClose raises a failed connect when
     * CONNECTING and a connection error when CONNECTED, and does nothing in IDLE or ERROR.
     */
    private IdcSockBase.IIdcSockListener mIdcSockListener = new IdcSockBase.IIdcSockListener() {

        @Override
        public void onConnect(IdcSockBase sock, boolean bOpSucc) {
            handleConnect(bOpSucc);
        }

        @Override
        public void onSend(IdcSockBase sock, boolean bOpSucc, ByteBuffer sendBuf) {
            handleSend(bOpSucc, sendBuf);
        }

        @Override
        public void onRecv(IdcSockBase sock, boolean bOpSucc, ByteBuffer recvBuf) {
            handleRecv(bOpSucc, recvBuf);
        }

        @Override
        public void onClose(IdcSockBase sock) {
            if (IdcConnectionStat.CONNECTING == mConnStat) {
                handleConnect(false);
            } else if (IdcConnectionStat.CONNECTED == mConnStat) {
                notifyConnErr();
            }
        }
    };

    {
        mConnListeners = new HashSet<IIdcConnectionListener>();
        mSendList = new LinkedList<>();
    }
}
