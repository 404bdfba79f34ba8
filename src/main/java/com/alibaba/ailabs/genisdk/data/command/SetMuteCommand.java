/*
 * Handles a mute change. The constructor reads the "isMute" flag from the payload. deal runs the
 * base deal, resumes audio when the flag is false and sets the device state to 2 either way.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class SetMuteCommand extends BaseCommand {

    /**
     * Defaults to false, so if reading the payload fails, the command acts as an unmute and
     * resumes audio.
     */
    private boolean isMute = false;

    public SetMuteCommand(JSONObject obj) {
        super(obj);
        try {
            isMute = obj.getJSONObject(CommandAttr.payload.name()).getBoolean("isMute");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    @Override
    public boolean deal(int hal_state) {
        // The base result is ignored; the mute handling below always runs.
        super.deal(hal_state);
        if (isMute) {
            LogUtils.i("Received setMute command isMute!");
        } else {
            MediaOutputBridge.getInstance().resumeAudioPlaying();
        }
        DeviceState.getInstance().setState(2);
        return true;
    }
}
