/*
 * A signal with an empty payload: nothing is prepared, counted, written or read, and decoding
 * always succeeds.
 */
package com.alibaba.ailabs.tg.idc.packet;

import java.nio.ByteBuffer;

public class IdcRawPacket_Ime_FinishInput extends BaseIdcPacket {

    //empty

    public IdcRawPacket_Ime_FinishInput() {
        super(10700);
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
        // With no fields there is nothing to describe, so this returns null instead of a string.
        return null;
    }

}
