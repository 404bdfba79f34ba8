/*
 * Carries the "syn" message for one module as a JSON string that holds only the module ID under
 * "mid". param_preEncode builds mJStr, and param_length and param_encode then read it, so it must
 * run first. param_decode parses the string back and returns false when "mid" is missing or isn't
 * an integer.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_VConnSyn extends BaseIdcPacket {

    public int mModuleID;

    private String mJStr;



    public IdcPacket_VConnSyn() {
        super(20200);
    }


    @Override
    public void param_preEncode() {

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("mid", mModuleID);
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            // Encoding fails with an exception rather than sending a packet without its JSON body.
            throw new RuntimeException(ex);
        }

        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {
        return ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer buf) {

        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {

        boolean bSucc = true;

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        try {
            JSONObject jObj = new JSONObject(mJStr);
            // getInt throws when "mid" is missing or not a number, which gives a false result and
            // leaves mModuleID unchanged.
            mModuleID = jObj.getInt("mid");

        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            bSucc = false;
        }

        return bSucc;
    }


    @Override
    public String param_toString() {
        return "syn to module ID: " + mModuleID;
    }

    private String tag(){
        return LogEx.tag(this);
    }

}
