/*
 * A keep-alive packet whose whole payload is one 4-byte sequence number, written and read with
 * ByteBuffer's int methods, with no pre-encode step.
 */
package com.alibaba.ailabs.tg.idc.packet;

import java.nio.ByteBuffer;

public class IdcPacket_HeartBeat extends BaseIdcPacket {

  public IdcPacket_HeartBeat() {
    super(10200);
  }

  @Override
  public void param_preEncode() {

  }

  @Override
  public int param_length() {
    return 4;
  }

  @Override
  public void param_encode(ByteBuffer buf) {
    buf.putInt(mSeq);
  }

  @Override
  public boolean param_decode(ByteBuffer buf) {
    mSeq = buf.getInt();
    return true;
  }

  @Override
  public String param_toString() {
    return "seq: " + mSeq;
  }

  public int mSeq;
}
