/*
 * Plays a text-to-speech reply that arrives as a binary attachment. deal cancels any queued
 * audio-resume message and polls the GatewayBridge attachment list. It writes the newest buffer to
 * a ".tts" file named after the request id under Constants.localFilePath, then starts playback
 * through MediaOutputBridge with logger info. Nothing plays when the command is dropped, no
 * attachment arrives, the name is not a plain file name, the request id does not match the current
 * user request, or the write fails.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.core.Constants;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.StringUtil;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class VoiceBroadcastCommand extends BaseCommand {
    /**
     * Holds the polled attachment during one deal call; it is reset to null after a write attempt
     * and on an invalid name.
     */
    private ByteBuffer voiceAttachment = null;
    public VoiceBroadcastCommand(JSONObject obj) {
        super(obj);
        try {
            obj.getJSONObject(CommandAttr.payload.name());

            priority = 1;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    @Override
    public boolean deal(int hal_state) {
        boolean needDropCommand = super.deal(hal_state);
        if (needDropCommand) {
            LogUtils.d("no need deal further!", VoiceBroadcastCommand.class);
            // A dropped command still clears the attachment list, so its audio is not picked up by
            // a later broadcast.
            GatewayBridge.getInstance().getAttachmentList().clear();
        } else {
            //移除掉AudioResume消息
            LogUtils.d("removeMessages MSG_AUDIO_RESUME");
            DeviceController.getInstance().removeMessages(DeviceController.MSG_AUDIO_RESUME);

            if (getAttachmentCount() != 0) {
                //获取attachment不阻塞，最多等待20次
                int i = 0;
                // Example: with no attachment, 20 tries 500 ms apart wait about 10 seconds before
                // giving up. An interrupted sleep does not advance the counter.
                while (i < 20) {
                    // pollLast takes the newest buffer, and the clear below discards any older
                    // ones.
                    voiceAttachment = (ByteBuffer) GatewayBridge.getInstance().getAttachmentList().pollLast();
                    if (voiceAttachment != null) {
                        break;
                    } else {
                        try {
                            Thread.sleep(500);
                            LogUtils.d("waiting to get Attachment...");
                            i++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (voiceAttachment == null) {
                LogUtils.e("Cannot get attachment, skip deal command!", VoiceBroadcastCommand.class);
            } else {
                //清理之前缓存的attachment
                GatewayBridge.getInstance().getAttachmentList().clear();

                //生成的语音文件的后缀为tts
                String ttsName = getRequestId() + ".tts";
                // Example: a request id "r1" gives "r1.tts", which passes. An id that contains a
                // slash or backslash is rejected before any path is built.
                if (!isPlainFileName(ttsName)) {
                    LogUtils.e("Invalid requestId, skip to play tts!", VoiceBroadcastCommand.class);
                    voiceAttachment = null;
                    return true;
                }
                String ttsPath = Constants.localFilePath + ttsName;
                // Push commands play regardless of the current user request. Other commands play
                // only when no current request id is set or when it equals this command's id.
                if(getCommandType().equals("push")){
                    //如果是推送的命令，不需要校验RequestID
                    LogUtils.i("It is push command, skip check RequestID");
                }else {
                    //RequestID与当前用户请求不一致时，放弃此次播放
                    if(StringUtil.isNotEmpty(GatewayBridge.getInstance().getCurrentUserRequestId()) &&
                            !getRequestId().equals(GatewayBridge.getInstance().getCurrentUserRequestId())) {
                        LogUtils.d(">>>>>>>RequestID not match, skip to play tts:"+ttsPath);
                        return true;
                    }
                }

                try {
                    FileOutputStream outStream = new FileOutputStream(ttsPath);
                    try {
                        // array() returns the whole backing array of the buffer, regardless of its
                        // position or limit.
                        outStream.write(voiceAttachment.array());
                    } finally {
                        outStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("Write tts file failed, skip to play tts!", VoiceBroadcastCommand.class);
                    return true;
                }finally {
                    // Cleared in finally, so the buffer reference is dropped whether or not the
                    // write succeeded.
                    voiceAttachment=null;
                }

                // The logger info marks the audio as "tts" and carries the command id, and it is
                // set before playback starts.
                JSONObject info = new JSONObject();
                info.put("audioType", "tts");
                info.put("commandId", getCommandId());
                MediaOutputBridge.getInstance().setLoggerInfo(info);
                MediaOutputBridge.getInstance().startTTSPlaying(ttsPath);
            }
        }

        return true;
    }

    /**
     * Accepts a name only when it has no forward slash or backslash and File.getName returns it
     * unchanged. This keeps the file directly under the target directory.
     */
    private static boolean isPlainFileName(String name) {
        return !name.contains("/") && !name.contains("\\")
                && name.equals(new File(name).getName());
    }
}
