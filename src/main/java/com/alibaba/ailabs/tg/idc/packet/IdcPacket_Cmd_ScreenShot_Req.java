/*
 * Describes a screenshot request with resize and compression options. param_preEncode writes the
 * resize ratio, target width and height, and quality into a JSON string kept in mJStr.
 * param_length and param_encode then size and write that string after the base fields.
 * param_decode reads the values back leniently: absent keys become 0, and the quality is forced
 * into the range 1 to 100.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_ScreenShot_Req extends IdcPacket_CmdReqBase {

  private String tag() {
    return LogEx.tag(this);
  }

  private String mJStr;

  public IdcPacket_Cmd_ScreenShot_Req() {
    super(20900);
  }

  @Override
  public void param_preEncode() {
    super.param_preEncode();
    JSONObject jObj = new JSONObject();
    try {
      jObj.put("resize_ratio", mResizeRatio);
      jObj.put("resize_w", mResizeW);
      jObj.put("resize_h", mResizeH);
      jObj.put("compress_quality", mCompressQuality);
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
      // optInt yields 0 for an absent or non-numeric key, so even a bare "{}" payload decodes
      // without error.
      mResizeRatio = jObj.optInt("resize_ratio");
      mResizeW = jObj.optInt("resize_w");
      mResizeH = jObj.optInt("resize_h");
      mCompressQuality = jObj.optInt("compress_quality");
      // An out-of-range quality is replaced by 100. For example, 0 (also what a missing key gives)
      // and 150 both end up as 100, while 75 is kept as sent.
      if (mCompressQuality <= 0
          || mCompressQuality > 100) {
        mCompressQuality = 100;
      }
    } catch (JSONException e) {
      LogEx.e(tag(), "JSONException: " + e);
      bSucc = false;
    }
    return bSucc;
  }

  @Override
  public String param_toString() {
    return super.param_toString() + ", resize ratio: " + mResizeRatio + ", resize to: " + mResizeW + " * " + mResizeH + ", compress_quality: " + mCompressQuality;
  }

  public int mResizeRatio;
  public int mResizeW;
  public int mResizeH;
  public int mCompressQuality;
}
