/*
 * Carries a login response made of three fixed ints (version, connection key, UDP port), a JSON
 * string with device fields and a list of parameter keys, and then one byte array for each key.
 * param_preEncode builds the JSON into mJStr, and param_length and param_encode then read it, so
 * it must run before both. param_decode reads the same layout back and pairs the JSON keys with
 * the trailing byte arrays by position. mDdhParams is used in both directions: its key order
 * drives the JSON list and its value order drives the arrays.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_LoginResp extends BaseIdcPacket {

    public int mVer;
    public int mConnKey;
    public int mUdpPort;

    public String mDevName;
    public String mDevModel;
    public String mDevUuid;
    public String mDevOs;
    public String mDevOsVer;
    public boolean mLoginResult;

    /* {"key":[], "key1":[]} */
    public Map<String, byte[]> mDdhParams = new HashMap<>();

    private String mJStr;



    public IdcPacket_LoginResp() {
        super(10100);
    }

    @Override
    public void param_preEncode() {

        JSONObject jObj = new JSONObject();
        JSONArray jArr_ddh = new JSONArray();
        try {
            // Keys are listed in keySet order, and param_encode later writes the values in
            // entrySet order of the same HashMap. The two orders agree as long as the map isn't
            // changed in between, and that agreement is what lets the decoder match key i to array
            // i.
            for (String key : mDdhParams.keySet()) {
                jArr_ddh.put(key);
            }
            // Fields that fail StrUtil.isValidStr are sent as empty strings, so every device key
            // is present in the JSON.
            jObj.put("dev_name", StrUtil.isValidStr(mDevName) ? mDevName : "");
            jObj.put("dev_model", StrUtil.isValidStr(mDevModel) ? mDevModel : "");
            jObj.put("dev_uuid", StrUtil.isValidStr(mDevUuid) ? mDevUuid : "");
            jObj.put("dev_os", StrUtil.isValidStr(mDevOs) ? mDevOs : "");
            jObj.put("dev_os_ver", StrUtil.isValidStr(mDevOsVer) ? mDevOsVer : "");
            jObj.put("login_result", (boolean)mLoginResult);
            jObj.put("dev_ddhparamkeys", jArr_ddh);
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            // A JSON failure aborts encoding instead of sending a packet without its JSON part.
            throw new RuntimeException(ex);
        }

        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {

        int ddhParamsLen = 0;
        for (Map.Entry<String, byte[]> entry : mDdhParams.entrySet()) {
            ddhParamsLen += ByteBufPacketUtil.getByteArrEncodeSize(entry.getValue());
        }

        // Sums what param_encode writes, in the same order: 12 bytes for the three ints, then the
        // JSON string, then each byte array. With an empty map the last term is 0.
        return (4 + 4 + 4) + ByteBufPacketUtil.getStringEncodeSize(mJStr) + ddhParamsLen;
    }

    @Override
    public void param_encode(ByteBuffer buf) {

        buf.putInt(mVer);
        buf.putInt(mConnKey);
        buf.putInt(mUdpPort);

        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);

        for (Map.Entry<String, byte[]> entry : mDdhParams.entrySet()) {
            ByteBufPacketUtil.encodeByteArrToByteBuffer(entry.getValue(), buf);
        }
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {

        boolean bSucc = false;

        mVer = buf.getInt();
        mConnKey = buf.getInt();
        mUdpPort = buf.getInt();

        // A packet that ends right after the three ints counts as complete, and the device fields
        // and mDdhParams keep their previous values.
        if(!buf.hasRemaining()) {
            LogEx.i(tag(), "no more infomation");
            return true;
        }

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
        if (StrUtil.isValidStr(mJStr)) {
            LogEx.i(tag(), "LoginResp info： " + mJStr);
        } else {
            return bSucc;
        }

        try {
            JSONObject jObj = new JSONObject(mJStr);
            // optString gives an empty string and optBoolean gives false when a key is missing, so
            // absent fields don't fail the decode.
            mDevName = jObj.optString("dev_name");
            mDevModel = jObj.optString("dev_model");
            mDevUuid = jObj.optString("dev_uuid");
            mDevOs = jObj.optString("dev_os");
            mDevOsVer = jObj.optString("dev_os_ver");
            mLoginResult = jObj.optBoolean("login_result");

            JSONArray jArr_ddh = jObj.optJSONArray("dev_ddhparamkeys");
            // Each listed key takes the next byte array from buf. For example, keys ["a","b"] read
            // two arrays, the first for "a" and the second for "b". A repeated key still reads its
            // array, but the later array replaces the earlier one in the map.
            for (int i = 0; i < jArr_ddh.length(); ++i) {
                String ddhKey = jArr_ddh.getString(i);
                byte[] ddhParams = ByteBufPacketUtil.decodeByteArrFromByteBuffer(buf);
                mDdhParams.put(ddhKey, ddhParams);
            }

            bSucc = true;

        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
        }

        return bSucc;
    }

    @Override
    public String param_toString() {

        String desc;
        desc = "ver: " + mVer + ", conn key: " + mConnKey + ", udp port: " + mUdpPort
                + ", name: " + mDevName + ", model: " + mDevModel
                + ", uuid: " + mDevUuid + ", os: " + mDevOs + ", os ver: " + mDevOsVer + "; ";

        desc += "ddh params count: " + mDdhParams.size();
        // Entries are numbered from 1, and a null byte array shows as length -1.
        desc += mDdhParams.isEmpty() ? ". " : ", details: ";
        int i = 0;
        for (Map.Entry<String, byte[]> entry : mDdhParams.entrySet()) {
            byte[] params = entry.getValue();
            desc += "(" + (++i) + ") key: " + entry.getKey()
                    + ", params length: " + (params != null ? params.length : -1) + " ";
        }

        return desc;
    }

    private String tag(){
        return LogEx.tag(this);
    }
}
