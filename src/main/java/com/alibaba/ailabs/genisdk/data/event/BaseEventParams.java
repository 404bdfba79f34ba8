package com.alibaba.ailabs.genisdk.data.event;

import java.util.Map;

/**
 * Supplies the namespace, name and payload that GatewayEvent forwards. The attachment count is 0
 * unless a subclass overrides it.
 */
public abstract class BaseEventParams {

    /**
     *
     * @return The namespace of the event.
     */
    public abstract String getEventNs();

    /**
     *
     * @return The name of the event.
     */
    public abstract String getEventName();
    /**
     *
     * @return The payload of the event.
     */
    public abstract Map<String, Object> getPayload();

    /**
     * The count of attachment added in the event.
     */
    public int getAttachmentCount() {
        return 0;
    }
}
