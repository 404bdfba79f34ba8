/*
 * Turns a countdown command's schedule into a list of task objects and posts it to
 * DeviceController as one MSG_COUNT_DOWN message. The payload is kept at construction. Parsing of
 * scheduleInfo waits until deal, after the base filter passes and media output has been cleared.
 */
package com.alibaba.ailabs.genisdk.data.command;

import android.os.Message;

import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.ailabs.genisdk.utils.DateUtils;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CountDownCommand extends BaseCommand {

    JSONObject payload;
    /**
     * Filled by deal and sent as the message object itself, so the handler receives this same list
     * instance.
     */
    List<CountDownCommandTask> tasks = new ArrayList<>();

    public CountDownCommand(JSONObject rawJsonObject) {
        super(rawJsonObject);
        this.priority = 2;
        this.payload = rawJsonObject.getJSONObject("payload");
    }

    @Override
    public boolean deal(int state) {
        if (super.deal(state)) {
            LogUtils.d("no need deal further!", CountDownCommand.class);
            return true;
        } else {
            // 日志信息
            JSONObject dataStr = new JSONObject();
            dataStr.put("audioType", "mp3");
            dataStr.put("commandId", super.getCommandId());
            MediaOutputBridge.getInstance().setLoggerInfo(dataStr);

            MediaOutputBridge.getInstance().clean();

            JSONArray scheduleInfo = payload.getJSONArray("scheduleInfo");
            if (scheduleInfo.size() > 0) {
                for (int i = 0; i < scheduleInfo.size(); i++) {
                    CountDownCommandTask task = new CountDownCommandTask();
                    // Each schedule entry maps key for key onto the task fields; current_time is
                    // text that DateUtils turns into a long.
                    JSONObject str = scheduleInfo.getJSONObject(i);
                    task.currentLength = str.getInteger("currentLength");
                    task.current_time = DateUtils.getCSTFormatDateTime(str.getString("current_time"));
                    task.index = str.getInteger("index");
                    task.textString = str.getString("textString");
                    task.totalLength = str.getInteger("totalLength");
                    task.voiceUrl = str.getString("voiceUrl");
                    tasks.add(task);
                }
            }

            // Sent even when scheduleInfo is empty, in which case the list is empty; arg1 and arg2
            // are both 0.
            Message msg = DeviceController.getInstance().obtainMessage(DeviceController.MSG_COUNT_DOWN, 0, 0, tasks);
            DeviceController.getInstance().sendMessage(msg);
        }

        return true;
    }


    /**
     * Plain holder for one schedule entry; the MSG_COUNT_DOWN handler receives a list of these.
     */
    public static class CountDownCommandTask {
        public int currentLength;
        public long current_time;
        public int index;
        public String textString;
        public int totalLength;
        public String voiceUrl;
    }

}
