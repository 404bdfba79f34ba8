/*
 * Builds the "speech"/"textRecognize" event. It sends the caller's input text with display and
 * player context, both read at the time getPayload runs. Record id, wakeup type, format and app
 * contexts are fixed per instance, so every payload from one object shares them.
 */
package com.alibaba.ailabs.genisdk.data.event;

import com.alibaba.ailabs.genisdk.bridge.DisplayBridge;
import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.data.WakeupType;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TextRecognizeEventParams extends BaseEventParams{
    /**
     * A random UUID with its four hyphens removed, leaving 32 hex characters, made once per
     * instance.
     */
    private String recordId = UUID.randomUUID().toString().replaceAll("-", "");
    private String inputText;
    private String wakeupType = WakeupType.active.name();
    private String format = "ogg";
    private JSONObject appContexts = JSONObject.parseObject("{\"status\":\"offline\"}");

    @Override
    public String getEventNs() {
        return "speech";
    }

    @Override
    public String getEventName() {
        return "textRecognize";
    }

    @Override
    public Map<String, Object> getPayload() {
        Map<String,Object> payloadMap = new HashMap<>();

        payloadMap.put("recordId", recordId);
        payloadMap.put("inputText", inputText);
        payloadMap.put("wakeupType", wakeupType);
        payloadMap.put("format", format);
        payloadMap.put("tvboxContexts", DisplayBridge.getInstance().getDeviceSystemInfo());

        payloadMap.put("appContexts", appContexts);

        JSONObject mediaInfo = MediaOutputBridge.getInstance().getMediaInfo();

        JSONObject statusContexts = new JSONObject();

        // With no media info, the player slot gets a placeholder with status stop, source none and
        // progress 0. statusContexts.player is therefore present in every payload.
        if (mediaInfo != null) {
            statusContexts.put("player", mediaInfo);
        } else {
            JSONObject body = new JSONObject();
            body.put("status", "stop");
            body.put("source", "none");
            body.put("progress", 0);

            statusContexts.put("player", body);
        }

        payloadMap.put("statusContexts", statusContexts);

        return payloadMap;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }
}
