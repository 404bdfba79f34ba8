/*
 * Handles the reply to guest activation; the class comment shows its shape. When "success" is true
 * and "data" is present, deal stores the returned uuid and access token and marks the taobao id as
 * "guest". It then persists the params and cancels any queued startup access-token check.
 * Otherwise nothing is stored.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 游客激活命令,返回的数据:
 * {"payload":{"success":true,"data":{"uuid":"<uuid>","accessToken":"<access-token>"}}}
 */
public class GuestDeviceActiveRespCommand extends BaseCommand {
    JSONObject payload;

    public GuestDeviceActiveRespCommand(JSONObject obj) {
        super(obj);
        try {
            payload = obj.getJSONObject(CommandAttr.payload.name());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    @Override
    public boolean deal(int hal_state) {
        DeviceState.getInstance().setState(1);
        LogUtils.w("GuestDeviceActiveRespCommand no need do deal operation!");

        // A false success leaves the previous credentials in place, and only the state change
        // above takes effect.
        boolean ret =payload.getBoolean("success");
        if(ret){
            JSONObject data= payload.getJSONObject("data");
            if(data!=null){
                Config.getInstance().getParamConfig().setUuid(data.getString("uuid"));
                Config.getInstance().getParamConfig().setAccessToken(data.getString("accessToken"));
                Config.getInstance().getParamConfig().setTaobaoId("guest");
                Config.getInstance().storeParams();

                // Removing queued MSG_STARTUP_CHECK_ACCESSTOKEN messages stops that pending check
                // from running once a token has been stored.
                DeviceController.getInstance().removeMessages(DeviceController.MSG_STARTUP_CHECK_ACCESSTOKEN);
                LogUtils.i("Guest Device Active success!");
            }
        }
        return true;
    }
}
