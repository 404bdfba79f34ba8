/*
 * Carries a launch request as one JSON string with launch_type, action and extra_str.
 * param_preEncode builds the string from the public fields, and param_length and param_encode
 * write it. param_decode parses and checks the string, returning false when any field is missing
 * or invalid.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_LaunchSth extends BaseIdcPacket {

    /**
     * Sent by ordinal, so the constants must keep their order: activity=0, service=1,
     * activity_new=2. Reordering them, or inserting one before the end, changes what a peer
     * decodes.
     */
    public enum IdcCmd_LaunchType {
        @Deprecated
        activity,
        service,
        activity_new,
    }

    public IdcCmd_LaunchType mLaunchType;

    public String mAction;

    public String mExtraStr;


    private String mJStr;


    private String tag() {
        return LogEx.tag(this);
    }


    public IdcPacket_Cmd_LaunchSth() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_LaunchSth);
    }

    @Override
    public void param_preEncode() {
        JSONObject jObj = new JSONObject();
        try {
            // All three fields must be set first. A null mLaunchType fails at ordinal(). org.json
            // drops a key whose value is null, and then the decoder fails on the missing action or
            // extra_str.
            jObj.put("launch_type", mLaunchType.ordinal());
            jObj.put("action",      mAction);
            jObj.put("extra_str",   mExtraStr);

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

            int launchTypeVal = jObj.getInt("launch_type");
            try {
                // An out-of-range ordinal such as 3 throws an array index exception. It is
                // rethrown as JSONException so the outer catch returns false.
                mLaunchType = IdcCmd_LaunchType.values()[launchTypeVal];
            } catch (Exception ex) {
                throw new JSONException("invalid launch_type val: " + launchTypeVal);
            }

            mAction = jObj.getString("action");
            if (!StrUtil.isValidStr(mAction)) {
                throw new JSONException("null action");
            }

            // Required like the other fields: an absent key fails the decode, but an empty string
            // is accepted here.
            mExtraStr = jObj.getString("extra_str");


        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            bSucc = false;
        }

        return bSucc;
    }

    @Override
    public String param_toString() {
        String s =  "launch type: " + this.mLaunchType
                  + ", action: [" + mAction
                  + "], extra: [" + mExtraStr + "]";
        return s;
    }
}
