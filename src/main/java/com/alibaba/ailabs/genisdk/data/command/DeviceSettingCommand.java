/*
 * Applies a settings update from the command payload to the DeviceSettings singleton. The
 * constructor keeps the payload object. deal looks up each known item under its "deviceSetting"
 * object. An item that is absent is skipped, so that setting keeps its current value.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.core.controll.DeviceSettings;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class DeviceSettingCommand extends BaseCommand {

    /**
     * Payload object read in the constructor; deal reads every setting from it.
     */
    JSONObject payload;

    public DeviceSettingCommand(JSONObject obj) {
        super(obj);
        try {
            payload = obj.getJSONObject(CommandAttr.payload.name());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    @Override
    public boolean deal(int hal_state) {
        //TODO: 这里还有showEffect没有处理
        payload.getString("showEffect");
        // Example: with {"deviceSetting":{"voiceType":{"value":"v"}}} only setVoiceType runs,
        // because every other lookup below returns null and its block is skipped.
        JSONObject deviceSetting = payload.getJSONObject("deviceSetting");
        JSONObject settingItem = deviceSetting.getJSONObject("asrRecordTime");
        if (settingItem != null) {
            DeviceSettings.getInstance().setAsrRecordTime(settingItem.getInteger("value"));
        }
        settingItem = deviceSetting.getJSONObject("messageColor");
        if (settingItem != null) {
            DeviceSettings.getInstance().setMessageColor(settingItem.getString("value"));
        }
        // Unlike the single-value items, musicLight carries two fields: the style string under
        // "lightstyle" and the on/off flag under "value".
        settingItem = deviceSetting.getJSONObject("musicLight");
        if (settingItem != null) {
            DeviceSettings.getInstance().setMusicLightStyle(settingItem.getString("lightstyle"));
            DeviceSettings.getInstance().setMusicLightEnable(settingItem.getBoolean("value"));
        }
        // nightMode sets its start and end strings and its "enable" flag, all from the same item.
        settingItem = deviceSetting.getJSONObject("nightMode");
        if (settingItem != null) {
            DeviceSettings.getInstance().setNightModeStart(settingItem.getString("start"));
            DeviceSettings.getInstance().setNightModeEnable(settingItem.getBoolean("enable"));
            DeviceSettings.getInstance().setNightModeEnd(settingItem.getString("end"));
        }
        settingItem = deviceSetting.getJSONObject("voiceType");
        if (settingItem != null) {
            DeviceSettings.getInstance().setVoiceType(settingItem.getString("value"));
        }
        settingItem = deviceSetting.getJSONObject("wakeupColor");
        if (settingItem != null) {
            DeviceSettings.getInstance().setWakeupColor(settingItem.getString("value"));
        }
        settingItem = deviceSetting.getJSONObject("wakeupSound");
        if (settingItem != null) {
            DeviceSettings.getInstance().setWakupSoundEnable(settingItem.getBoolean("value"));
        }

        // Returns true whichever items were present, including when none were.
        return true;
    }
}
