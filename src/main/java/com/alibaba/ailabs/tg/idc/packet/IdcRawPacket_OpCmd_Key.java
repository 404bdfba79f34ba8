/*
 * Carries a key command as two ints: the key code and the ordinal of one of three key actions.
 * Decoding reads both ints and maps the ordinal back to a KeyCmdOp, and fails on any value outside
 * the enum.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

public class IdcRawPacket_OpCmd_Key extends BaseIdcPacket {
    public enum KeyCmdOp {
        keyClick,
        keyDown,
        keyUp
    }

    public int keyCode;
    public KeyCmdOp op;
    private String tag(){
        return LogEx.tag(this);
    }

    public IdcRawPacket_OpCmd_Key() {
        super(10500);
    }

    @Override
    public void param_preEncode() {

    }

    @Override
    public int param_length() {
        // key code and op ordinal, one int each
        return 8;
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        buf.putInt(keyCode);
        buf.putInt(op.ordinal());
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        boolean bSucc =false;
        keyCode = buf.getInt();
        int opVal = buf.getInt();
        // An ordinal such as 3 or -1 has no KeyCmdOp, so decoding returns false and op keeps
        // whatever value it had before.
        if (opVal < 0 || opVal >= KeyCmdOp.values().length) {
            LogEx.e(tag(),"invalid op val: " + opVal);
        }else {
            op =  KeyCmdOp.values()[opVal];
            bSucc = true;
        }

        return bSucc;
    }


    @Override
    public String param_toString() {
        return " key code: " + keyCode + ", op: " + op;
    }
}
