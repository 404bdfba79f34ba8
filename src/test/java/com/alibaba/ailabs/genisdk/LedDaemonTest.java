/*
 * Checks that device states and the LED demo screen set a 12-LED ring through a CommandDaemon on a
 * temporary socket file, with ShadowUnixLocalSocket standing in for the app's local socket. The
 * daemon must be reachable before AgentHost.start, and the device is woken before standby. After
 * standby the daemon must log "ledon 0 0" with all LEDs at 0, success turns them all to -1, and
 * clicking led_red on TestActivity sets them all to 2.
 */
package com.alibaba.ailabs.genisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.ailabs.tv.AsrSDK.AppHost;
import com.alibaba.ailabs.genisdk.test.TestActivity;
import com.google.gson.JsonObject;
import com.yunos.tv.remoteassistant.daemon.DaemonExecutorImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import standin.daemon.CommandDaemon;
import standin.gateway.GatewayStandIn;

/** Device states and the LED demo screen drive the LED ring through the command daemon. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUnixLocalSocket.class)
public class LedDaemonTest {
    private CommandDaemon daemon;

    @After
    public void stop() throws Exception {
        // Runs after each test, so the socket server does not outlive it.
        daemon.stop();
    }

    @Test
    public void deviceStatesAndButtonsLightTheRing() throws Exception {
        AppHost.app();
        File socket = File.createTempFile("daemon", ".sock");
        daemon = new CommandDaemon(socket, 12);
        // The app finds the daemon through this property.
        AppHost.setProperty("debug.daemon.socket.path", socket.getPath());
        assertTrue(AppHost.runUntil(10000, () -> DaemonExecutorImpl.getInstance().canExecuteCommand()));
        GatewayStandIn gateway = AgentHost.start();

        AgentHost.wakeUp(gateway);

        // standby: the ring shows white (colour 0); success then closes it
        gateway.sendCommand(GatewayStandIn.command("system", "standby", null, new JsonObject()).toString());
        assertTrue(AppHost.runUntil(5000, () -> daemon.getCommands().contains("ledon 0 0")));
        assertArrayEquals(ring(0), daemon.getLeds());
        gateway.sendCommand(GatewayStandIn.command("system", "success", null, new JsonObject()).toString());
        assertTrue(AppHost.runUntil(5000, () -> Arrays.equals(ring(-1), daemon.getLeds())));

        Robolectric.setupActivity(TestActivity.class).findViewById(R.id.led_red).performClick();
        assertArrayEquals(ring(2), daemon.getLeds());
    }

    /**
     * Expected ring state: all 12 LEDs set to one value.
     */
    private static int[] ring(int colour) {
        int[] leds = new int[12];
        Arrays.fill(leds, colour);
        return leds;
    }
}
