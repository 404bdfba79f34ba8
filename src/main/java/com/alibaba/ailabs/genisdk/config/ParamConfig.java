/*
 * Carries the values kept in the encrypted parameter file: uuid, access token and a user id.
 * Config.init fills the first two and storeParams serializes the object.
 */
package com.alibaba.ailabs.genisdk.config;

import android.text.TextUtils;

import com.alibaba.ailabs.genisdk.utils.SystemInfo;

public class ParamConfig {
    private String uuid;
    private String accessToken;
    /**
     * Returned by getUserId. Config.init never sets it, so it stays "guest" unless setTaobaoId is
     * called.
     */
    private String taobaoId = "guest";

    public String getUuid() {
        return uuid;
    }

    /**
     * Pushes the uuid through setuuid only while persist.service.zenratra.uuid is empty, so an
     * already set property is not overwritten.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
        if (TextUtils.isEmpty(SystemInfo.getSystemProperty("persist.service.zenratra.uuid",""))){
            SystemInfo.executeCmd("setuuid",uuid);
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return taobaoId;
    }

    public void setTaobaoId(String taobaoId) {
        this.taobaoId = taobaoId;
    }
}
