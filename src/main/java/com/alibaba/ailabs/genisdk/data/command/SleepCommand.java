/*
 * Puts the device to sleep. deal stops media output, sets the device state to 1 and posts
 * MSG_SLEEP to the device controller. It then reports a system change with reason "standby" to the
 * gateway as a text frame.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.data.event.GatewayEvent;
import com.alibaba.ailabs.genisdk.data.event.SystemChangeEventParams;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class SleepCommand extends BaseCommand {

    public SleepCommand(JSONObject obj) {
        super(obj);
    }

    @Override
    public boolean deal(int hal_state) {
        MediaOutputBridge.getInstance().clean();
        LogUtils.i("Device is ready to sleep ,do hw sleep!");
        DeviceState.getInstance().setState(1);
        DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_SLEEP);

        // The gateway event wraps SystemChangeEventParams with only the reason set.
        SystemChangeEventParams systemParams = new SystemChangeEventParams();
        systemParams.setReason("standby");
        GatewayEvent event = new GatewayEvent(systemParams);
        GatewayBridge.getInstance().sendSysTextFrame(event);

        return true;
    }
}
