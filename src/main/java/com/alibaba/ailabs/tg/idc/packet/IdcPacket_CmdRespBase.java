/*
 * Base for command responses, with the same layout as IdcPacket_CmdReqBase: a single JSON string
 * carrying cmdReqID, written through ByteBufPacketUtil ahead of any string a subclass adds.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_CmdRespBase extends BaseIdcPacket {

    /**
     * Set this before encode(). param_preEncode copies it into fresh JSON on every encode, so
     * later changes are picked up the next time.
     */
    public int mCmdReqID;

    private String mJStr;


    private String tag() {
        return LogEx.tag(this);
    }


    public IdcPacket_CmdRespBase(int packetID) {
        super(packetID);
    }

    @Override
    public void param_preEncode() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("cmdReqID", mCmdReqID);
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            throw new RuntimeException(ex);
        }

        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {
        int len = ByteBufPacketUtil.getStringEncodeSize(mJStr);
        return len;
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
            // Only cmdReqID is read and other keys are ignored. A missing key becomes a false
            // return rather than an exception.
            mCmdReqID = jObj.getInt("cmdReqID");

        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            bSucc = false;
        }

        return bSucc;
    }

    @Override
    public String param_toString() {
        return "cmd ID: " + this.mCmdReqID;
    }
}
