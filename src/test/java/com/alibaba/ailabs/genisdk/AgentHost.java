package com.alibaba.ailabs.genisdk;

import com.ailabs.tv.AsrSDK.AppHost;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.config.SystemConfig;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import standin.gateway.GatewayStandIn;

/**
 * The agent's side of the host in a test, after Robolectric started the app from its manifest:
 * the gateway stand-in on 127.0.0.1 (one per test JVM, as the agent's gateway link is a process
 * singleton), the app's config pointed at it, the binds answered, and a fresh
 * gateway link, on which the device (its config read again, so without token) activates as guest.
 */
final class AgentHost {
    private static GatewayStandIn gateway;

    static GatewayStandIn start() throws Exception {
        if (gateway == null) {
            SystemConfig system = Config.getInstance().getSystemConfig();
            gateway = new GatewayStandIn(system.getBizType(), system.getBizGroup(), system.getDevSecret());
            gateway.startAndWait();
        }
        AppHost.pointGatewayAt("127.0.0.1", gateway.getPort());
        AppHost.run(100);
        for (WebSocket link : gateway.connections()) {
            link.close();
        }
        if (gateway.awaitEvent("guestDeviceActive", 10000) == null
                || !AppHost.runUntil(10000, () -> Config.getInstance().getParamConfig().getAccessToken() != null)) {
            throw new AssertionError("the device did not activate as guest");
        }
        return gateway;
    }

    /**
     * Wakes the device up (state 2, where it handles the gateway's commands); the wakeup is sent
     * again while the link the guest activation renewed is not up yet.
     */
    static void wakeUp(GatewayStandIn gateway) throws Exception {
        for (int i = 0; i < 20 && DeviceState.getInstance().getState() != 2; i++) {
            gateway.sendCommand(GatewayStandIn.command("system", "wakeup", null, new JsonObject()).toString());
            AppHost.runUntil(500, () -> DeviceState.getInstance().getState() == 2);
        }
    }
}
