/*
 * Sends a spoken question through the host's talk helper and checks where the recognized result
 * ends up. An AI result reaches the panel recorder. A TV volume command changes the AudioManager.
 * An app is opened by its label. A server failure comes back as an error result. Each test builds
 * the cloud's whole result as JSON and wraps it with AsrTestHost.result, giving a recognize status
 * and a content type of AI or MBOX. It then polls until the effect shows.
 */
package com.yunos.tv.alitvasr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;

import com.ailabs.tv.AsrSDK.MainApplication;
import com.yunos.tv.kernel.protocol.ProtocolError;
import com.yunos.tv.kernel.session.SessionID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// X1 packets fed through AsrClientManager (as the agent's DisplayBridge does) run a voice
// session from record start to its result.
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VoiceSessionTest {
    private AsrTestHost host;

    @Before
    public void setUp() throws Exception {
        host = AsrTestHost.start();
    }

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void aiResultReachesThePanel() throws Exception {
        // org.json accepts this lenient syntax with unquoted keys and single-quoted strings;
        // film_news with the search operation is expected to give result type 15.
        JSONObject ai = new JSONObject("{domain:film_news,operation:search,"
                + "reply:{screenReply:'Two films',voiceReply:'Two films tonight'},"
                + "resultData:[{id:'1',name:'Film A'},{id:'2',name:'Film B'}]}");
        host.talk("films tonight", AsrTestHost.result("SUCCESS", "AI", ai));
        AsrTestHost.settle(() -> host.ui.result != null);

        // The first event reads "start <id>"; substring(6) drops the six characters of "start "
        // and leaves the session id, whose input part must be 2 for a speaker talk.
        assertEquals(2, SessionID.getInput(Integer.parseInt(host.ui.events.get(0).substring(6))));
        assertEquals("text films tonight true", host.ui.events.get(1));
        assertEquals(15, host.ui.result.getType());
        // The written text comes from reply.screenReply, not from voiceReply.
        assertEquals("Two films", host.ui.result.getWrittenText());
        assertEquals("v1", host.ui.result.getVoiceId());
    }

    @Test
    public void volumeUpRunsTheTvControl() throws Exception {
        AudioManager am = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5 keeps the step up below the maximum, so the change can be measured.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        JSONObject whole = new JSONObject().put("domain", "TV_COMMAND").put("data", new JSONArray()
                .put(new JSONObject("{domain:TV_COMMAND,detail:{action:'Action://Volume/Up'}}")));
        host.talk("volume up", AsrTestHost.result("SUCCESS", "MBOX", whole));
        // The test waits for the hide event instead of polling the volume, then reads the volume
        // once.
        AsrTestHost.settle(() -> host.ui.events.contains("hide"));

        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // One step is a fifth of the maximum, capped at the maximum: with a maximum of 15, integer
        // division gives 3, so 5 becomes 8.
        assertEquals(Math.min(max, 5 + max / 5), am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void openAppByLabel() throws Exception {
        // Installs a package labelled Cinema whose .Main activity answers MAIN with LAUNCHER, so a
        // lookup of its launch activity can find it.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.films";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Cinema";
        shadowOf(host.app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pi.packageName, pi.packageName + ".Main");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(main, filter);

        // The cloud's whole result names the app by its label, with no apps list.
        JSONObject whole = new JSONObject("{domain:APP,data:[{domain:app,keyword:'Cinema'}]}");
        host.talk("open Cinema", AsrTestHost.result("SUCCESS", "MBOX", whole));
        // peek leaves the launch queued, so the following getNextStartedActivity still returns it.
        AsrTestHost.settle(() -> shadowOf(host.app).peekNextStartedActivity() != null);

        assertEquals(main, shadowOf(host.app).getNextStartedActivity().getComponent());
    }

    @Test
    public void failedRecognitionGivesCode3() throws Exception {
        // An empty question with FAIL_SERVER_ERROR gives result code 3 carrying a ProtocolError
        // with its own code 1, the same mapping ProtocolParserRulesTest checks at the parser.
        host.talk("", AsrTestHost.result("FAIL_SERVER_ERROR", "AI", new JSONObject()));
        AsrTestHost.settle(() -> host.ui.result != null);

        assertEquals(3, host.ui.result.getCode());
        assertTrue(host.ui.result.getData() instanceof ProtocolError);
        assertEquals(1, ((ProtocolError) host.ui.result.getData()).getCode());
    }
}
