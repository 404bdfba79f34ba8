/*
 * Receives IDC packets over a bound UDP socket and hands each valid one to a listener. Exactly one
 * 1500-byte receive is kept outstanding. Each completed datagram has its header decoded, is
 * dropped if its key differs from mUdpKey or its packet ID is unknown to IdcPacketFactory, and
 * otherwise is fully decoded and delivered, after which the next receive is posted. Sending is
 * done by callers through getUdpSock(), and send completions are ignored. The listener must be
 * cleared before clossObj.
 */
package com.alibaba.ailabs.tg.idc.conn;

import com.alibaba.ailabs.tg.idc.packet.BaseIdcPacket;
import com.alibaba.ailabs.tg.idc.packet.IdcPacketFactory;
import com.alibaba.ailabs.tg.idc.packet.IdcPacketHeader;
import com.alibaba.ailabs.tg.share.all.nioasynsock.AsynSockPublic;
import com.alibaba.ailabs.tg.share.all.nioasynsock.AsynUdpSock;
import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.io.IOException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;

public class IdcUdp {
    public interface IIdcUdpListener {
        void onRecv(IdcUdp udp, BaseIdcPacket pkt);
    }

    private final String tag() {
        return LogEx.tag(this);
    }

    /**
     * Starting value checked by assignUdpKey, so a key can be assigned only once; until then,
     * datagrams are matched against this starting value.
     */
    private int mUdpKey = -130324;
    private AsynUdpSock mSock;
    private IIdcUdpListener mIdcUdpListener;
    /**
     * Guards against posting a second receive while one is outstanding.
     */
    private boolean mIsRecving;
    private AsynSockPublic.IUdpSockListener mUdpSockListener = new AsynSockPublic.IUdpSockListener() {
        @Override
        public void onSend(AsynUdpSock sock, boolean bOpSucc, ByteBuffer sendBuf, SocketAddress peerAddr) {
            //忽略
        }

        @Override
        public void onRecv(AsynUdpSock sock, boolean bOpSucc, ByteBuffer recvBuf, SocketAddress peerAddr) {
            AssertEx.logic(sock == mSock);
            handleRecv(bOpSucc, recvBuf);
        }
    };

    public IdcUdp(String name, SocketAddress bindAddr) throws IOException {
        AssertEx.logic(StrUtil.isValidStr(name));

        mSock = new AsynUdpSock(mUdpSockListener);
        // A bind failure closes the new socket before rethrowing, so the object never holds an
        // unbound socket.
        try {
            mSock.bind(bindAddr);
        } catch (SocketException ex) {
            mSock.closeObj();
            mSock = null;
            throw new RuntimeException(ex);
        }
        mSock.setTimeout(0);//udp暂不考虑IO异常
    }

    /**
     * Asserts that the listener is already cleared, so no callback can reach a closed object.
     */
    public void clossObj() {
        LogEx.i(tag(), "hit");
        AssertEx.logic(mIdcUdpListener == null);
        if (mSock != null) {
            mSock.closeObj();
            mSock = null;
        }
    }

    public AsynUdpSock getUdpSock() {
        AssertEx.logic(mSock != null);
        return mSock;
    }

    public void assignUdpKey(int key) {
        AssertEx.logic(key > 0);
        LogEx.i(tag(), "hit, set UDP key to " + key);
        AssertEx.logic(-130324 == mUdpKey);
        mUdpKey = key;
    }

    public void setUdpListener(IIdcUdpListener listener) {
        AssertEx.logic(listener != null);
        LogEx.i(tag(), "hit");
        AssertEx.logic(mIdcUdpListener == null);
        mIdcUdpListener = listener;
    }

    public void clearUdpListenerIf() {
        LogEx.i(tag(), "hit");
        mIdcUdpListener = null;
    }

    /**
     * Must not be called while a receive is pending; handleRecv clears the flag before calling it
     * again.
     */
    public void startRecvPacket() {
        AssertEx.logic(!mIsRecving);

        ByteBuffer buf = ByteBuffer.allocate(1500);//最大包长
        AssertEx.logic(mSock != null);//mSock关闭后mIdcUdpListener必为空，当前调用必为空
        mSock.recv(buf);
        mIsRecving = true;
    }

    /**
     * Every rejected datagram is only logged, and receiving still continues; only a failed receive
     * stops the loop.
     */
    private void handleRecv(boolean bOpSucc, ByteBuffer recvBuf) {
        IdcPacketHeader packetHeader = new IdcPacketHeader();
        if (!bOpSucc) {
            LogEx.e(tag(), "udp receive failed");
        }
        else {
            recvBuf.rewind();
            if (packetHeader.decodeHeader(recvBuf) < 16) {
                LogEx.e(tag(), "decode header failed");
            }
            else {
                int key = packetHeader.getKey();
                if (key != mUdpKey) {
                    LogEx.w(tag(), "invalid key " + key + ", expected is " + mUdpKey);
                }
                else {
                    int packetID = packetHeader.getPacketID();
                    if (!IdcPacketFactory.isRecognizedPacketID(packetID)) {
                        LogEx.w(tag(), "unrecognized packet ID " + packetID + ", discard");
                    }
                    else {
                        // Rewound again so the body decode reads from the first byte of the
                        // datagram, header included.
                        recvBuf.rewind();
                        BaseIdcPacket packet = IdcPacketFactory.createPacket(packetID);
                        boolean bRet = packet.decode(recvBuf);
                        if (!bRet) {
                            LogEx.w(tag(), "decode body failed");
                        }
                        else {
                            LogEx.v(tag(), "receieve UDP packet: " + packet);//debug level
                            if (mIdcUdpListener != null) {
                                mIdcUdpListener.onRecv(this, packet);
                            }
                            else {
                                LogEx.w(tag(), "udp listener is not set");
                            }
                            // The listener may have closed this object during onRecv; returning
                            // here avoids posting a receive on a null socket.
                            if (mSock == null) {
                                //当前Udp对象被Close
                                LogEx.w(tag(), "the udp socket is closed on callback");
                                return;
                            }
                        }
                    }
                }
            }
        }

        // After a failed receive nothing is reposted and mIsRecving stays true, so receiving stops
        // for good.
        if (bOpSucc) {
            AssertEx.logic(mIsRecving);
            mIsRecving = false;

            startRecvPacket();
        }
    }
}
