/*
 * Reads only the 16-byte header, storing its key and packet ID in this object. It returns the
 * declared total length, or -1 when the magic is wrong or the length is below 16. The payload
 * hooks are never meant to run.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

public final class IdcPacketHeader extends BaseIdcPacket {

    private String tag() {
        return LogEx.tag(this);
    }


    /**
     * Unlike decode(), this rejects lengths under 16 but never compares the length with the buffer
     * size. Key and ID are set before that check, and setPacketID asserts on ID 9999.
     */
    public int decodeHeader(ByteBuffer buf) {
        AssertEx.logic(buf != null);
        AssertEx.logic(buf.position() == 0);

        int ret = -1;
        int bufSize = buf.capacity() - buf.position();
        AssertEx.logic(bufSize >= IDC_PACKET_HEADER_LENGTH);

        int magic = buf.getInt();
        if (magic != IDC_PACKET_MAGIC_NUMBER) {
            LogEx.e(tag(), "invalid magic number: " + magic);

        } else {
            int key = buf.getInt();
            setKey(key);

            int packetID = buf.getInt();
            setPacketID(packetID);

            int len = buf.getInt();
            if (len < IDC_PACKET_HEADER_LENGTH) {
                LogEx.e(tag(), "invalid packet length: " + len);

            } else {
                ret = len;

            }
        }

        return ret;
    }

    /**
     * Every hook asserts because this class carries no payload, so encode(), decode(), length()
     * and toString() must not be called on it.
     */
    @Override
    public void param_preEncode() {
        AssertEx.logic(false);
    }

    @Override
    public int param_length() {
        AssertEx.logic(false);
        return 0;
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        AssertEx.logic(false);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        AssertEx.logic(false);
        return false;
    }

    @Override
    public String param_toString() {
        AssertEx.logic(false);
        return null;
    }
}
