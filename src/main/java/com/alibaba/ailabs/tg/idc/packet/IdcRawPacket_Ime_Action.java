/*
 * Carries one editor action ID as a fixed 4-byte int payload, written and read directly with no
 * JSON step.
 */
package com.alibaba.ailabs.tg.idc.packet;

import java.nio.ByteBuffer;

public class IdcRawPacket_Ime_Action extends BaseIdcPacket {

    private int mActionId;



    public IdcRawPacket_Ime_Action() {
        super(10900);
        // -1 is the value sent and shown until a decode sets the ID.
        mActionId = -1;
    }


    @Override
    public void param_preEncode() {
    }

    @Override
    public int param_length() {
        return 4; //action id: int
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        buf.putInt(mActionId);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        mActionId = buf.getInt();
        return true;
    }

    @Override
    public String param_toString() {
        return "action id: " + mActionId;
    }

}
