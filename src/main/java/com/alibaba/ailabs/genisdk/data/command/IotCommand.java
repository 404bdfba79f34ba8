/*
 * Forwards a command to the IoT bridge. Unless the base deal asks to drop it, the account id is
 * set on IotBridgeAdapter and the raw command is dispatched unchanged. deal returns true in both
 * cases.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;
import com.zenratra.iot.IotBridgeAdapter;

public class IotCommand extends BaseCommand {
    private JSONObject tvboxResult;
    private String resultType;
    private String spoken = null;

    public IotCommand(JSONObject obj) {
        super(obj);
    }

    @Override
    public boolean deal(int hal_state) {
        // A true result from the base deal means the command is not processed further.
        boolean needDropCommand = super.deal(hal_state);
        if(needDropCommand) {
            LogUtils.d("no need deal further!",AudioPauseCommand.class);
        }else{
            //TODO: 需要确认此处的accountId是设备的阿里账号还是taobao_id
            IotBridgeAdapter.getInstance().setUserAccountId("12345");
            //发送指令给IOT服务
            LogUtils.d("will send to IOT:"+getRawCommand());
            IotBridgeAdapter.getInstance().dispatchCommand(getRawCommand());
        }
        return true;
    }
}
