/*
 * Wraps one set of event parameters in the envelope a gateway request needs: a fixed version, a
 * generated log id and timestamp, a request id, business identifiers and a digest. Callers set the
 * biz fields, uuid and access token first and then call generateDigest. The digest is computed
 * from the field values at that moment and is not refreshed by later setters. Namespace, name,
 * payload and attachment count are read through to the wrapped params on every call, so params
 * must not be null.
 */
package com.alibaba.ailabs.genisdk.data.event;

import android.text.TextUtils;

import com.alibaba.ailabs.genisdk.utils.DigestUtils;
import com.alibaba.ailabs.genisdk.utils.GatewayUtils;
import com.alibaba.ailabs.genisdk.utils.StringUtil;

import java.util.Map;

public class GatewayEvent {
    private String version = "1.0";
    /**
     * logId and timestamp are fixed when the object is created. The digest therefore covers the
     * creation-time timestamp, regardless of when generateDigest runs.
     */
    private String logId = GatewayUtils.genLogId();
    private String requestId;
    private String timestamp = GatewayUtils.genTimestamp();
    private String digest;

    private String bizType;
    private String bizGroup;
    private String bizSecret;
    private String uuid;
    private String accessToken;
    private final BaseEventParams params;

    public GatewayEvent(BaseEventParams params) {
        this.params = params;
        this.requestId = GatewayUtils.genRequestId();
    }

    // 若requestId为空则重新生成
    public GatewayEvent(BaseEventParams params, String requestId) {
        this.params = params;
        this.requestId = requestId;
        if (StringUtil.isEmpty(this.requestId)) {
            this.requestId = GatewayUtils.genRequestId();
        }
    }

    /**
     * With no access token (null or "", per TextUtils.isEmpty), the digest is an auth digest built
     * from bizSecret. Once a token is set, it is an event digest built from the token and uuid
     * instead, and bizSecret is not used.
     */
    public void generateDigest() {
        this.digest = (TextUtils.isEmpty(this.accessToken))
                ? DigestUtils.authDigest(this.bizType, this.bizGroup, this.bizSecret, this.requestId, this.timestamp) : DigestUtils.eventDigest(this.bizType, this.bizGroup, this.accessToken, this.uuid, this.requestId, this.timestamp);
    }

    public String getVersion() {
        return version;
    }

    public String getBizType() {
        return bizType;
    }

    public String getBizGroup() {
        return bizGroup;
    }

    public String getUuid() {
        return uuid;
    }

    public String getDigest() {
        return digest;
    }

    public String getLogId() {
        return logId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setBizGroup(String bizGroup) {
        this.bizGroup = bizGroup;
    }

    public void setBizSecret(String bizSecret) {
        this.bizSecret = bizSecret;
    }

    /**
     * Null is stored as "", so the digest and toString never see a null uuid once this setter has
     * run.
     */
    public void setUuid(String uuid) {
        if (uuid != null) {
            this.uuid = uuid;
        } else {
            this.uuid = "";
        }
    }

    /**
     * Null becomes "", which generateDigest treats the same as having no token, so it selects the
     * auth digest.
     */
    public void setAccessToken(String accessToken) {
        if (accessToken != null) {
            this.accessToken = accessToken;
        } else {
            this.accessToken = "";
        }
    }


    @Override
    public String toString() {
        return "GatewayEvent(params=" + this.params + ", bizType=" + this.getBizType() + ", bizGroup=" + this.getBizGroup() + "uuid=" + this.getUuid() + ", accessToken=" + accessToken + ", version=" + this.getVersion() + ", logId=" + this.getLogId() + ", requestId=" + this.getRequestId() + ", timestamp=" + this.getTimestamp() + ", digest=" + this.getDigest() + ")";
    }

    /**
     *
     * @return The namespace of the  event.
     */
    public String getEventNs() {
        return params.getEventNs();
    }

    /**
     *
     * @return The name of the event.
     */
    public String getEventName() {
        return params.getEventName();
    }

    /**
     *
     * @return The payload of the event.
     */
    public Map<String, Object> getPayload() {
        return params.getPayload();
    }

    /**
     * The count of attachment added in the event.
     */
    public int getAttachmentCount() {
        return params.getAttachmentCount();
    }
}
