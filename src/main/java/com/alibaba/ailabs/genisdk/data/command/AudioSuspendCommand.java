/*
 * Suspends current audio when a suspend command passes the base request filter, after giving
 * MediaOutputBridge the log fields for this command.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class AudioSuspendCommand extends BaseCommand {

    public AudioSuspendCommand(JSONObject rawJsonObject) {
        super(rawJsonObject);
        // Priority 2 is above the default of 0 set in BaseCommand and the 1 used by
        // AdjustVolumeCommand.
        this.priority = 2;
    }

    @Override
    public boolean deal(int state) {
        if (super.deal(state)) {
            LogUtils.d("no need deal further!", AudioSuspendCommand.class);
            return true;
        } else {
            // 日志信息
            JSONObject dataStr = new JSONObject();
            dataStr.put("audioType", "mp3");
            dataStr.put("commandId", super.getCommandId());
            MediaOutputBridge.getInstance().setLoggerInfo(dataStr);

            MediaOutputBridge.getInstance().suspendAudioPlaying();
        }

        return true;
    }
}
