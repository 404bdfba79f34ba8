/*
 * Returns a TV compliance property key and value. param_preEncode writes both into a JSON string
 * kept in mJStr, and param_length and param_encode then size and write it after the base fields.
 * param_decode requires both keys and returns false if either is missing or the JSON is malformed.
 * It also passes on a failed base decode.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_TvComplianceProp_Resp extends IdcPacket_CmdRespBase {

  private String tag() {
    return LogEx.tag(this);
  }

  private String mJStr;

  public IdcPacket_Cmd_TvComplianceProp_Resp() {
    super(21400);
  }

  @Override
  public void param_preEncode() {
    super.param_preEncode();
    JSONObject jObj = new JSONObject();
    try {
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
    // bSucc starts from the base result, so a JSON success cannot mask a base failure.
    boolean bSucc = super.param_decode(buf);
    mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
    try {
      JSONObject jObj = new JSONObject(mJStr);
      // getString throws for an absent key, unlike the optString defaults used by the request, so
      // a reply lacking prop_val fails entirely.
      mPropKey = jObj.getString("prop_key");
      mPropVal = jObj.getString("prop_val");
    } catch (JSONException e) {
      LogEx.e(tag(), "JSONException: " + e);
      bSucc = false;
    }
    return bSucc;
  }

  @Override
  public String param_toString() {
    return super.param_toString() + ", key: " + mPropKey + ", val: " + mPropVal;
  }

  public String mPropKey;
  public String mPropVal;
}
