/*
 * Returns a screenshot as raw image bytes. The payload is a JSON string holding only a placeholder
 * key, followed by the image byte array. param_preEncode must set mJStr before param_length and
 * param_encode, which count and write the two parts in the same order.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_ScreenShot_Resp extends IdcPacket_CmdRespBase {

  private String tag() {
    return LogEx.tag(this);
  }

  public IdcPacket_Cmd_ScreenShot_Resp() {
    super(21000);
  }

  @Override
  public void param_preEncode() {
    super.param_preEncode();
    JSONObject jObj = new JSONObject();
    try {
      // Only a placeholder key goes into the JSON; the image travels after it as a separate byte
      // array, not inside the string.
      jObj.put("dummy", 0);
    } catch (JSONException e) {
      LogEx.e(tag(), "JSONException: " + e);
      throw new RuntimeException(e);
    }
    mJStr = jObj.toString();
  }

  @Override
  public int param_length() {
    return super.param_length()
        + ByteBufPacketUtil.getStringEncodeSize(mJStr)
        + ByteBufPacketUtil.getByteArrEncodeSize(mImgData);
  }

  @Override
  public void param_encode(ByteBuffer buf) {
    super.param_encode(buf);
    ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);
    // The image bytes are written after the string, matching the order param_length counts them
    // and param_decode reads them.
    ByteBufPacketUtil.encodeByteArrToByteBuffer(mImgData, buf);
  }

  @Override
  public boolean param_decode(ByteBuffer buf) {
    boolean bSucc = super.param_decode(buf);
    // Reads in the order encode writes, string first and then image bytes. Fails only when the
    // base cmdReqID is missing.
    mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
    mImgData = ByteBufPacketUtil.decodeByteArrFromByteBuffer(buf);
    return bSucc;
  }

  @Override
  public String param_toString() {
    String desc = super.param_toString();
    // A null array and a zero-length array both print as "null img data".
    if (mImgData != null
        && mImgData.length > 0) {
      desc += ", img data size: " + mImgData.length;
    } else {
      desc += ", null img data";
    }
    return desc;
  }

  private String mJStr;
  public byte[] mImgData;
}
