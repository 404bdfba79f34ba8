/*
 * Plays a client app against the started ASR core. The client binds CoreService's IAliTVASR and
 * registers an IAliTVASRCallback, then AsrTestHost.talk feeds one X1 speaker conversation that
 * ends in a MUSIC result. The test checks what reaches handleASRCommand, the first status update,
 * and that the client's success message ends up on the recording panel. It then asks for TTS
 * through the binder and completes the shadow engine's init by hand. Last, it sends an
 * enter-detail scene and waits for a VIP tip count to be spent. setUp starts the host and tearDown
 * finishes it, which resets the kernel's singletons between tests.
 */
package com.yunos.tv.alitvasr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import com.ailabs.tv.AsrSDK.MainApplication;
import com.yunos.tv.cachemanager.utils.AppContextType;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.ui.xoneui.utils.X1Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

// A client app binds CoreService's IAliTVASR, takes a session's NLU, speaks through TTS and
// tells its scene.
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AsrClientApiTest {
    private AsrTestHost host;
    /**
     * Binder callbacks fill these lists, and the test reads them after settle.
     */
    private final List<Bundle> mCommands = new ArrayList<>();
    private final List<String> mStatus = new ArrayList<>();

    /**
     * Reports every command as handled with the message "Playing", which is later expected as the
     * panel result's text.
     */
    private final IAliTVASRCallback.Stub mClient = new IAliTVASRCallback.Stub() {
        @Override
        public Map handleASRCommand(Bundle data) {
            mCommands.add(data);
            Map<String, String> r = new HashMap<>();
            r.put("handled", "true");
            r.put("successMessage", "Playing");
            return r;
        }

        @Override public Bundle asrToClient(int type, Bundle data) { return null; }
        @Override public String getAppContextData(Bundle data) { return null; }
        @Override public void onASRStatusUpdate(Bundle data) { mStatus.add(data.getString("status")); }
        @Override public Bundle getSceneInfo(Bundle data) { return null; }
    };

    @Before
    public void setUp() throws Exception {
        host = AsrTestHost.start();
    }

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void clientGetsTheSessionsNluAndSpeaks() throws Exception {
        final IBinder[] bound = new IBinder[1];
        // Android rejects implicit service intents, so the app's own package is set on the action
        // intent.
        host.app.bindService(new Intent("com.yunos.tv.alitvasr.service").setPackage(host.app.getPackageName()),
                new ServiceConnection() {
                    @Override public void onServiceConnected(ComponentName name, IBinder binder) { bound[0] = binder; }
                    @Override public void onServiceDisconnected(ComponentName name) { }
                }, Context.BIND_AUTO_CREATE);
        // Binding completes asynchronously; settle idles the main looper until onServiceConnected
        // has stored the binder.
        AsrTestHost.settle(() -> bound[0] != null);
        IAliTVASR asr = IAliTVASR.Stub.asInterface(bound[0]);
        // The client registers under its package name, and setResultMode uses that same name.
        asr.registerCallback("com.example.player", mClient, true);
        asr.setResultMode("com.example.player", 0);

        // org.json accepts unquoted names and single quotes: a MUSIC result whose only item has
        // the Play action with song Blue.
        JSONObject whole = new JSONObject("{domain:MUSIC,data:[{domain:MUSIC,"
                + "detail:{action:'Action://Music/Play',params:{song:'Blue'}}}]}");
        // talk sends record start, the streamed text "play blue", record stop, then this result
        // with member id "v1". The wait ends once the recording panel has a result.
        host.talk("play blue", AsrTestHost.result("SUCCESS", "MBOX", whole));
        AsrTestHost.settle(() -> host.ui.result != null);

        assertEquals(1, mCommands.size());
        // The client gets the NLU reshaped, inside a JSON string under "nlp": the item's
        // detail.action becomes dm_result.action and detail.params becomes action_param.
        JSONObject dm = new JSONObject(mCommands.get(0).getString("nlp")).getJSONObject("dm_result");
        assertEquals("Action://Music/Play", dm.getString("action"));
        assertEquals("Blue", dm.getJSONObject("action_param").getString("song"));
        // voiceId carries the result's pk_member_id, "v1".
        assertEquals("v1", mCommands.get(0).getString("voiceId"));
        assertEquals("start_recording", mStatus.get(0));
        // The client's successMessage is the text on the result that the panel shows.
        assertEquals("Playing", host.ui.result.getWrittenText());

        final List<String> tts = new ArrayList<>();
        // The callbacks record their order; start and then stop are expected.
        asr.playTTSWithCallback("Hello there", new IAliTVASRTTSCallback.Stub() {
            @Override public void onTtsStart(String text) { tts.add("start " + text); }
            @Override public void onTtsStop() { tts.add("stop"); }
            @Override public void onException(String errorMsg) { tts.add("error"); }
        });
        // Waits until a TextToSpeech instance exists before completing its init.
        AsrTestHost.settle(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        // The host's engine finishes its init.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // After init succeeds, speaking is expected to finish with onTtsStop.
        AsrTestHost.settle(() -> tts.contains("stop"));

        assertEquals("Hello there", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals("[start Hello there, stop]", tts.toString());

        // the client enters a detail page: the panel, as at start, spends one of that scene's tips
        CoreManager.getSessionManager().setUIManager(CoreManager.getCoreManager().getControl().getUiManager());
        // One tip is left, so a count of 0 shows the scene was handled.
        X1Utils.setEnterVipCount(1);
        Bundle scene = new Bundle();
        // The scene type is sent as the string form of ENTER_DETAIL's code.
        scene.putString("sceneType", String.valueOf(AppContextType.SceneType.ENTER_DETAIL.code));
        asr.updateAppScene(scene);
        AsrTestHost.settle(() -> X1Utils.getEnterVipCount() == 0);
    }
}
