package com.alibaba.ailabs.tg.share.all.nioasynsock;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * Listeners of the async sockets. Each request gets exactly one call, on the main looper, after
 * the requesting call returned; a timeout or an error gives bOpSucc false. None after closeObj.
 */
public class AsynSockPublic {
    public interface ITcpSockListener {
        //sendBuf/recvBuf: the request's buffer, position at the end of the data.
        void onSend(AsynTcpSock sock, boolean bOpSucc, ByteBuffer sendBuf);
        void onRecv(AsynTcpSock sock, boolean bOpSucc, ByteBuffer recvBuf);
        void onConnect(AsynTcpSock sock, boolean bOpSucc);
    }

    public interface IUdpSockListener {
        void onSend(AsynUdpSock sock, boolean bOpSucc, ByteBuffer sendBuf, SocketAddress peerAddr);
        void onRecv(AsynUdpSock sock, boolean bOpSucc, ByteBuffer recvBuf, SocketAddress peerAddr);
    }

    public interface ITcpSrvSockListener {
        //clientSock: null when the accept failed.
        void onAccept(AsynTcpSrvSock srvSock, AsynTcpSock clientSock);
    }
}
