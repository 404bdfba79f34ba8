package com.alibaba.ailabs.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ailabs.tv.AsrSDK.AppHost;
import com.alibaba.ailabs.tg.idc.packet.BaseIdcPacket;
import com.alibaba.ailabs.tg.idc.packet.IdcPacketFactory;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_LoginReq;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_LoginResp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_ModuleAvailability;
import com.alibaba.ailabs.tg.rmcs.Global;
import com.yunos.tv.alitvasr.CoreService;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * A plain TCP client of the LAN server of the started app: it speaks the packet frame to the
 * server on 127.0.0.1, running the main looper while it waits.
 */
public class TgLanHost {
    public final Map<String, Integer> modules = new HashMap<>();
    public int key = BaseIdcPacket.IDC_PACKET_UNASSIGNED_KEY;
    private Socket mSock;
    private InputStream mIn;

    /** The host's part of the app's start, with the announcement pointed at 127.0.0.1. */
    public static void startApp() {
        AppHost.setProperty("tg.announce.host", "127.0.0.1");
        // The start's bind (the kernel's AsrServerManager) creates CoreService first; AppHost then
        // hands the start to that instance instead of making a second one.
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.startServices();
        assertTrue("the app's start runs CoreService", AppHost.service(CoreService.class) != null);
    }

    /**
     * Logs in and collects the module list that follows the answer. The app of another test JVM
     * may hold the port: then this app's acceptor moves to the next port at its retry, 3 s on.
     */
    public IdcPacket_LoginResp login() throws Exception {
        for (int i = 0; ; i++) {
            IdcPacket_LoginResp resp = null;
            try {
                resp = loginOnce();
            } catch (Throwable e) {
                assertTrue(e.toString(), i < 3);
            }
            if (modules.containsValue(Global.mModuleId) || i == 3) {
                return resp;
            }
            close();
            modules.clear();
            key = BaseIdcPacket.IDC_PACKET_UNASSIGNED_KEY;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    private IdcPacket_LoginResp loginOnce() throws Exception {
        mSock = new Socket("127.0.0.1", Global.mPort);
        mSock.setSoTimeout(10);
        mIn = mSock.getInputStream();
        IdcPacket_LoginReq req = new IdcPacket_LoginReq();
        req.mName = "tg-test";
        req.mClientType = "phone";
        send(req);
        IdcPacket_LoginResp resp = (IdcPacket_LoginResp) recv();
        key = resp.mConnKey;
        while (!modules.containsKey("com.yunos.tv.asr:etao")) {
            recvAny();
        }
        return resp;
    }

    public void send(BaseIdcPacket packet) throws Exception {
        packet.setKey(key);
        mSock.getOutputStream().write(packet.encode().array());
    }

    // The next packet that is not a module's availability (those go into modules).
    public BaseIdcPacket recv() throws Exception {
        BaseIdcPacket packet;
        do {
            packet = recvAny();
        } while (packet instanceof IdcPacket_ModuleAvailability);
        return packet;
    }

    private BaseIdcPacket recvAny() throws Exception {
        byte[] head = readFully(new byte[16], 0);
        int len = ByteBuffer.wrap(head).getInt(12);
        byte[] all = new byte[len];
        System.arraycopy(head, 0, all, 0, 16);
        readFully(all, 16);
        BaseIdcPacket packet = IdcPacketFactory.createPacket(ByteBuffer.wrap(head).getInt(8));
        assertTrue(packet.decode(ByteBuffer.wrap(all)));
        if (packet instanceof IdcPacket_ModuleAvailability) {
            IdcPacket_ModuleAvailability m = (IdcPacket_ModuleAvailability) packet;
            modules.put(m.mModuleName, m.mModuleID);
        }
        return packet;
    }

    // Whether the server closes the connection (data still on the way is skipped).
    public boolean awaitClosed() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        byte[] buf = new byte[1024];
        while (System.currentTimeMillis() < end) {
            idle(0);
            try {
                if (mIn.read(buf) < 0) {
                    return true;
                }
            } catch (SocketTimeoutException e) {
                // nothing yet
            }
        }
        return false;
    }

    public void close() throws Exception {
        if (mSock != null) {
            mSock.close();
        }
    }

    private byte[] readFully(byte[] buf, int off) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (off < buf.length) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(0);
            try {
                int n = mIn.read(buf, off, buf.length - off);
                assertTrue("closed", n > 0);
                off += n;
            } catch (SocketTimeoutException e) {
                // nothing yet
            }
        }
        return buf;
    }

    // Runs the main looper for ms (at least once), giving the socket threads time.
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        } while (System.currentTimeMillis() < end);
    }
}
