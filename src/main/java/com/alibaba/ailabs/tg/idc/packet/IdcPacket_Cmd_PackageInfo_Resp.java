/*
 * Package-info response: after the base class's cmdReqID string comes a second JSON string with
 * pkg, existed, vercode and vername. The encoder always writes all four keys, while the decoder
 * reads the version keys only when existed is true.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PackageInfo_Resp extends IdcPacket_CmdRespBase {

    public String mPkg;

    public boolean mExisted;

    // show below fields only when mExisted is TRUE
    public int mVersionCode;
    public String mVersionName;


    private String mJStr;


    private String tag() {
        return LogEx.tag(this);
    }


    public IdcPacket_Cmd_PackageInfo_Resp() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_PackageInfo_Resp);
    }

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("pkg",      mPkg);
            jObj.put("existed",  mExisted);
            // When mExisted is true, mVersionName must be non-null. org.json drops null values,
            // and the decoder needs vername in that case.
            jObj.put("vercode",  mVersionCode);
            jObj.put("vername",  mVersionName);

        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            throw new RuntimeException(ex);
        }

        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {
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
        // The base result seeds bSucc, so a failed cmdReqID parse still gives false even when the
        // package JSON parses.
        boolean bSucc = super.param_decode(buf);

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
        try {
            JSONObject jObj = new JSONObject(mJStr);

            mPkg = jObj.getString("pkg");
            if (!StrUtil.isValidStr(mPkg)) {
                throw new JSONException("null package");
            }

            mExisted = jObj.getBoolean("existed");
            // When existed is false, mVersionCode and mVersionName are left untouched, so a fresh
            // packet keeps 0 and null.
            if (!mExisted) {
                LogEx.i(tag(), "package not existed");

            } else {
                mVersionCode = jObj.getInt("vercode");
                mVersionName = jObj.getString("vername");
            }


        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            bSucc = false;
        }

        return bSucc;
    }

    @Override
    public String param_toString() {
        // Version details are added only when existed is true, and the base text goes first
        // followed by a semicolon. Example: "cmd ID: 7; package: p, existed: false".
        String str =  "package: " + mPkg + ", existed: " + mExisted;
        if (mExisted) {
            str += ", ver code: " + mVersionCode + ", ver name: " + mVersionName;
        }
        str = super.param_toString() + "; " + str;
        return str;
    }
}
