/*
 * Drives the app's LAN server end to end through a TgLanHost client. After the app starts, login
 * hands out a connection key, a UDP port and a map of module names to ids, and the later packets
 * use that session. A heartbeat comes back with its sequence number. A virtual connection to the
 * ASR module carries a speaker heartbeat in and its answer out. A packet sent with a changed key
 * makes the server drop the connection. Each step relies on the ones before it, so the order
 * matters.
 */
package com.alibaba.ailabs.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ailabs.tv.AsrSDK.MainApplication;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_HeartBeat;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_LoginResp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_VConnData;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_VConnSyn;

import java.nio.ByteBuffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The LAN server of the started app: login, heartbeat, a virtual connection to the ASR
// module, and a packet with a wrong key.
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class TgLanServerTest {
    private final TgLanHost mHost = new TgLanHost();

    @After
    public void close() throws Exception {
        mHost.close();
    }

    @Test
    public void loginHeartbeatVConnAndWrongKey() throws Exception {
        TgLanHost.startApp();
        IdcPacket_LoginResp resp = mHost.login();
        assertTrue(resp.mConnKey > 0 && resp.mUdpPort > 0);
        // The ASR module's id is looked up by name in the map that login filled; if it is null,
        // the failure message prints the whole map.
        Integer asr = mHost.modules.get("com.yunos.tv.asr:etao");
        assertNotNull(mHost.modules.toString(), asr);

        IdcPacket_HeartBeat hb = new IdcPacket_HeartBeat();
        hb.mSeq = 42;
        mHost.send(hb);
        // The echo must carry the same sequence number, 42, that was sent.
        assertEquals(42, ((IdcPacket_HeartBeat) mHost.recv()).mSeq);

        // The SYN opens the virtual connection to that module before any data is sent on it.
        IdcPacket_VConnSyn syn = new IdcPacket_VConnSyn();
        syn.mModuleID = asr;
        mHost.send(syn);
        IdcPacket_VConnData data = new IdcPacket_VConnData();
        data.mModuleID = asr;
        JSONObject x1 = new JSONObject().put("pk_type", "smart_heartbeat").put("pk_devicemodel", "X1")
                .put("command_type", "request");
        data.mUserDataBuf = ByteBuffer.wrap(new JSONObject().put("asr_name", "com.yunos.tv.asr:etao")
                .put("asr_data", x1).toString().getBytes("UTF-8"));
        mHost.send(data);
        // The speaker's heartbeat reaches the kernel through AsrClientManager; its answer comes
        // back from the ASR module on this connection.
        IdcPacket_VConnData reply = (IdcPacket_VConnData) mHost.recv();
        assertEquals((int) asr, reply.mModuleID);
        // The reply payload is JSON whose asr_data field is itself a JSON string, so it is parsed
        // twice.
        JSONObject answer = new JSONObject(new JSONObject(new String(reply.mUserDataBuf.array(), "UTF-8"))
                .getString("asr_data"));
        assertEquals("smart_heartbeat", answer.getString("pk_type"));
        assertEquals("response", answer.getString("command_type"));

        // The key is now one off from the session's key; the test expects the server to close the
        // connection, which awaitClosed reports as true.
        mHost.key++;
        mHost.send(hb);
        assertTrue(mHost.awaitClosed());
    }
}
