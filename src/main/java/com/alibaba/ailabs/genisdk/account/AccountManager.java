package com.alibaba.ailabs.genisdk.account;

import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.data.event.CommonEventParams;
import com.alibaba.ailabs.genisdk.data.event.GatewayEvent;
import com.alibaba.ailabs.genisdk.data.event.MemberDeviceActiveEventParams;
import com.alibaba.ailabs.genisdk.utils.LogUtils;

/**
 * Account events sent to the gateway as system frames. The answers come back as the commands
 * guestDeviceActiveResp, memberDeviceActiveResp and memberLogoutResp.
 */
public class AccountManager {
    private static AccountManager sInstance;

    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager();
        }
        return sInstance;
    }

    /**
     * Asks for a guest uuid and token. Sent while no token is stored, so the event is signed with
     * the device secret.
     */
    public void doGuestDeviceActive() {
        LogUtils.d("doGuestDeviceActive", AccountManager.class);
        sendSystemEvent("guestDeviceActive");
    }

    /**
     * Hands the token of a finished QR sign-in to the gateway, which binds the device to that
     * member.
     */
    public void doMemberDeviceActive(String token) {
        LogUtils.d("doMemberDeviceActive", AccountManager.class);
        MemberDeviceActiveEventParams params = new MemberDeviceActiveEventParams();
        params.setUserTokenType("loginToken");
        params.setUserToken(token);
        GatewayBridge.getInstance().sendSysTextFrame(new GatewayEvent(params));
    }

    public void doMemberDeviceLogout() {
        LogUtils.d("doMemberDeviceLogout", AccountManager.class);
        sendSystemEvent("memberLogout");
    }

    private void sendSystemEvent(String name) {
        CommonEventParams params = new CommonEventParams();
        params.setEventNs("system");
        params.setEventName(name);
        GatewayBridge.getInstance().sendSysTextFrame(new GatewayEvent(params));
    }
}
