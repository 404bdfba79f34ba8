/*
 * On a success reply, deal posts MSG_CLOSE_LED and clears the screen through DisplayBridge. It
 * then returns whatever the base deal returns, unlike the other command classes here, which return
 * true.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.DisplayBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.fastjson.JSONObject;

public class SuccessCommand extends BaseCommand {

    public SuccessCommand(JSONObject obj) {
        super(obj);
    }

    @Override
    public boolean deal(int hal_state) {
        DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_CLOSE_LED);
        DisplayBridge.getInstance().screenClean();
        return super.deal(hal_state);
    }
}
