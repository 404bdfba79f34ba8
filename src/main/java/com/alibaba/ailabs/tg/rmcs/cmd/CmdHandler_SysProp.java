/*
 * Answers a system-property request. It echoes the key and, for a get request with a valid key,
 * reads the value through SystemProUtils, passing the response's current mPropVal as the second
 * argument.
 */
package com.alibaba.ailabs.tg.rmcs.cmd;

import android.content.Context;

import com.alibaba.ailabs.tg.idc.packet.IdcPacket_CmdReqBase;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_SysProp_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_SysProp_Resp;
import com.alibaba.ailabs.tg.rmcs.utils.SystemProUtils;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

public class CmdHandler_SysProp extends CmdHandlerBase {
    public CmdHandler_SysProp(Context context, int cid) {
        super(context, cid);
    }

    private String tag(){
        return LogEx.tag(this);
    }

    @Override
    public void execute(IdcPacket_CmdReqBase reqBase) {
        super.execute(reqBase);
        IdcPacket_Cmd_SysProp_Req req = (IdcPacket_Cmd_SysProp_Req) reqBase;
        IdcPacket_Cmd_SysProp_Resp resp = new IdcPacket_Cmd_SysProp_Resp();
        resp.mPropKey = req.mPropKey;
        // An invalid key is only logged; a response is still sent, but no value is looked up.
        if(!StrUtil.isValidStr(resp.mPropKey)){
            LogEx.w(tag(),"invalid prop key" + req.mPropKey);
        }else {
            // When mIsGetProp is false nothing is read, so the reply carries only the key.
            if(req.mIsGetProp){
                resp.mPropVal = SystemProUtils.getSystemProperties(req.mPropKey,resp.mPropVal);
            }
        }
        sendResp(resp);
    }
}
