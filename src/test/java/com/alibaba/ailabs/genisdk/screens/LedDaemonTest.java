package com.alibaba.ailabs.genisdk.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemProperties;


import com.alibaba.ailabs.genisdk.test.TestActivity;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.yunos.tv.remoteassistant.daemon.DaemonConnectorImpl;
import com.yunos.tv.remoteassistant.daemon.DaemonExecutorImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import standin.daemon.CommandDaemon;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowUnixLocalSocket.class)
public class LedDaemonTest {
    private CommandDaemon daemon;

    @After
    public void tearDown() throws Exception {
        daemon.stop();
    }

    @Test
    public void ledButtonSendsDaemonCommands() throws Exception {
        File socket = File.createTempFile("daemon", ".sock");
        daemon = new CommandDaemon(socket, 12);
        SystemProperties.set("debug.daemon.socket.path", socket.getPath());
        SystemInfo.setContext(RuntimeEnvironment.getApplication());
        DaemonExecutorImpl.getInstance().setDaemonConnector(new DaemonConnectorImpl());
        for (int i = 0; i < 100 && !DaemonExecutorImpl.getInstance().canExecuteCommand(); i++) {
            Thread.sleep(50);
        }

        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        activity.findViewById(com.alibaba.ailabs.genisdk.R.id.led_red).performClick();

        assertEquals(Arrays.asList("ledoff 0 0", "ledon 2 0"), daemon.getCommands());
        int[] red = new int[12];
        Arrays.fill(red, 2);
        assertArrayEquals(red, daemon.getLeds());
    }
}
