package com.yunos.tv.alitvasr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ailabs.tv.AsrSDK.AppHost;
import com.yunos.tv.alitvasr.sdk.AsrClientManager;
import com.yunos.tv.alitvasr.sdk.AsrServerManager;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.kernel.ui.IUIListener;
import com.yunos.tv.kernel.ui.IUIManager;
import com.yunos.tv.utils.AppInfoUtils;
import com.yunos.tv.utils.MsgHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The ASR core's side of the host (see AppHost): a kernel built by the application of this test
 * (the kernel's singletons outlive Robolectric's application between test methods, so one left
 * by an earlier test is dropped and the start rerun), CoreService started as the app asks, the
 * LAN announcement pointed at 127.0.0.1, and a UI manager that records what the session manager
 * shows.
 */
public class AsrTestHost {
    public final Application app = AppHost.app();
    public final RecordingUi ui = new RecordingUi();
    public CoreService service;

    public static AsrTestHost start() throws Exception {
        AppHost.setProperty("tg.announce.host", "127.0.0.1");
        AsrTestHost host = new AsrTestHost();
        CoreManager cm = CoreManager.getCoreManager();
        if (cm == null || cm.getControl().getContext() != host.app) {
            reset();
            host.app.onCreate();
        }
        CoreManager.getSessionManager().setUIManager(host.ui);
        AppHost.run(0);
        settle(() -> AppHost.service(CoreService.class) != null);
        host.service = AppHost.service(CoreService.class);
        return host;
    }

    /** Destroys CoreService (its LAN server and pending announcement go with it) and resets. */
    public void finish() {
        if (service != null) {
            service.onDestroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        reset();
    }

    /** Drops the kernel's process-wide singletons. */
    public static void reset() {
        setStatic(CoreManager.class, "gCoreManager", null);
        setStatic(AsrServerManager.class, "gInstance", null);
        setStatic(AsrClientManager.class, "gInstance", null);
        setStatic(CoreAppManager.class, "gCoreAppManager", null);
        setStatic(AppInfoUtils.class, "gHasInit", false);
        setStatic(MsgHandler.class, "gMsgHandler", null);
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Packet of an X1 speaker as the agent's DisplayBridge builds it. */
    public static byte[] x1(String type, Object content) throws Exception {
        JSONObject data = new JSONObject().put("pk_type", type).put("pk_devicemodel", "X1")
                .put("command_type", "request");
        if (content != null) {
            data.put("pk_content", content);
        }
        return new JSONObject().put("asr_name", "com.yunos.tv.asr:etao").put("asr_data", data).toString().getBytes();
    }

    /** A smart_recognize_result packet. */
    public static byte[] result(String recognize, String contentType, JSONObject content) throws Exception {
        JSONObject data = new JSONObject().put("pk_type", "smart_recognize_result").put("pk_devicemodel", "X1")
                .put("pk_recognize_result", recognize).put("pk_content_type", contentType)
                .put("pk_content", content).put("pk_member_id", "v1");
        return new JSONObject().put("asr_name", "com.yunos.tv.asr:etao").put("asr_data", data).toString().getBytes();
    }

    /** A spoken question from the X1 speaker, from record start to its result. */
    public void talk(String question, byte[] result) throws Exception {
        AsrClientManager asr = AsrClientManager.getInstance(app);
        asr.onAssistantReceive(x1("smart_record_start", null));
        // The talk start loads the installed apps' labels on MsgHandler's thread.
        settle(() -> !ui.events.isEmpty());
        shadowOf(MsgHandler.getInstance().getHandler().getLooper()).idle();
        asr.onAssistantReceive(x1("smart_asr_streaming", new JSONObject().put("question", question).put("finish", true)));
        asr.onAssistantReceive(x1("smart_record_stop", null));
        asr.onAssistantReceive(result);
    }

    /** Runs the main looper, giving the worker threads time, until cond holds. */
    public static void settle(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", cond.call());
    }

    /** Records the panel's calls and shows from record start to hide. */
    public static class RecordingUi implements IUIManager {
        public final List<String> events = new ArrayList<>();
        public volatile ProtocolData result;
        private boolean mShowing;

        @Override public void hideMainDialog() { mShowing = false; events.add("hide"); }
        @Override public ReturnCode onPretreatedResult(int id, ProtocolData d, String a, String v, JSONObject o, String t) { return ReturnCode.CONTINUE; }
        @Override public void onDeviceStatus(int status, Object extra, int cid) { events.add("status " + status); }
        @Override public void onRecordStart(int id) { mShowing = true; events.add("start " + id); }
        @Override public void onRecordStop(int id) { events.add("stop"); }
        @Override public void onVolume(int id, int volume) { events.add("volume " + volume); }
        @Override public void onRecognizeResult(int id, ProtocolData d) { result = d; }
        @Override public void onStreaming(int id, String text, boolean last) { events.add("text " + text + " " + last); }
        @Override public void initMainDialog() { }
        @Override public boolean isOnLowMemory() { return false; }
        @Override public void onLowMemory() { }
        @Override public void setUIListener(IUIListener l) { }
        @Override public boolean isMainDialogShowing() { return mShowing; }
        @Override public int getDialogCid() { return -1; }
    }
}
