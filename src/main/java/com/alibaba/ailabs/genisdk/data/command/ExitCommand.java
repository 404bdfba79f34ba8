/*
 * Stops media output through MediaOutputBridge.clean and sets the device state to 2.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.fastjson.JSONObject;

public class ExitCommand extends BaseCommand {

    public ExitCommand(JSONObject obj) {
        super(obj);
        // Priority 2 here, while TvboxSendCommand and VoiceBroadcastCommand set 1.
        priority = 2;
    }

    @Override
    public boolean deal(int hal_state) {
        MediaOutputBridge.getInstance().clean();
        DeviceState.getInstance().setState(2);
        return true;
    }
}
