/*
 * Reports one module's availability as a single JSON string holding its name, version, optional
 * extra property, ID and online flag. param_preEncode builds mJStr, and param_length and
 * param_encode only read it, so preEncode must run first. param_decode parses the same JSON back
 * into the public fields and returns false if a required key is missing or the name is empty.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_ModuleAvailability extends BaseIdcPacket {

    public String mModuleName;
    public int mModuleVer;
    public String mModuleExtProp;
    public int mModuleID;
    public boolean mIsOnLine;

    private String mJStr;



    public IdcPacket_ModuleAvailability() {
        super(20000);
    }


    @Override
    public void param_preEncode() {

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("m_name", mModuleName);
            jObj.put("m_ver", mModuleVer);
            // The extra property key is left out when it isn't valid, and on decode optString then
            // gives an empty string.
            if (StrUtil.isValidStr(mModuleExtProp))
                jObj.put("m_extprop", mModuleExtProp);
            jObj.put("m_id", mModuleID);
            jObj.put("isOnline", mIsOnLine);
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
            mModuleName = jObj.getString("m_name");
            // An empty name is turned into a JSONException so that it takes the same failure path
            // as a missing key.
            if (!StrUtil.isValidStr(mModuleName)) {
                throw new JSONException("m_name is empty");
            }
            // getInt and getBoolean throw when a key is missing or has the wrong type, which fails
            // the decode. Fields read before the failure keep their new values.
            mModuleVer = jObj.getInt("m_ver");
            mModuleExtProp = jObj.optString("m_extprop");
            mModuleID = jObj.getInt("m_id");
            mIsOnLine = jObj.getBoolean("isOnline");

        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            bSucc = false;
        }

        return bSucc;
    }


    @Override
    public String param_toString() {

        String desc =
                "name: " + mModuleName
                + ", ver: " + mModuleVer
                + ", ext prop: " + mModuleExtProp
                + ", id: " + mModuleID
                + ", " + (mIsOnLine ? "Online" : "Offline");
        return desc;
    }

    private String tag(){
        return LogEx.tag(this);
    }

}
