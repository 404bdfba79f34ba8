/*
 * Base for command requests, whose payload is one string, encoded with ByteBufPacketUtil, holding
 * the JSON for cmdReqID. IdcPacket_Cmd_PackageInfo_Req calls each super hook before its own, so
 * this string comes first on the wire there.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_CmdReqBase extends BaseIdcPacket {

    public int mCmdReqID;

    /**
     * Filled by param_preEncode or param_decode. param_length and param_encode read it, so they
     * depend on param_preEncode having run first, which encode() ensures.
     */
    private String mJStr;


    private String tag() {
        return LogEx.tag(this);
    }


    public IdcPacket_CmdReqBase(int packetID) {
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
            // If the cmdReqID key is missing, getInt throws. The method then returns false, and
            // mCmdReqID keeps its previous value.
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
