package com.alibaba.ailabs.genisdk.data.event;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * "system"/"playerChanged" event: the reason (play, pause, stop, finish, resume, suspend) and the
 * player's media info with its status.
 */
public class PlayerChangeEventParams extends BaseEventParams {
    private String reason;
    private JSONObject statusJson;

    @Override
    public String getEventNs() {
        return "system";
    }

    @Override
    public String getEventName() {
        return "playerChanged";
    }

    @Override
    public Map<String, Object> getPayload() {
        Map<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("reason", reason);
        payloadMap.put("player", statusJson);
        return payloadMap;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatusJson(JSONObject statusJson) {
        this.statusJson = statusJson;
    }
}
