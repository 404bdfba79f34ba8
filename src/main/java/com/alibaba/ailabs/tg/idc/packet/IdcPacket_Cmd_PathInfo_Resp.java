/*
 * Carries the answer to a path query: whether the path exists, its type, size and permissions, its
 * parent, and its absolute and canonical forms. param_preEncode packs all twelve fields into one
 * JSON string in mJStr. param_length and param_encode then size and write that string after the
 * base fields, so pre-encode has to come first. param_decode reverses this and is strict: a
 * missing or mistyped key makes it return false, and so does a failed base decode.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PathInfo_Resp extends IdcPacket_CmdRespBase {

  private String tag() {
    return LogEx.tag(this);
  }

  private String mJStr;

  public IdcPacket_Cmd_PathInfo_Resp() {
    super(20800);
  }

  @Override
  public void param_preEncode() {
    super.param_preEncode();
    JSONObject jObj = new JSONObject();
    try {
      jObj.put("path", mPath);
      jObj.put("exists", exists);
      jObj.put("isDirectory", isDirectory);
      jObj.put("isFile", isFile);
      jObj.put("length", length);
      jObj.put("canExecute", canExecute);
      jObj.put("canRead", canRead);
      jObj.put("canWrite", canWrite);
      jObj.put("parent", parent);
      jObj.put("isAbsolute", isAbsolute);
      jObj.put("absolutePath", absolutePath);
      jObj.put("canonicalPath", canonicalPath);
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
    // bSucc starts from the base result, so a base failure is still reported even when the JSON
    // parses cleanly.
    boolean bSucc = super.param_decode(buf);
    mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
    try {
      JSONObject jObj = new JSONObject(mJStr);
      mPath = jObj.getString("path");
      // A path that StrUtil.isValidStr rejects is treated like a JSON error, so the remaining keys
      // are not read and the decode fails.
      if (false == StrUtil.isValidStr(mPath)) {
        throw new JSONException("null path");
      }
      exists = jObj.getBoolean("exists");
      isDirectory = jObj.getBoolean("isDirectory");
      isFile = jObj.getBoolean("isFile");
      // The size is read as a long to match the field; getLong fails the decode if the value
      // cannot be read as a number.
      length = jObj.getLong("length");
      canExecute = jObj.getBoolean("canExecute");
      canRead = jObj.getBoolean("canRead");
      canWrite = jObj.getBoolean("canWrite");
      parent = jObj.getString("parent");
      isAbsolute = jObj.getBoolean("isAbsolute");
      absolutePath = jObj.getString("absolutePath");
      canonicalPath = jObj.getString("canonicalPath");
    } catch (JSONException e) {
      LogEx.e(tag(), "JSONException: " + e);
      bSucc = false;
    }
    return bSucc;
  }

  @Override
  public String param_toString() {
    // Only the path and its existence are always shown. The other details appear only when exists
    // is true, and length only for files. For example, a present directory prints type, permission
    // and path fields but no length.
    String str =
        "path: " + mPath
        + ", existed: " + exists;
    if (exists) {
      str +=
          ", isDirectory: " + isDirectory + ", isFile: " + isFile;
      if (isFile) {
        str += ", length: " + length;
      }
      str +=
          ", canExecute: " + canExecute
          + ", canRead: " + canRead
          + ", canWrite: " + canWrite
          +", parent: " + parent
          + ", isAbsolute: " + isAbsolute
          + ", absolutePath:" + absolutePath
          + ", canonicalPath:" + canonicalPath;
    }
    // The base description comes first, and this packet's fields follow after a semicolon.
    return super.param_toString() + "; " + str;
  }

  public String mPath;
  public boolean exists;
  public boolean isDirectory;
  public boolean isFile;
  public long length;
  public boolean canExecute;
  public boolean canRead;
  public boolean canWrite;
  public String parent;
  public boolean isAbsolute;
  public String absolutePath;
  public String canonicalPath;
}
