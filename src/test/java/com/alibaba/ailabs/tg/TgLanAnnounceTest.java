package com.alibaba.ailabs.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ailabs.tv.AsrSDK.MainApplication;
import com.alibaba.ailabs.tg.rmcs.Global;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The app's start announces the LAN server (port and the ASR module's id) by UDP, here to
// 127.0.0.1:12500.
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class TgLanAnnounceTest {
    @Test
    public void announcementCarriesPortAndModuleId() throws Exception {
        try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 12500))) {
            udp.setSoTimeout(100);
            TgLanHost.startApp();
            TgLanHost client = new TgLanHost();
            client.login();
            int asr = client.modules.get("com.yunos.tv.asr:etao");
            client.close();
            // The first announcement goes out 5 s after the start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            long end = System.currentTimeMillis() + 10000;
            JSONObject notify = null;
            while (notify == null || notify.optInt("m_id") != asr) { // other test JVMs may announce too
                DatagramPacket dp = new DatagramPacket(new byte[1500], 1500);
                try {
                    udp.receive(dp);
                } catch (SocketTimeoutException e) {
                    assertTrue("no announcement", System.currentTimeMillis() < end);
                    continue;
                }
                ByteBuffer b = ByteBuffer.wrap(dp.getData(), 0, dp.getLength());
                assertEquals(130311, b.getInt(0));
                assertEquals(10000, b.getInt(8));
                notify = new JSONObject(new String(dp.getData(), 20, b.getInt(16), StandardCharsets.UTF_8));
            }
            assertEquals(Global.mPort, notify.getInt("port"));
        }
    }
}
