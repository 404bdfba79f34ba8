/*
 * Carries a login notice as a JSON object with name, version, type, dev_name, uuid and ip.
 * param_preEncode builds mJStr, which param_length and param_encode rely on, and param_decode
 * parses it back into the public fields.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNotifyReq extends BaseIdcPacket {
    public String name;
    public int version;
    public String type;
    public String dev_name;
    public String uuid;
    public String ip;

    private String mJStr;

    public LoginNotifyReq() {
        super(10000);
    }

    @Override
    public void param_preEncode() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("name", name);
            jObj.put("version", version);
            jObj.put("type", type);
            jObj.put("dev_name", dev_name);
            jObj.put("uuid", uuid);
            jObj.put("ip", ip);
        } catch (JSONException ex) {
            // A JSON error here is rethrown unchecked, so mJStr is not built from a partial
            // object.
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
        // An empty payload counts as success and leaves every field as it was.
        if (buf.remaining() > 0) {
            mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
            try {
                JSONObject jObj = new JSONObject(mJStr);
                // name and type are required and fail the decode when absent, but fields read
                // before the failing key stay assigned; version falls back to 0 when missing or
                // not a number, and the last three fall back to optString's default.
                name = jObj.getString("name");
                version = jObj.optInt("version",0);
                type = jObj.getString("type");
                dev_name = jObj.optString("dev_name");
                uuid = jObj.optString("uuid");
                ip = jObj.optString("ip");
            } catch (JSONException ex) {
                bSucc = false;
            }
        }

        return bSucc;
    }

    @Override
    public String param_toString() {
        return "name: " + name + ", version: " + version + ", client type: " + type
                + ", dev name: " + dev_name+", uuid: " + uuid+", ip: " + ip;
    }
}
