/*
 * Builds the "system"/"memberDeviceActive" event. Each getPayload call makes a new map from the
 * user token type, user token and nickname set beforehand. Any field that was not set goes into
 * the map as a null value.
 */
package com.alibaba.ailabs.genisdk.data.event;

import java.util.HashMap;
import java.util.Map;

public class MemberDeviceActiveEventParams extends BaseEventParams {
    private String nickName;
    private String userTokenType;
    private String userToken;

    @Override
    public String getEventNs() {
        return "system";
    }

    @Override
    public String getEventName() {
        return "memberDeviceActive";
    }

    @Override
    public Map<String, Object> getPayload() {
        Map<String, Object> payload = new HashMap<>();
        payload.put("userTokenType", userTokenType);
        payload.put("userToken", userToken);
        payload.put("nickName", nickName);
        return payload;
    }

    public void setUserTokenType(String userTokenType) {
        this.userTokenType = userTokenType;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

}
