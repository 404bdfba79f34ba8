/*
 * Carries a list of touch events as one JSON string. param_preEncode builds mJStr from mTouchEvts,
 * and param_length and param_encode then read mJStr, so it has to run before them. param_decode
 * reads the string back and rebuilds the list. Each event holds two scaled coordinates, a pointer
 * id and a MotionEvent action, and both encoding and decoding check the action with isValid.
 */
package com.alibaba.ailabs.tg.idc.packet;

import android.view.MotionEvent;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_OpCmd_Multitouch extends BaseIdcPacket {
    /**
     * JSON form of mTouchEvts; it stays null until param_preEncode or param_decode sets it.
     */
    private String mJStr;

    public static class TouchEvt {
        public int mXScale;
        public int mYScale;

        public int mId;
        public int mAct;

        /**
         * ACTION_DOWN, ACTION_UP and ACTION_MOVE are 0, 1 and 2, so only those three pass;
         * ACTION_CANCEL (3) or any pointer action fails.
         */
        public boolean isValid() {
            return mAct >= MotionEvent.ACTION_DOWN && mAct <= MotionEvent.ACTION_MOVE;
        }
    }

    public ArrayList<TouchEvt> mTouchEvts = new ArrayList<>();

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcRawPacket_OpCmd_Multitouch() {
        super(11200);
    }

    @Override
    public void param_preEncode() {
        JSONObject jObj = new JSONObject();
        JSONArray jArr_touchEvts = new JSONArray();

        try {
            for (TouchEvt iter : mTouchEvts) {
                AssertEx.logic("invalid touch event",iter.isValid());
                JSONObject jObj_touchEvt = new JSONObject();
                jObj_touchEvt.put("x_scale", iter.mXScale);
                jObj_touchEvt.put("y_scale", iter.mYScale);
                jObj_touchEvt.put("id", iter.mId);
                jObj_touchEvt.put("act", iter.mAct);
                jArr_touchEvts.put(jObj_touchEvt);
            }
            // The result has the shape {"evts": [...]}, with each item keyed x_scale, y_scale, id
            // and act, which are the same keys param_decode reads.
            jObj.put("evts", jArr_touchEvts);
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            // A JSON error is logged and rethrown unchecked, so mJStr is not assigned and encoding
            // does not go on.
            throw new RuntimeException(ex);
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
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
        try {
            JSONObject jObj = new JSONObject(mJStr);
            JSONArray jArr_touchEvts = jObj.getJSONArray("evts");
            for (int i = 0; i < jArr_touchEvts.length(); i++) {
                JSONObject jObj_touchEvt = jArr_touchEvts.getJSONObject(i);
                TouchEvt evt = new TouchEvt();
                evt.mXScale = jObj_touchEvt.getInt("x_scale");
                evt.mYScale = jObj_touchEvt.getInt("y_scale");
                evt.mId = jObj_touchEvt.getInt("id");
                evt.mAct = jObj_touchEvt.getInt("act");
                // Raising a JSONException for a bad action sends it down the same failure path as
                // a missing or mistyped key.
                if(!evt.isValid()){
                    throw new JSONException("invalid touch evt");
                }
                mTouchEvts.add(evt);
            }
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            bSucc = false;
            // On failure the list is emptied, which also drops events this call had already added.
            mTouchEvts.clear();
        }
        return bSucc;
    }


    @Override
    public String param_toString() {
        String desc = "";
        if(mTouchEvts.isEmpty()){
            desc = "Empty";
        }else {
            for(TouchEvt iter : mTouchEvts){
                String itemDesc = "(" + iter.mXScale + ", " + iter.mYScale + ", id: " + iter.mId+", act: " + iter.mAct+ ")";
                // desc is empty only before the first item, so the count prefix is written once;
                // two events give "cnt: 2, (x, y, id: i, act: a), (x, y, id: i, act: a)".
                if(StrUtil.isValidStr(desc)){
                    desc+=", ";
                }else {
                    desc+="cnt: " + mTouchEvts.size() + ", ";
                }
                desc += itemDesc;
            }
        }
        return desc;
    }
}
