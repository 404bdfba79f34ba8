/*
 * Carries a command payload as a fastjson string built from an IdcRawPacket_UtCmd_Do.
 * param_preEncode turns mData into mJStr, and param_length and param_encode read mJStr, so it must
 * run first. param_decode parses the string back and replaces mData only when parsing gives an
 * object that passes checkValid, so a rejected packet keeps the previous data, which starts as a
 * new empty object.
 */
package com.alibaba.ailabs.tg.idc.packet;

import android.support.annotation.NonNull;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.JsonUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.util.Properties;

public class IdcRawPacket_UtCmd extends BaseIdcPacket {
    private String mJStr;
    private IdcRawPacket_UtCmd_Do mData = new IdcRawPacket_UtCmd_Do();

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcRawPacket_UtCmd() {
        super(11300);
    }

    @Override
    public void param_preEncode() {
        mJStr = JSONObject.toJSONString(mData);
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
        boolean bSucc = false;
        String jStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
        // A null result fails the decode with no log line, unlike a failed validity check, which
        // is logged.
        IdcRawPacket_UtCmd_Do data = JsonUtil.safeParseObject(jStr, IdcRawPacket_UtCmd_Do.class);
        if (data != null) {
            if (!data.checkValid()) {
                LogEx.e(tag(), "invalid data");
            } else {
                mData = data;
                bSucc = true;
            }
        }
        return bSucc;
    }


    @Override
    public String param_toString() {
        return mData.mEvt + " | "
                + mData.mDevOs + " | "
                + mData.mTaid + " | "
                + mData.mPkg;
    }

    @NonNull
    public IdcRawPacket_UtCmd_Do data() {
        return mData;
    }

    public static class IdcRawPacket_UtCmd_Do {
        public String mPkg;
        public String mDevOs;
        public String mTaid;
        public String mEvt;
        public Properties mProps;

        private String tag() {
            return LogEx.tag(this);
        }

        /**
         * Requires mEvt to pass StrUtil.isValidStr and puts a new empty Properties in mProps when
         * it is absent, so after a successful decode mProps can be used without a null check.
         */
        boolean checkValid() {
            boolean bSucc = false;
            if (!StrUtil.isValidStr(mEvt)) {
                LogEx.e(tag(), "null evt");
            } else {
                if (mProps == null) {
                    mProps = new Properties();
                }
                bSucc = true;
            }
            return bSucc;
        }
    }

}
