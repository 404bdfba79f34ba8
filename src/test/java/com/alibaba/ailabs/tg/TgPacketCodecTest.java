/*
 * Checks the byte layout of an encoded login request and its decode back, and how header and
 * string decoding handle bad input. The frame starts with four ints: magic, key, packet id and
 * total length, so the body begins at byte 16.
 */
package com.alibaba.ailabs.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.ailabs.tg.idc.packet.IdcPacketHeader;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_LoginReq;
import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The LAN packet frame: magic, key, id and total length, then int-length-prefixed UTF-8 strings.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TgPacketCodecTest {
    @Test
    public void frameAndUtf8StringRoundTrip() {
        IdcPacket_LoginReq req = new IdcPacket_LoginReq();
        req.mName = "手机助手";
        req.mClientType = "phone";
        req.setKey(77);
        byte[] raw = req.encode().array();

        ByteBuffer r = ByteBuffer.wrap(raw);
        // ByteBuffer reads big-endian by default, so these four ints come in frame order: the
        // magic, the key 77, the login request's id 10000, then the whole frame's length.
        assertEquals(0x0001FD07, r.getInt());
        assertEquals(77, r.getInt());
        assertEquals(10000, r.getInt());
        assertEquals(raw.length, r.getInt());
        int strLen = r.getInt();
        // 20 is the 16 header bytes plus this 4-byte length, so the body is one string that fills
        // the rest of the frame.
        assertEquals(raw.length - 20, strLen);
        assertTrue(new String(raw, 20, strLen, StandardCharsets.UTF_8).contains("手机助手"));

        IdcPacket_LoginReq back = new IdcPacket_LoginReq();
        assertTrue(back.decode(ByteBuffer.wrap(raw)));
        assertEquals("手机助手", back.mName);
        assertEquals(77, back.getKey());
    }

    @Test
    public void badHeadersAndStringLengths() {
        ByteBuffer bad = ByteBuffer.allocate(16);
        bad.putInt(130312).putInt(0).putInt(10200).putInt(20).rewind();
        // 130312 is one above the magic 0x0001FD07 (130311), so decodeHeader rejects the header
        // with -1.
        assertEquals(-1, new IdcPacketHeader().decodeHeader(bad));
        ByteBuffer shortLen = ByteBuffer.allocate(16);
        shortLen.putInt(130311).putInt(0).putInt(10200).putInt(15).rewind();
        // This header has the right magic but a total length of 15, fewer than the 16 header
        // bytes, and it is rejected as well.
        assertEquals(-1, new IdcPacketHeader().decodeHeader(shortLen));

        ByteBuffer s = ByteBuffer.allocate(12);
        // A null string is written as length 0, which the next check confirms; 100 and -1 then
        // fill the last 8 of the 12 bytes.
        ByteBufPacketUtil.encodeStringToByteBuffer(null, s);
        s.putInt(100).putInt(-1).rewind();
        assertEquals(0, s.getInt(0));
        assertEquals("", ByteBufPacketUtil.decodeStringFromByteBuffer(s));
        // This read gets a length of 100 with only 4 bytes left, and it still yields an empty
        // string.
        assertEquals("", ByteBufPacketUtil.decodeStringFromByteBuffer(s)); // longer than the rest
    }
}
