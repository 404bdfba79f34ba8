/*
 * Completes device initialization. deal sets the device state to 1, then stores the uuid and
 * access token from the payload in the param config. It persists them with storeParams and finally
 * calls DisplayBridge.bindTvbox.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.DisplayBridge;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class FinishInitCommand extends BaseCommand {

    JSONObject payload;

    public FinishInitCommand(JSONObject obj) {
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
        LogUtils.w("FinishInitCommand no need do deal operation!");
        Config.getInstance().getParamConfig().setUuid(payload.getString("uuid"));
        Config.getInstance().getParamConfig().setAccessToken(payload.getString("accessToken"));
        // Both setters run before storeParams, so a single store writes the new pair together.
        Config.getInstance().storeParams();

        // bindTvbox is called only after the new credentials have been stored.
        DisplayBridge.getInstance().bindTvbox();
        return true;
    }
}
