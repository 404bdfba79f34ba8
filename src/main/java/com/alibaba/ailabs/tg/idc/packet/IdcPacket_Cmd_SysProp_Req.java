/*
 * Carries a request to read or set one system property. param_preEncode packs the get flag, key
 * and value into a JSON string kept in mJStr. param_length and param_encode then size and write
 * that string after the base fields, so pre-encode comes first. param_decode reads the fields
 * leniently and fails only when the text is not valid JSON.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_SysProp_Req extends IdcPacket_CmdReqBase {

  private String tag() {
    return LogEx.tag(this);
  }

  private String mJStr;

  public IdcPacket_Cmd_SysProp_Req() {
    super(21100);
  }

  @Override
  public void param_preEncode() {
    super.param_preEncode();
    JSONObject jObj = new JSONObject();
    try {
      jObj.put("is_get_prop", mIsGetProp);
      jObj.put("prop_key", mPropKey);
      jObj.put("prop_val", mPropVal);
    } catch (JSONException e) {
      LogEx.e(tag(), "JSONException: " + e);
      throw new RuntimeException(e);
    }
    mJStr = jObj.toString();
  }

  @Override
  public int param_length() {
    return super.param_length() + ByteBufPacketUtil.getStringEncodeSize(mJStr);
  }

  @Override
  public void param_encode(ByteBuffer buf) {
    super.param_encode(buf);
    ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);
  }

  @Override
  public boolean param_decode(ByteBuffer buf) {
    // The base decode result is not consulted, so only a JSON parse error makes this method return
    // false.
    super.param_decode(buf);
    boolean bSucc = true;
    mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
    try {
      JSONObject jObj = new JSONObject(mJStr);
      // A missing flag defaults to true, so a payload without it decodes as a get. A missing key
      // or value becomes an empty string rather than null.
      mIsGetProp = jObj.optBoolean("is_get_prop", true);
      mPropKey = jObj.optString("prop_key", "");
      mPropVal = jObj.optString("prop_val", "");
    } catch (JSONException e) {
      LogEx.e(tag(), "JSONException: " + e);
      bSucc = false;
    }
    return bSucc;
  }

  @Override
  public String param_toString() {
    return super.param_toString() + ", is get prop: " + mIsGetProp + ", key: " + mPropKey + ", val: " + mPropVal;
  }

  public boolean mIsGetProp;
  public String mPropKey;
  public String mPropVal;
}
