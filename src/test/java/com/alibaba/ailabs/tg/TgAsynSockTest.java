package com.alibaba.ailabs.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.ailabs.tg.share.all.nioasynsock.AsynSockModule;
import com.alibaba.ailabs.tg.share.all.nioasynsock.AsynSockPublic;
import com.alibaba.ailabs.tg.share.all.nioasynsock.AsynTcpSock;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The async socket layer's rules: one result per request, on the main looper, never inside the
// call; a timeout ends the request with false; nothing after closeObj.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TgAsynSockTest {
    private final List<String> mEvents = new ArrayList<>();
    private ServerSocket mSrv;
    private Socket mPeer;
    private AsynTcpSock mSock;

    private final AsynSockPublic.ITcpSockListener mListener = new AsynSockPublic.ITcpSockListener() {
        @Override
        public void onSend(AsynTcpSock sock, boolean bOpSucc, ByteBuffer sendBuf) {
            mEvents.add("send " + bOpSucc);
        }

        @Override
        public void onRecv(AsynTcpSock sock, boolean bOpSucc, ByteBuffer recvBuf) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            mEvents.add("recv " + bOpSucc + " " + recvBuf.position());
        }

        @Override
        public void onConnect(AsynTcpSock sock, boolean bOpSucc) {
            mEvents.add("connect " + bOpSucc);
        }
    };

    @Before
    public void connect() throws Exception {
        AsynSockModule.initModule();
        mSrv = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        mSock = new AsynTcpSock(mListener);
        mSock.connect(new InetSocketAddress("127.0.0.1", mSrv.getLocalPort()));
        assertTrue(mEvents.isEmpty());
        mPeer = mSrv.accept();
        waitEvents(1);
        assertEquals("connect true", mEvents.get(0));
    }

    @After
    public void close() throws Exception {
        mSock.closeObj();
        mPeer.close();
        mSrv.close();
        AsynSockModule.freeModule();
    }

    @Test
    public void recvAllGivesOneResultWithTheFullBuffer() throws Exception {
        mSock.recv(ByteBuffer.allocate(8), true);
        OutputStream out = mPeer.getOutputStream();
        out.write(new byte[] {1, 2, 3, 4});
        out.flush();
        idleFor(200);
        assertEquals(1, mEvents.size());
        out.write(new byte[] {5, 6, 7, 8});
        waitEvents(2);
        mSock.send(ByteBuffer.wrap(new byte[] {9}));
        assertEquals(2, mEvents.size());
        waitEvents(3);
        idleFor(200);
        assertEquals("[connect true, recv true 8, send true]", mEvents.toString());
        assertEquals(9, mPeer.getInputStream().read());
    }

    @Test
    public void timeoutFailsTheRequestAndCloseSilencesTheSocket() throws Exception {
        mSock.setTimeout(1);
        long t0 = System.nanoTime();
        mSock.recv(ByteBuffer.allocate(4), false);
        waitEvents(2);
        assertTrue(System.nanoTime() - t0 > 900_000_000L);
        assertEquals("recv false 0", mEvents.get(1));

        mSock.recv(ByteBuffer.allocate(4), false);
        mSock.closeObj();
        mPeer.getOutputStream().write(1);
        idleFor(1500);
        assertEquals(2, mEvents.size());
    }

    private void waitEvents(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (mEvents.size() < n && System.currentTimeMillis() < end) {
            idleFor(10);
        }
        assertEquals(n, mEvents.size());
    }

    private void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }
}
