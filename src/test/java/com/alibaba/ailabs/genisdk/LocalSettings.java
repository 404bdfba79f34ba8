package com.alibaba.ailabs.genisdk;

import android.os.SystemProperties;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test's application starts, points the settings of the outside servers that the app
 * reaches by itself at this machine (GUIDE decision 6), so no test sends anything off it; a test
 * that needs a server starts its stand-in and sets the port.
 */
public class LocalSettings implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SystemProperties.set("persist.sys.geniesdk.asr.host", "127.0.0.1");
        SystemProperties.set("debug.account.server", "http://127.0.0.1:9");
        SystemProperties.set("tg.announce.host", "127.0.0.1");
        SystemProperties.set("persist.sys.iot.hue.ssdp.host", "127.0.0.1");
        SystemProperties.set("persist.sys.iot.hilink.ssdp.host", "127.0.0.1");
    }
}
