/*
 * Pauses current media playback when a pause command passes the base request filter, first handing
 * MediaOutputBridge the log fields for this command.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class AudioPauseCommand extends BaseCommand {

    public AudioPauseCommand(JSONObject rawJsonObject) {
        super(rawJsonObject);
    }

    @Override
    public boolean deal(int state) {
        if (super.deal(state)) {
            LogUtils.d("no need deal further!", AudioPauseCommand.class);
            return true;
        } else {
            // 日志信息
            JSONObject dataStr = new JSONObject();
            dataStr.put("audioType", "mp3");
            dataStr.put("commandId", super.getCommandId());
            // The logger info goes in before the pause call, and both calls act on the same bridge
            // singleton.
            MediaOutputBridge.getInstance().setLoggerInfo(dataStr);

            MediaOutputBridge.getInstance().pauseAudioPlaying();
        }
        return true;
    }
}
