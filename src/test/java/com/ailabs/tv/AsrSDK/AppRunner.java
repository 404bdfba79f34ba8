package com.ailabs.tv.AsrSDK;

import android.content.Intent;

import com.alibaba.ailabs.genisdk.ShadowUnixLocalSocket;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.config.SystemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import standin.asr.CloudAsrServer;
import standin.daemon.CommandDaemon;
import standin.gateway.GatewayStandIn;
import standin.http.SignInServer;

/**
 * Starts the app for a while (the README's start command; not part of the test run):
 * mvn -q test -Dtest=AppRunner -Drobolectric.logging=stdout -Drun.seconds=20 [-Drun.commands=FILE]
 * [-Drun.asr.text=TEXT]. The gateway, cloud ASR (answering every query with TEXT), sign-in and
 * download stand-ins run on 127.0.0.1, the command daemon on a UNIX socket; each line of the commands file (one gateway command as
 * JSON) is sent to the device a second apart once it is linked, a line "@FILE" sends that file as
 * the binary attachment of the command before it, and every event the device sends back is printed.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h720dp-land", shadows = ShadowUnixLocalSocket.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        long seconds = Long.getLong("run.seconds", 20);
        String file = System.getProperty("run.commands", "");
        List<String> commands = file.isEmpty() ? Collections.<String>emptyList()
                : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);

        SystemConfig system = Config.getInstance().getSystemConfig();
        GatewayStandIn gateway = new GatewayStandIn(system.getBizType(), system.getBizGroup(), system.getDevSecret());
        gateway.setEventListener(event -> System.out.println("GATEWAY <- " + event));
        gateway.startAndWait();
        AppHost.pointGatewayAt("127.0.0.1", gateway.getPort());
        CloudAsrServer asr = CloudAsrServer.start(System.getProperty("run.asr.text", ""));
        AppHost.setProperty("persist.sys.geniesdk.asr.port", String.valueOf(asr.getPort()));
        AppHost.setProperty("persist.sys.geniesdk.protocol", "true");
        SignInServer signIn = new SignInServer(0, AppHost.app().getCacheDir());
        AppHost.setProperty("debug.account.server", signIn.getBase());
        File socket = File.createTempFile("daemon", ".sock");
        CommandDaemon daemon = new CommandDaemon(socket, 12);
        AppHost.setProperty("debug.daemon.socket.path", socket.getPath());
        AppHost.run(200);

        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();

        long end = System.currentTimeMillis() + seconds * 1000;
        AppHost.runUntil(10000, () -> !gateway.connections().isEmpty());
        for (String command : commands) {
            if (command.startsWith("@")) {
                System.out.println("GATEWAY -> attachment " + command.substring(1));
                gateway.sendAttachment(Files.readAllBytes(Paths.get(command.substring(1))));
            } else if (!command.trim().isEmpty() && System.currentTimeMillis() < end) {
                System.out.println("GATEWAY -> " + command);
                gateway.sendCommand(command.trim());
                AppHost.run(1000);
            }
        }
        AppHost.run(Math.max(0, end - System.currentTimeMillis()));
        gateway.stop(1000);
        asr.stop(1000);
        daemon.stop();
        signIn.stop();
    }
}
