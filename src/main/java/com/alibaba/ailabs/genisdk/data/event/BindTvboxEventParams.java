package com.alibaba.ailabs.genisdk.data.event;

import java.util.HashMap;
import java.util.Map;

/**
 * "system"/"bindTvbox" event: tells the gateway that this device drives a TV screen.
 */
public class BindTvboxEventParams extends BaseEventParams {

    @Override
    public String getEventNs() {
        return "system";
    }

    @Override
    public String getEventName() {
        return "bindTvbox";
    }

    @Override
    public Map<String, Object> getPayload() {
        return new HashMap<>();
    }
}
