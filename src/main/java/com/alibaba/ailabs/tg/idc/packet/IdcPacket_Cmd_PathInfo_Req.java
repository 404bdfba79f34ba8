/*
 * Builds and parses the path-query request. param_preEncode turns mPath into a one-key JSON string
 * kept in mJStr. param_length and param_encode then size and write that string after the base
 * fields. param_decode reads the string back and requires a usable path. Since mJStr is set only
 * by param_preEncode or param_decode, the pre-encode step has to run before length or encode.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PathInfo_Req extends IdcPacket_CmdReqBase {

  private String tag() {
    return LogEx.tag(this);
  }

  /**
   * JSON text shared by the sizing, encoding and decoding steps, so each works from the same
   * payload.
   */
  private String mJStr;

  public IdcPacket_Cmd_PathInfo_Req() {
    super(20700);
  }

  @Override
  public void param_preEncode() {
    super.param_preEncode();
    JSONObject jObj = new JSONObject();
    try {
      jObj.put("path", mPath);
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
    super.param_decode(buf);
    boolean bSucc = true;
    mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
    try {
      JSONObject jObj = new JSONObject(mJStr);
      mPath = jObj.getString("path");
      // getString already throws on a missing key; this check also fails the decode when
      // StrUtil.isValidStr rejects the path, so the request never decodes with an unusable path.
      if (false == StrUtil.isValidStr(mPath)) {
        throw new JSONException("null path");
      }
    } catch (JSONException e) {
      LogEx.e(tag(), "JSONException: " + e);
      bSucc = false;
    }
    return bSucc;
  }

  @Override
  public String param_toString() {
    return super.param_toString() + ", path: " + mPath;
  }

  public String mPath;
}
