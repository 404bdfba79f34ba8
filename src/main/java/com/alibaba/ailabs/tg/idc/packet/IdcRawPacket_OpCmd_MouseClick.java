/*
 * Packet with an empty payload: it encodes zero bytes, decodes by reading nothing and always
 * succeeding, and describes itself with the fixed text "deprecated".
 */
package com.alibaba.ailabs.tg.idc.packet;

import java.nio.ByteBuffer;

public class IdcRawPacket_OpCmd_MouseClick extends BaseIdcPacket {
    public IdcRawPacket_OpCmd_MouseClick() {
        super(10400);
    }

    @Override
    public void param_preEncode() {

    }

    @Override
    public int param_length() {
        return 0;
    }

    @Override
    public void param_encode(ByteBuffer buf) {

    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        return true;
    }


    @Override
    public String param_toString() {
        return "deprecated";
    }
}
