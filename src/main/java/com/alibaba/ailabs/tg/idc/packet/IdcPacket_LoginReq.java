/*
 * Carries a client's login details: name, app version, client type, device name and id, login type
 * and an optional magic number. Unlike the command packets, it extends BaseIdcPacket directly. Its
 * payload is only the JSON string that param_preEncode builds into mJStr and that param_length and
 * param_encode size and write. param_decode accepts an empty payload as success; otherwise it
 * requires name and client_type and gives the other fields defaults.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_LoginReq extends BaseIdcPacket {

  private String tag() {
    return LogEx.tag(this);
  }

  private String mJStr;
  public String mName;
  public int mAppVerCode;
  public String mClientType;
  public String mDevName;
  public IdcLoginType mLoginType = IdcLoginType.UNKNOWN;
  public int mLoginMagicNumber;
  public String mDeviceId;

  public IdcPacket_LoginReq() {
    super(10000);
  }

  @Override
  public void param_preEncode() {
    JSONObject jObj = new JSONObject();
    try {
      jObj.put("name", mName);
      jObj.put("app_ver_code", mAppVerCode);
      jObj.put("client_type", mClientType);
      jObj.put("dev_name", mDevName);
      // The enum is sent by its ordinal, so the constant order of IdcLoginType is part of the wire
      // format; reordering the constants changes what peers decode.
      jObj.put("login_type", mLoginType.ordinal());
      jObj.put("login_magic_number", mLoginMagicNumber);
      jObj.put("device_id", mDeviceId);
    } catch (JSONException e) {
      LogEx.e(tag(), "JSONException: " + e);
      throw new RuntimeException(e);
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
    // With nothing left in the buffer, the fields keep their current values and the decode still
    // succeeds.
    if (buf.remaining() > 0) {
      mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
      LogEx.d(tag(), "decode data = " + mJStr);
      try {
        JSONObject jObj = new JSONObject(mJStr);
        mName = jObj.getString("name");
        mAppVerCode = jObj.optInt("app_ver_code", 0);
        mClientType = jObj.getString("client_type");
        mDevName = jObj.optString("dev_name");
        mDeviceId = jObj.optString("device_id");
        int idx = jObj.optInt("login_type", IdcLoginType.UNKNOWN.ordinal());
        // An index outside the enum falls back to UNKNOWN. For example, 3 gives QRCODE, while 7 or
        // -1 give UNKNOWN.
        if (idx >= 0 && idx < IdcLoginType.values().length) {
          mLoginType = IdcLoginType.values()[idx];
        } else {
          mLoginType = IdcLoginType.UNKNOWN;
        }
        // the magic number is only read for QR code logins
        if(IdcLoginType.QRCODE == mLoginType) {
          // For other login types the field is left untouched, so a fresh instance reports 0.
          mLoginMagicNumber = jObj.optInt("login_magic_number", 0);
        }
      } catch (JSONException e) {
        LogEx.e(tag(), "JSONException: " + e);
        bSucc = false;
      }
    }
    return bSucc;
  }

  @Override
  public String param_toString() {
    return "name: " + mName + ", ver: " + mAppVerCode + ", client type: " + mClientType + ", dev name: " + mDevName + ", login type: " + mLoginType + ", login magic number: " + mLoginMagicNumber + ", device id: " + mDeviceId  + ", json = " + mJStr;
  }

  public enum IdcLoginType {
    UNKNOWN,
    NORMAL,
    DETECT,
    QRCODE;
  }
}
