/*
 * Moves the playback position by a time read from the payload. The time is relative to the current
 * position when seekMode is "relative" and absolute for any other value, including null.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class AudioSeekCommand extends BaseCommand {

    private int time;
    private String seekMode;

    public AudioSeekCommand(JSONObject rawJsonObject) {
        super(rawJsonObject);
        try {
            JSONObject payload = rawJsonObject.getJSONObject(CommandAttr.payload.name());
            // getIntValue yields 0 for a missing time, and a failed parse leaves time at 0 and
            // seekMode null, which deal treats as an absolute seek to 0.
            time = payload.getIntValue("time");
            seekMode = payload.getString("seekMode");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    @Override
    public boolean deal(int state) {
        if (super.deal(state)) {
            LogUtils.d("no need deal further!", AudioSeekCommand.class);
            return true;
        }

        if ("relative".equals(seekMode)) {
            MediaOutputBridge.getInstance().seekAudioPlaying(time, true);
        } else {
            MediaOutputBridge.getInstance().seekAudioPlaying(time, false);
        }

        return true;
    }
}
