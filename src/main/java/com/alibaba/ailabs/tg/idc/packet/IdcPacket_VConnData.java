/*
 * Sends a block of user data to a module as a JSON string holding the module ID under "mid",
 * followed by the raw bytes of mUserDataBuf with no length of their own. param_preEncode builds
 * the JSON and rewinds the data buffer, param_length counts the buffer's remaining bytes, and
 * param_encode drains it, so preEncode must run before each length/encode pair. On decode, every
 * byte left in buf after the JSON is taken as user data.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_VConnData extends BaseIdcPacket {

    public int mModuleID;
    public ByteBuffer mUserDataBuf;

    private String mJStr;



    public IdcPacket_VConnData() {
        super(20100);
    }


    @Override
    public void param_preEncode() {

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("mid", mModuleID);

        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            throw new RuntimeException(ex);
        }

        mJStr = jObj.toString();
        ((Buffer) mUserDataBuf).rewind();
    }

    @Override
    public int param_length() {
        return ByteBufPacketUtil.getStringEncodeSize(mJStr) + mUserDataBuf.remaining();
    }

    @Override
    public void param_encode(ByteBuffer buf) {

        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);

        // put drains mUserDataBuf and leaves remaining() at 0 until the next rewind, which also
        // makes param_toString report 0 afterwards.
        buf.put(mUserDataBuf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {

        boolean bSucc = true;

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        try {
            JSONObject jObj = new JSONObject(mJStr);

            mModuleID = jObj.getInt("mid");
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            bSucc = false;
        }

        if (bSucc) {
            // The data has no length field, so it runs to the end of buf. For example, 40 bytes
            // left after the JSON give a 40-byte copy, and buf's position then moves forward by
            // 40.
            mUserDataBuf = ByteBuffer.allocate(buf.remaining());
            // Copying through array() needs buf to be backed by an accessible array, and the
            // arrayOffset term handles a buffer that starts partway into that array.
            System.arraycopy(buf.array(), buf.arrayOffset() + buf.position(), mUserDataBuf.array(), 0, mUserDataBuf.capacity());

            // A packet with no data after the JSON counts as a failure.
            if (mUserDataBuf.remaining() > 0) {
                ((Buffer) buf).position(buf.position() + mUserDataBuf.remaining());
            } else {
                LogEx.e(tag(), "empty user data buf");
                bSucc = false;
            }
        }
        return bSucc;
    }


    @Override
    public String param_toString() {

        int dataLen = (mUserDataBuf != null) ? mUserDataBuf.remaining() : -1;
        String desc =
                "Module ID: " + mModuleID
                + ", data len: " + dataLen;
        return desc;
    }

    private String tag(){
        return LogEx.tag(this);
    }

}
