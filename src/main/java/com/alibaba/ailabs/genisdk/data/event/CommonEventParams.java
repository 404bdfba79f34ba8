/*
 * Generic event parameters whose namespace, name and payload are all supplied by the caller rather
 * than fixed by the class. The payload arrives as a JSON object string and is parsed once into a
 * map, which getPayload hands back directly.
 */
package com.alibaba.ailabs.genisdk.data.event;

import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class CommonEventParams extends BaseEventParams {
    private String eventNs;
    private String eventName;
    private Map<String, Object> payload = new HashMap<>();

    @Override
    public String getEventNs() {
        return eventNs;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public Map<String, Object> getPayload() {
        return payload;
    }

    public void setEventNs(String eventNs) {
        this.eventNs = eventNs;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * If parsing yields null, an empty map is used, so getPayload never returns null. Each parsed
     * entry is then logged.
     */
    public void setPayload(String strPayload) {
        payload = JSON.parseObject(strPayload, Map.class);
        if (payload == null) {
            payload = new HashMap<>();
        }
        for (Object key : payload.keySet()) {
            LogUtils.d("key=" + key + "value=" + payload.get(key));
        }
    }

}
