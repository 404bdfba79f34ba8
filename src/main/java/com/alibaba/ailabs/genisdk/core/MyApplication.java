/*
 * Application entry point that prepares what every process of the app needs and then, only in the
 * process named exactly after the package, starts the remote-config client, the update manager,
 * the key accessibility service, the daemon connector and the bridges. onCreate works in a fixed
 * order: base class setup, then the context and local file path for helpers, then loading
 * prodconf.json if no parameter config exists yet, then detecting the process through
 * getProcessName. Config is loaded before the process check, so every process gets it, not just
 * the default one. The update listener registered in initOrange is removed by the same key in
 * onTerminate.
 */
package com.alibaba.ailabs.genisdk.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.ailabs.tv.AsrSDK.MainApplication;
import com.alibaba.ailabs.genisdk.bridge.CloudASREngineBridge;
import com.alibaba.ailabs.genisdk.bridge.DisplayBridge;
import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.update.ConfigUpdateListener;
import com.alibaba.ailabs.genisdk.update.UpdateManager;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.taobao.orange.OConfig;
import com.taobao.orange.OConstant;
import com.taobao.orange.OrangeConfig;
import com.taobao.orange.OrangeConfigListenerV1;
import com.yunos.tv.remoteassistant.daemon.DaemonConnectorImpl;
import com.yunos.tv.remoteassistant.daemon.DaemonExecutorImpl;

import java.io.IOException;
import java.util.List;

public class MyApplication extends MainApplication {
    private static final String TAG = "MyApplication";
    /**
     * A single listener object, created with the application, that receives updates for the update
     * key once initOrange registers it.
     */
    private OrangeConfigListenerV1 listenerV1 = new ConfigUpdateListener();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i("Application onCreate!");
        // DeviceSettings and DeviceController read the context back through SystemInfo.getContext,
        // so this must run before either is first used.
        SystemInfo.setContext(this.getApplicationContext());
        // The trailing slash lets callers append a bare file name directly.
        Constants.localFilePath = getFilesDir().getAbsolutePath() + "/";
        com.yunos.tv.cachemanager.utils.MainApplication.setApplication(this.getApplicationContext());

        try {
            // The config is loaded only when no parameter config exists yet, so an already loaded
            // one is kept; an IOException is logged and startup continues.
            if (Config.getInstance().getParamConfig() == null) {
                Config.getInstance().init("prodconf.json");
            }
        } catch (IOException e) {
            LogUtils.e("Config init failed, e=" + e);
        }

        // getProcessName returns null when this pid is not in the running list; in that case no
        // process-specific setup runs at all.
        String processName = getProcessName(this, android.os.Process.myPid());
        if (processName != null) {
            // The default process has exactly the package name; secondary processes carry a colon
            // suffix such as :main or :webview.
            boolean defaultProcess = processName.equals(getApplicationContext().getPackageName());
            if (defaultProcess) {
                initAppForMainProcess();
            } else if (processName.contains(":main")) {

            } else if (processName.contains(":webview")) {

            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtils.d("Application Terminate");
        // Only the key is passed here, the same one registered in initOrange; the listener object
        // is not.
        OrangeConfig.getInstance().unregisterListener(new String[]{"TmallGenieSDK_update"});
    }


    /**
     * Runs only in the default process, so Orange, UpdateManager, KeyAccessibilityService and the
     * agent's bridges are set up once per app.
     */
    private void initAppForMainProcess() {
        initOrange();

        // The return value is unused; the call only makes the update manager singleton exist now,
        // after initOrange has registered the update listener.
        UpdateManager.getInstance();

        Intent intent = new Intent();
        // An explicit intent naming the service class, started through the application context.
        intent.setClass(getApplicationContext(), KeyAccessibilityService.class);
        getApplicationContext().startService(intent);

        // The device's command daemon (LEDs, uuid, remote assistance); the connector keeps
        // reconnecting on its own thread.
        DaemonExecutorImpl.getInstance().setDaemonConnector(new DaemonConnectorImpl());

        // The agent: the bridges bind ControlService, which runs the gateway's commands; the
        // gateway link and the play queue come up here, the cloud ASR link once bound.
        GatewayBridge.getInstance().initBridge();
        DisplayBridge.getInstance().initBridge();
        MediaOutputBridge.getInstance().initBridge();
        CloudASREngineBridge.getInstance().initBridge();
    }

    private void initOrange() {

        // The builder takes ints, so the online environment and full index update mode are passed
        // as enum ordinals.
        OConfig config = new OConfig.Builder()
                .setEnv(OConstant.ENV.ONLINE.ordinal())
                .setAppKey("YOUR_ORANGE_APP_KEY")
                .setAppVersion("1.0.0")
                .setAppSecret("YOUR_ORANGE_APP_SECRET")
                .setIndexUpdateMode(OConstant.UPDMODE.O_ALL.ordinal())
                .build();
        OrangeConfig.getInstance().init(this, config);
        // Registers the shared listenerV1 for the update key; onTerminate unregisters that same
        // key.
        OrangeConfig.getInstance().registerListener(new String[]{"TmallGenieSDK_update"}, listenerV1);

    }


    /**
     * <p>Get process name by pid.</p>
     *
     * @param cxt ap context.
     * @param pid process pid.
     * @return process name.
     */
    public static String getProcessName(Context cxt, int pid) {
        String processName = null;
        // Linear scan for a matching pid: the first match wins, and null is returned when the list
        // is null or nothing matches.
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    processName = procInfo.processName;
                    break;
                }
            }
        }
        return processName;
    }
}
