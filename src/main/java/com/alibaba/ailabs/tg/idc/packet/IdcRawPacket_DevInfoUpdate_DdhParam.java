/*
 * Sends one named parameter blob as a JSON string with the key under "ddhparamkey", followed by
 * the byte array. param_preEncode builds mJStr for param_length and param_encode, which write the
 * string and then the array in that order. param_decode reads them back in the same order and
 * succeeds only when both a valid key and a non-null array come out.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_DevInfoUpdate_DdhParam extends BaseIdcPacket {

    public String mKey;
    public byte[] mParam;

    private String mJStr;



    public IdcRawPacket_DevInfoUpdate_DdhParam() {
        super(11100);
    }


    @Override
    public void param_preEncode() {

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("ddhparamkey", mKey);
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            throw new RuntimeException(ex);
        }

        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {

        // The size is the JSON string plus the byte array, in the same order param_encode writes
        // them.
        return ByteBufPacketUtil.getStringEncodeSize(mJStr)
                + ByteBufPacketUtil.getByteArrEncodeSize(mParam);
    }

    @Override
    public void param_encode(ByteBuffer buf) {

        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);

        ByteBufPacketUtil.encodeByteArrToByteBuffer(mParam, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {

        // Starts as failure so that each early return reports false.
        boolean bSucc = false;

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        try {
            mKey = new JSONObject(mJStr).getString("ddhparamkey");
            // An invalid key ends the decode before the byte array is read, so buf is left just
            // after the JSON string.
            if (!StrUtil.isValidStr(mKey)) {
                LogEx.e(tag(), "null ddh param key");
                return bSucc;
            }
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            return bSucc;
        }

        mParam = ByteBufPacketUtil.decodeByteArrFromByteBuffer(buf);
        // A null result from the array decoder marks the packet as failed.
        if (mParam == null) {
            LogEx.e(tag(), "null ddh param");
        } else {
            bSucc = true;
        }

        return bSucc;
    }


    @Override
    public String param_toString() {

        // -1 stands for a missing array.
        int len = (mParam != null) ? mParam.length : -1;
        return "key:" + mKey + ", param len: " + len;
    }

    private String tag(){
        return LogEx.tag(this);
    }

}
