/*
 * Sends a new device name as a JSON string under "dev_name". param_preEncode builds mJStr, and
 * param_length and param_encode then read it, so it must run first. param_decode parses it back
 * and returns false if the key is missing.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_DevInfoUpdate_DevName extends BaseIdcPacket {

    public String mDevName;

    private String mJStr;



    public IdcRawPacket_DevInfoUpdate_DevName() {
        super(11000);
    }


    @Override
    public void param_preEncode() {

        JSONObject jObj = new JSONObject();
        try {
            // With org.json, putting a null name drops the key, so the receiver's getString then
            // fails the decode.
            jObj.put("dev_name", mDevName);
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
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
            // getString fails when the key is missing, which returns false and keeps the old
            // mDevName.
            mDevName = jObj.getString("dev_name");

        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            bSucc = false;
        }

        return bSucc;
    }


    @Override
    public String param_toString() {
        return "dev name: " + mDevName;
    }

    private String tag(){
        return LogEx.tag(this);
    }

}
