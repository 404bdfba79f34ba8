package com.alibaba.ailabs.tg.rmcs.cmd;

import android.content.Context;

import com.alibaba.ailabs.tg.idc.packet.IdcPacket_CmdReqBase;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_TvComplianceProp_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_TvComplianceProp_Resp;
import com.alibaba.ailabs.tg.rmcs.utils.SystemProUtils;

//Answers with the system property's value, as CmdHandler_SysProp answers a get.
public class CmdHandler_TvComplianceProp extends CmdHandlerBase {
    public CmdHandler_TvComplianceProp(Context context, int cid) {
        super(context, cid);
    }

    @Override
    public void execute(IdcPacket_CmdReqBase reqBase) {
        super.execute(reqBase);
        IdcPacket_Cmd_TvComplianceProp_Req req = (IdcPacket_Cmd_TvComplianceProp_Req) reqBase;
        IdcPacket_Cmd_TvComplianceProp_Resp resp = new IdcPacket_Cmd_TvComplianceProp_Resp();
        resp.mPropKey = req.mPropKey;
        // Both keys must be in the answer, so an unknown or empty key gives "".
        resp.mPropVal = SystemProUtils.getSystemProperties(req.mPropKey, "");
        sendResp(resp);
    }
}
