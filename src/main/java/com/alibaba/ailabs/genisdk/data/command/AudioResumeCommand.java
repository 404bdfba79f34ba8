/*
 * Resumes previously paused audio when a resume command passes the base request filter and the
 * state argument allows it. The command reports itself handled whether or not playback was
 * resumed.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 描述:continue play之前暂停的音频
 */

public class AudioResumeCommand extends BaseCommand {
    public AudioResumeCommand(JSONObject rawJsonObject) {
        super(rawJsonObject);
    }

    @Override
    public boolean deal(int state) {
        if (super.deal(state)) {
            LogUtils.d("no need deal further!", AudioResumeCommand.class);
            return true;
        }

        LogUtils.d("removeMessages MSG_AUDIO_RESUME");
        // Runs before the bit test, so a queued resume message is dropped even when this command
        // then skips resuming.
        DeviceController.getInstance().removeMessages(DeviceController.MSG_AUDIO_RESUME);

        // 状态位8未置位时才继续播放
        if ((state & 8) == 0) {
            // 日志信息，播放类型：mp3
            JSONObject dataStr = new JSONObject();
            dataStr.put("audioType", "mp3");
            dataStr.put("commandId", super.getCommandId());
            MediaOutputBridge.getInstance().setLoggerInfo(dataStr);

            // With state 12 (8 + 4) this line is skipped; with state 4 it runs.
            MediaOutputBridge.getInstance().resumeAudioPlaying();
        }
        return true;
    }
}
