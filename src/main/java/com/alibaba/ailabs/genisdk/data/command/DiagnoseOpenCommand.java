/*
 * Handles a diagnose-open command by setting the device state to 1 and passing the command string
 * "startras" to SystemInfo.executeCmd. The payload is never read.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSONObject;

public class DiagnoseOpenCommand extends BaseCommand {

    public DiagnoseOpenCommand(JSONObject obj) {
        super(obj);
    }

    @Override
    public boolean deal(int hal_state) {
        DeviceState.getInstance().setState(1);
        LogUtils.w("DiagnoseOpenCommand no need do deal operation!");
        SystemInfo.executeCmd("startras");
        return true;
    }
}
