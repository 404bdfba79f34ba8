/*
 * Package-info request whose payload is two strings: first the cmdReqID JSON from
 * IdcPacket_CmdReqBase, then this class's own pkg JSON. Every hook calls the superclass first, so
 * encode and decode handle the strings in the same order.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PackageInfo_Req extends IdcPacket_CmdReqBase {

    public String mPkg;


    /**
     * Private and separate from the base class's own private mJStr, so each holds only its own
     * JSON.
     */
    private String mJStr;


    private String tag() {
        return LogEx.tag(this);
    }


    public IdcPacket_Cmd_PackageInfo_Req() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_PackageInfo_Req);
    }

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("pkg", mPkg);

        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            throw new RuntimeException(ex);
        }

        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {
        // The sum of both string sizes, so the buffer in encode() matches exactly what the two
        // param_encode calls write.
        int len = super.param_length() + ByteBufPacketUtil.getStringEncodeSize(mJStr);
        return len;
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        super.param_encode(buf);

        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        // Must run before pkg is read so that the base class consumes the first string.
        super.param_decode(buf);

        boolean bSucc = true;

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
        try {
            JSONObject jObj = new JSONObject(mJStr);

            mPkg = jObj.getString("pkg");
            // A package name that StrUtil.isValidStr rejects fails the decode, just like a missing
            // pkg key.
            if (!StrUtil.isValidStr(mPkg)) {
                throw new JSONException("null package");
            }


        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            bSucc = false;
        }

        return bSucc;
    }

    @Override
    public String param_toString() {
        String str = super.param_toString() + ", package: " + mPkg;
        return str;
    }
}
