/*
 * Sets the device volume from an adjust-volume command, then uploads a log entry with the value
 * and command id. The volume is read once when the command is built, and deal acts on it only when
 * the base request filter lets it through.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.audio.AudioController;
import com.alibaba.ailabs.genisdk.data.STSLogger;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class AdjustVolumeCommand extends BaseCommand {

    private int volume;

    public AdjustVolumeCommand(JSONObject rawObject) {
        super(rawObject);
        try {
            // Priority is set before the payload is read, so it stays 1 even when the payload is
            // missing and the catch below runs.
            this.priority = 1;

            JSONObject payload = rawObject.getJSONObject(CommandAttr.payload.name());
            this.volume = payload.getIntValue("volume");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    @Override
    public boolean deal(int state) {
        if (super.deal(state)) {
            LogUtils.d("no need deal further!", AudioPauseCommand.class);
            return true;
        }

        AudioController.getInstance().setVolume(this.volume);
        JSONObject dataStr = new JSONObject();
        dataStr.put("result", String.valueOf(this.volume));
        dataStr.put("commandId", super.getCommandId());
        STSLogger.getInstance().uploadLogAsync("asr", "volValue", dataStr);
        return true;
    }
}
