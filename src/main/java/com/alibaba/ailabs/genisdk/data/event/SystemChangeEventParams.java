/*
 * Builds the "system"/"systemChanged" event. The single reason string set by the caller appears
 * twice in the payload: as top-level reason and as systemStatus.status, beside the app version and
 * a constant cfgVersion. A null reason yields null in both places.
 */
package com.alibaba.ailabs.genisdk.data.event;

import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SystemChangeEventParams extends BaseEventParams {
    private String reason;

    @Override
    public String getEventNs() {
        return "system";
    }

    @Override
    public String getEventName() {
        return "systemChanged";
    }

    @Override
    public Map<String, Object> getPayload() {
        Map<String,Object> payloadMap = new HashMap<>();
        payloadMap.put("reason",reason);

        JSONObject systemStatus = new JSONObject();
        systemStatus.put("status", reason);
        systemStatus.put("version", SystemInfo.getAppVersionName());
        //TODO should make this dynamically
        systemStatus.put("cfgVersion", "20170609.2100");
        payloadMap.put("systemStatus", systemStatus);

        return payloadMap;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
