/*
 * Starts playback of the audio URL in a play command, either as a regular track with media info
 * and a cover screen or as a one-shot clip on a separate bridge path. Both paths pass the base
 * request filter, clear any queued resume message, set logger fields and request audio focus, then
 * stop the old audio before starting the new. The constructor fixes the mode: the one-argument
 * form gives a regular play, and the two-argument form gives a one-shot with priority raised by
 * one.
 */
package com.alibaba.ailabs.genisdk.data.command;

import android.content.Intent;

import com.alibaba.ailabs.genisdk.bridge.audio.AudioController;
import com.alibaba.ailabs.genisdk.bridge.audio.AudioPlayActivity;
import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSONObject;

public class AudioPlayCommand extends BaseCommand {

    private String audioUrl;

    /**
     * Only the regular-play constructor sets this; the one-shot constructor leaves it null, and
     * only the regular branch of deal reads it.
     */
    private JSONObject payload;

    private boolean oneshot = false;

    public AudioPlayCommand(JSONObject rawObject) {
        super(rawObject);
        this.payload = rawObject.getJSONObject(CommandAttr.payload.name());
        setAudioUrl(payload.getString("audioUrl"));

        oneshot = false;
    }

    public AudioPlayCommand(JSONObject rawObject, boolean oneshot) {
        super(rawObject);
        setAudioUrl(rawObject.getJSONObject(CommandAttr.payload.name()).getString("audioUrl"));

        this.oneshot = oneshot;
        // Adds one to the base priority, so a one-shot command starting from the default of 0
        // reports priority 1.
        this.priority += 1;
    }

    @Override
    public boolean deal(int state) {
        if (super.deal(state)) {
            LogUtils.d("no need deal further!", AudioPlayCommand.class);
            return true;
        }

        LogUtils.d("removeMessages MSG_AUDIO_RESUME");
        // Drops a queued MSG_AUDIO_RESUME so a pending resume cannot act after this play.
        DeviceController.getInstance().removeMessages(DeviceController.MSG_AUDIO_RESUME);

        // 日志信息，播放类型：mp3
        JSONObject dataStr = new JSONObject();
        dataStr.put("audioType", "mp3");
        dataStr.put("commandId", super.getCommandId());
        dataStr.put("traceId", "");
        dataStr.put("asrLogId", "");
        MediaOutputBridge.getInstance().setLoggerInfo(dataStr);

        AudioController.getInstance().requestAudioFocus();
        // Each branch stops audio of its own kind before starting new audio, so the new clip or
        // track follows the previous one of that kind instead of playing alongside it.
        if (oneshot) {
            MediaOutputBridge.getInstance().stopOneshotAudioPlaying();
            MediaOutputBridge.getInstance().startOneshotAudioPlaying(audioUrl);
        } else {
            MediaOutputBridge.getInstance().stopAudioPlaying();
            MediaOutputBridge.getInstance().setMediaInfo(payload);
            MediaOutputBridge.getInstance().startAudioPlaying(audioUrl);
            openCoverActivity();
        }

        return true;
    }


    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    private void openCoverActivity() {
        Intent intent = new Intent();
        intent.setClass(SystemInfo.getContext(), AudioPlayActivity.class);
        // NEW_TASK is required when an activity is started from a non-activity context. SINGLE_TOP
        // keeps a cover already on top: a second one would stop it, and its onStop cleans the
        // track just started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        SystemInfo.getContext().startActivity(intent);
    }
}
