/*
 * Carries an input-method text change as a string followed by an int cursor position; param_encode
 * writes them in that order and param_decode reads them back in the same order.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;

import java.nio.ByteBuffer;

public class IdcRawPacket_Ime_TextChange extends BaseIdcPacket {
    public String mText;
    public int mCursorPos;

    public IdcRawPacket_Ime_TextChange() {
        super(10800);
    }

    @Override
    public void param_preEncode() {

    }

    @Override
    public int param_length() {
        // encoded text plus the int cursor position
        return ByteBufPacketUtil.getStringEncodeSize(mText) + 4;
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mText, buf);
        buf.putInt(mCursorPos);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        mText = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
        mCursorPos = buf.getInt();
        return true;
    }


    @Override
    public String param_toString() {
        // Only the cursor position is shown; the text is left out of the description.
        return "cursor pos: " + mCursorPos;
    }
}
