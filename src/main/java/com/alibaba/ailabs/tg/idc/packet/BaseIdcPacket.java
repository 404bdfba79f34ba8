/*
 * Frames every packet as a 16-byte header (magic, key, packet ID, total length) followed by a
 * payload that a subclass defines. encode() runs the four param_ hooks in a fixed order, and
 * decode() checks the header before handing the rest of the buffer to param_decode. Subclasses
 * supply only the payload hooks.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

public abstract class BaseIdcPacket {
    // packet header: magic, key, packet ID, length
    public static final int IDC_PACKET_HEADER_LENGTH = 4 + 4 + 4 + 4;

    public static final int IDC_PACKET_MAGIC_NUMBER = 130311;

    // unassigned packet key
    public static final int IDC_PACKET_UNASSIGNED_KEY = -130324;


    // packet ID and key
    private int mPacketID = IdcPacketFactory.IDC_PACKET_ID_INVALID;
    private int mKey      = IDC_PACKET_UNASSIGNED_KEY;


    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Leaves the ID at the invalid sentinel, so getPacketID asserts until setPacketID or decode
     * assigns a real ID.
     */
    BaseIdcPacket() { }

    public BaseIdcPacket(int packetID) {
        setPacketID(packetID);
    }

    public abstract void param_preEncode();
    public abstract int param_length();
    public abstract void param_encode(ByteBuffer buf);
    public abstract boolean param_decode(ByteBuffer buf);
    public abstract String param_toString();

    public final int length() {
        return param_length() + IDC_PACKET_HEADER_LENGTH;
    }

    public final ByteBuffer encode() {
        // param_preEncode must run first because param_length measures what it prepares. Example:
        // a 20-byte payload makes len 36. The returned buffer sits at its limit, so a reader must
        // flip or rewind it before reading.
        param_preEncode();

        int len = length();
        ByteBuffer buf = ByteBuffer.allocate(len);
        buf.putInt(IDC_PACKET_MAGIC_NUMBER);
        buf.putInt(mKey);
        buf.putInt(mPacketID);
        buf.putInt(len);

        param_encode(buf);

        AssertEx.logic(buf.remaining() == 0);
        return buf;
    }

    public final boolean decode(ByteBuffer buf) {
        AssertEx.logic(buf != null);
        AssertEx.logic(buf.position() == 0);

        // Size comes from capacity rather than limit, so the whole backing buffer counts as
        // available.
        int bufSize = buf.capacity() - buf.position();
        AssertEx.logic(bufSize >= IDC_PACKET_HEADER_LENGTH);

        int magic = buf.getInt();
        if (magic != IDC_PACKET_MAGIC_NUMBER) {
            LogEx.e(tag(), "invalid magic number");
            return false;
        }

        // Key and ID are stored before the length check, so they stay overwritten even when decode
        // returns false. The ID is assigned directly, bypassing setPacketID and its assertion.
        mKey = buf.getInt();

        mPacketID = buf.getInt();

        int len = buf.getInt();
        if (len > bufSize) {
            LogEx.e(tag(), "invalid packet length");
            return false;
        }

        boolean bRet = param_decode(buf);
        if (!bRet) {
            LogEx.e(tag(), "decode param failed");
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "[" + this.getClass().getSimpleName() + " (id=" + mPacketID + ", key=" + mKey
                + ") " + param_toString() + "]";
    }

    public final void setPacketID(int packetID) {
        AssertEx.logic(packetID != IdcPacketFactory.IDC_PACKET_ID_INVALID);
        this.mPacketID = packetID;
    }

    public final int getPacketID() {
        AssertEx.logic(mPacketID != IdcPacketFactory.IDC_PACKET_ID_INVALID);
        return mPacketID;
    }

    public final void setKey(int key) {
        this.mKey = key;
    }

    public final int getKey() {
        return mKey;
    }
}
