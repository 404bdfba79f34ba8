package com.alibaba.ailabs.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.alibaba.ailabs.tg.idc.packet.BaseIdcPacket;
import com.alibaba.ailabs.tg.idc.packet.IdcPacketFactory;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_PackageInfo_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_PackageInfo_Resp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_PathInfo_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_PathInfo_Resp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_SysProp_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_SysProp_Resp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_TvComplianceProp_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_TvComplianceProp_Resp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_ScreenShot_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_ScreenShot_Resp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_HeartBeat;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_LoginReq;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_LoginResp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_ModuleAvailability;
import com.alibaba.ailabs.tg.idc.packet.IdcRawPacket_OpCmd_Key;
import com.alibaba.ailabs.tg.rmcs.Global;
import com.alibaba.ailabs.tg.rmcs.service.AssistantService;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowSystemProperties;

// J22-J24: the LAN server of the started service, spoken to by a plain TCP client on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = TgLanServerTest.KeyRecorder.class)
public class TgLanServerTest {
    private ServiceController<AssistantService> mService;
    private Socket mSock;
    private InputStream mIn;
    private int mKey = BaseIdcPacket.IDC_PACKET_UNASSIGNED_KEY;
    private final Map<String, Integer> mModules = new HashMap<>();

    // Records the keys the app injects.
    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class KeyRecorder extends ShadowInputManagerGlobal {
        static final List<String> sKeys = new ArrayList<>();

        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            KeyEvent key = (KeyEvent) event;
            synchronized (sKeys) {
                sKeys.add(key.getAction() + ":" + key.getKeyCode());
            }
            return true;
        }
    }

    @Before
    public void start() {
        ShadowSystemProperties.override("tg.announce.host", "127.0.0.1");
    }

    private void startServer() {
        mService = Robolectric.buildService(AssistantService.class).create();
    }

    @After
    public void stop() throws Exception {
        if (mSock != null) {
            mSock.close();
        }
        mService.destroy();
        idle(100);
    }

    @Test
    public void j22_loginHeartbeatAndWrongKey() throws Exception {
        startServer();
        IdcPacket_LoginResp resp = login();
        assertTrue(resp.mConnKey > 0 && resp.mUdpPort > 0);
        assertTrue(mModules.toString(), mModules.size() >= 1);

        IdcPacket_HeartBeat hb = new IdcPacket_HeartBeat();
        hb.mSeq = 42;
        send(hb);
        assertEquals(42, ((IdcPacket_HeartBeat) recv()).mSeq);

        mKey = mKey + 1;
        send(hb);
        assertEquals(-1, readByte());
    }

    @Test
    public void j23_commandsAndKey() throws Exception {
        ShadowSystemProperties.override("ro.tg.test", "v1");
        startServer();
        login();

        IdcPacket_Cmd_PackageInfo_Req pkg = new IdcPacket_Cmd_PackageInfo_Req();
        pkg.mCmdReqID = 7;
        pkg.mPkg = mService.get().getPackageName();
        send(pkg);
        IdcPacket_Cmd_PackageInfo_Resp pkgResp = (IdcPacket_Cmd_PackageInfo_Resp) recv();
        assertEquals(7, pkgResp.mCmdReqID);
        assertTrue(pkgResp.mExisted);

        File f = File.createTempFile("tgpath", ".txt");
        IdcPacket_Cmd_PathInfo_Req path = new IdcPacket_Cmd_PathInfo_Req();
        path.mCmdReqID = 8;
        path.mPath = f.getPath();
        send(path);
        IdcPacket_Cmd_PathInfo_Resp pathResp = (IdcPacket_Cmd_PathInfo_Resp) recv();
        assertTrue(pathResp.exists && pathResp.isFile);
        f.delete();

        IdcPacket_Cmd_SysProp_Req prop = new IdcPacket_Cmd_SysProp_Req();
        prop.mIsGetProp = true;
        prop.mPropKey = "ro.tg.test";
        send(prop);
        assertEquals("v1", ((IdcPacket_Cmd_SysProp_Resp) recv()).mPropVal);
        IdcPacket_Cmd_TvComplianceProp_Req tv = new IdcPacket_Cmd_TvComplianceProp_Req();
        tv.mPropKey = "ro.tg.test";
        send(tv);
        assertEquals("v1", ((IdcPacket_Cmd_TvComplianceProp_Resp) recv()).mPropVal);

        Robolectric.buildActivity(android.app.Activity.class).setup();
        IdcPacket_Cmd_ScreenShot_Req shot = new IdcPacket_Cmd_ScreenShot_Req();
        shot.mCmdReqID = 9;
        shot.mResizeRatio = 50;
        send(shot);
        IdcPacket_Cmd_ScreenShot_Resp shotResp = (IdcPacket_Cmd_ScreenShot_Resp) recv();
        assertEquals(9, shotResp.mCmdReqID);
        assertEquals((byte) 0xFF, shotResp.mImgData[0]); // a JPEG of the activity's window
        assertEquals((byte) 0xD8, shotResp.mImgData[1]);

        IdcRawPacket_OpCmd_Key key = new IdcRawPacket_OpCmd_Key();
        key.keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
        key.op = IdcRawPacket_OpCmd_Key.KeyCmdOp.keyClick;
        send(key);
        long end = System.currentTimeMillis() + 5000;
        while (KeyRecorder.sKeys.size() < 2 && System.currentTimeMillis() < end) {
            idle(20);
        }
        assertEquals("[0:20, 1:20]", KeyRecorder.sKeys.toString());
    }

    @Test
    public void j24_announcement() throws Exception {
        try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 12500))) {
            udp.setSoTimeout(100);
            startServer();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            DatagramPacket dp = new DatagramPacket(new byte[1500], 1500);
            long end = System.currentTimeMillis() + 5000;
            while (true) {
                try {
                    udp.receive(dp);
                    break;
                } catch (SocketTimeoutException e) {
                    assertTrue(System.currentTimeMillis() < end);
                    idle(10);
                }
            }
            ByteBuffer b = ByteBuffer.wrap(dp.getData(), 0, dp.getLength());
            assertEquals(130311, b.getInt(0));
            assertEquals(10000, b.getInt(8));
            JSONObject j = new JSONObject(new String(dp.getData(), 20, b.getInt(16), StandardCharsets.UTF_8));
            assertEquals(Global.mPort, j.getInt("port"));
        }
    }

    private IdcPacket_LoginResp login() throws Exception {
        mSock = new Socket("127.0.0.1", Global.mPort);
        mSock.setSoTimeout(10);
        mIn = mSock.getInputStream();
        IdcPacket_LoginReq req = new IdcPacket_LoginReq();
        req.mName = "tg-test";
        req.mClientType = "phone";
        send(req);
        IdcPacket_LoginResp resp = (IdcPacket_LoginResp) recv();
        mKey = resp.mConnKey;
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            idle(10);
            if (mIn.available() > 0) {
                IdcPacket_ModuleAvailability m = (IdcPacket_ModuleAvailability) recv();
                mModules.put(m.mModuleName, m.mModuleID);
            }
        }
        return resp;
    }

    private void send(BaseIdcPacket packet) throws Exception {
        packet.setKey(mKey);
        mSock.getOutputStream().write(packet.encode().array());
    }

    private BaseIdcPacket recv() throws Exception {
        byte[] head = readFully(new byte[16], 0);
        int len = ByteBuffer.wrap(head).getInt(12);
        byte[] all = new byte[len];
        System.arraycopy(head, 0, all, 0, 16);
        readFully(all, 16);
        BaseIdcPacket packet = IdcPacketFactory.createPacket(ByteBuffer.wrap(head).getInt(8));
        assertTrue(packet.decode(ByteBuffer.wrap(all)));
        return packet;
    }

    private byte[] readFully(byte[] buf, int off) throws Exception {
        long end = System.currentTimeMillis() + 5000;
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

    // -1 once the server closed the connection.
    private int readByte() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle(0);
            try {
                return mIn.read();
            } catch (SocketTimeoutException e) {
                // nothing yet
            }
        }
        return -2;
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        } while (System.currentTimeMillis() < end);
    }
}
