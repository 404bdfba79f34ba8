package com.alibaba.ailabs.tg.rmcs.cmd;

import android.content.Context;

import com.alibaba.ailabs.tg.idc.packet.IdcPacket_CmdReqBase;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_CmdRespBase;
import com.alibaba.ailabs.tg.rmcs.srv.IdcCmdFactory;

/**
 * One command request of one client. execute answers it, now or later, through sendResp, which
 * also removes the handler from IdcCmdFactory; cancelIf stops work still pending.
 */
public class CmdHandlerBase {
    private Context mContext;
    private int mCid;
    private int mReqID;

    public CmdHandlerBase(Context context, int cid) {
        mContext = context;
        mCid = cid;
    }

    public Context getContext() {
        return mContext;
    }

    public void execute(IdcPacket_CmdReqBase reqBase) {
        mReqID = reqBase.mCmdReqID;
    }

    public void sendResp(IdcPacket_CmdRespBase resp) {
        IdcCmdFactory.getInst().sendResp(this, resp);
    }

    public int getReqID() {
        return mReqID;
    }

    public int getCid() {
        return mCid;
    }

    public void cancelIf() {
    }
}
