/*
 * Runs the X1Dialog voice panel on a 1280x720 landscape screen by feeding speaker packets into
 * AsrClientManager.onAssistantReceive, then reads the latest dialog's views. talk sends a record
 * start, a finished streamed question, a record stop and the cloud's whole result, in that order.
 * settle pumps the main looper while sleeping, so worker threads can post back. panelView waits
 * through settle until the latest dialog holds the view. The tests cover search rows, selection by
 * index, the weather card, an episode click reaching a registered client callback, the bind grant
 * dialog, heartbeats, TTS animation swaps, and how the question text is revealed.
 */
package com.yunos.tv.ui.xoneui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ailabs.tv.AsrSDK.MainApplication;
import com.yunos.tv.alitvasr.AsrTestHost;
import com.yunos.tv.alitvasr.IAliTVASR;
import com.yunos.tv.alitvasr.IAliTVASRCallback;
import com.yunos.tv.alitvasr.sdk.AsrClientManager;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.ui.xoneui.common.dialog.GrantDialog;
import com.yunos.tv.ui.xoneui.common.widget.lottieview.MyLottieView;
import com.yunos.tv.ui.xoneui.utils.X1Utils;
import com.yunos.tv.utils.MsgHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// Results and speaker statuses reach the voice panel the way the session manager hands
// them on, from X1 speaker packets fed through AsrClientManager.
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w1280dp-h720dp-land")
public class VoicePanelTest {
    /**
     * A VIDEO whole result: its message is expected as the reply text, and its one results entry
     * holds two video items whose uri is what selecting an item opens.
     */
    private static final String FILMS = "{domain:VIDEO,message:'Found two films',data:[{domain:VIDEO,results:[{dataType:video,"
            + "data:[{id:'1',name:'First Film',uri:'film://1'},{id:'2',name:'Second Film',uri:'film://2'}]}]}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private AsrTestHost host;

    @Before
    public void setUp() throws Exception {
        // The pairing state is process-wide and outlives the app of an earlier test.
        X1Utils.setFirstSearch(false);
        X1Utils.setFirstGrant(false);
        host = AsrTestHost.start();
        // The host records the session manager's calls; the panel gets them here, as at start.
        CoreManager.getSessionManager().setUIManager(CoreManager.getCoreManager().getControl().getUiManager());
    }

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void searchResultShowsItsRows() throws Exception {
        talk("films", new JSONObject(FILMS));

        // The two films become the children of container_one in result order, so child 1 is the
        // second film.
        ViewGroup row = panelView(R.id.container_one);
        assertEquals(2, row.getChildCount());
        assertEquals("Second Film", ((TextView) row.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals("Found two films", ((TextView) panelView(R.id.resopon_tx)).getText().toString());
    }

    @Test
    public void remoteKeyTalkShowsThePanelToo() throws Exception {
        // A talk started from the remote key must also bring up an X1Dialog; if none is showing,
        // settle's final assert fails the test.
        AsrClientManager.getInstance(app).onRemoteControlReceive(true);
        settle(() -> ShadowDialog.getLatestDialog() instanceof X1Dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selectTheSecondOpensItsUri() throws Exception {
        talk("films", new JSONObject(FILMS));
        // The second talk waits for the rows first, so the select command finds the list on the
        // panel.
        panelView(R.id.container_one);
        talk("the second", new JSONObject("{domain:COMMAND,data:[{domain:COMMAND,detail:"
                + "{action:'Action://Select/Item',params:{index:[{norm:'2'}]}}}]}"));

        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The check uses startsWith rather than equals, so anything appended after the item's uri
        // still passes.
        assertTrue(opened.getDataString(), opened.getDataString().startsWith("film://2"));
    }

    @Test
    public void weatherResultShowsTheWeatherCard() throws Exception {
        // The first day's code 000 is expected to show as Sunny, and its date as the weekday
        // Saturday and day of month 01 on the main card.
        talk("weather", new JSONObject("{domain:WEATHER,data:[{domain:WEATHER,detail:{city:'Hangzhou',data:["
                + "{weatherCode:'000',curTemp:'21',minTemp:'15',maxTemp:'24',date:'20240601'},"
                + "{weatherCode:'101',minTemp:'14',maxTemp:'22',date:'20240602'}]}}]}"));

        assertEquals("Hangzhou", ((TextView) panelView(R.id.title_location)).getText().toString());
        assertEquals("Sunny", ((TextView) panelView(R.id.weather_main_text3_left)).getText().toString());
        assertEquals("Saturday", ((TextView) panelView(R.id.weather_main_week)).getText().toString());
        assertEquals("01", ((TextView) panelView(R.id.weather_main_daily)).getText().toString());
    }

    @Test
    public void episodeClickReachesTheApp() throws Exception {
        // A synchronized list, because the callback may be invoked on a thread other than the one
        // that polls it.
        final List<Bundle> commands = Collections.synchronizedList(new ArrayList<Bundle>());
        IAliTVASR asr = IAliTVASR.Stub.asInterface(host.service.onBind(new Intent("com.yunos.tv.alitvasr.service")));
        asr.registerCallback("com.example.player", new IAliTVASRCallback.Stub() {
            @Override public Map handleASRCommand(Bundle data) { commands.add(data); return null; }
            @Override public Bundle asrToClient(int type, Bundle data) { return null; }
            @Override public String getAppContextData(Bundle data) { return null; }
            @Override public void onASRStatusUpdate(Bundle data) { }
            // The scene describes three episodes with e1 as the current one, matching the three
            // children the row is awaited at.
            @Override public Bundle getSceneInfo(Bundle data) {
                Bundle b = new Bundle();
                b.putString("general", "[{index:'e1'},{index:'e2'},{index:'e3'}]");
                b.putString("index", "e1");
                return b;
            }
        }, true);
        // Makes com.example.player the top task, so the player is the foreground app when the
        // episode command arrives.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.example.player", "com.example.player.Play");
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));

        talk("episodes", new JSONObject("{domain:COMMAND,data:[{domain:COMMAND,detail:{action:'Action://Multimedia/Select'}}]}"));
        ViewGroup row = panelView(R.id.container_one);
        settle(() -> row.getChildCount() == 3);
        // Clicking the focus view of the second child must deliver a command whose index is e2.
        row.getChildAt(1).findViewById(R.id.focus_id).performClick();

        settle(() -> !commands.isEmpty());
        assertEquals("e2", commands.get(0).getString("index"));
    }

    @Test
    public void bindRequestShowsOneGrantDialog() throws Exception {
        // After the connect click, smart_bind_success must turn the same dialog's title to
        // Connected; the set over all shown dialogs then checks that no second GrantDialog
        // appeared.
        receive(x1("smart_bind_request", "pk_deviceuid", "x1-7"), 7);
        settle(() -> ShadowDialog.getLatestDialog() instanceof GrantDialog);
        GrantDialog grant = (GrantDialog) ShadowDialog.getLatestDialog();
        grant.findViewById(R.id.grant_connect_textview).performClick();
        receive(x1("smart_bind_success", "pk_extenddata", "success"), 7);

        TextView title = grant.findViewById(R.id.grant_connect_title_textview);
        settle(() -> "Connected".equals(title.getText().toString()));
        Set<Dialog> grants = new HashSet<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof GrantDialog) {
                grants.add(d);
            }
        }
        assertEquals(1, grants.size());
    }

    @Test
    public void heartbeatSendsClientConnect() throws Exception {
        // A heartbeat alone must broadcast CLIENT_CONNECT with remote_connect_status true;
        // connectBroadcast returns the first such intent sent so far.
        receive(x1("smart_heartbeat", "pk_tts_status", ""), 7);

        settle(() -> connectBroadcast() != null);
        assertTrue(connectBroadcast().getBooleanExtra("remote_connect_status", false));
    }

    @Test
    public void ttsStartAndStopSwitchTheAnimation() throws Exception {
        talk("films", new JSONObject(FILMS));
        panelView(R.id.container_one);
        final MyLottieView lottie = panelView(R.id.lottieView);
        // TTS start swaps the animation asset to x1_speak.json, and stop swaps it back to
        // default.json.
        receive(x1("smart_tts_play", "pk_tts_status", "start"), 7);
        settle(() -> "x1_speak.json".equals(assetOf(lottie)));
        receive(x1("smart_tts_play", "pk_tts_status", "stop"), 7);
        settle(() -> "default.json".equals(assetOf(lottie)));
    }

    /** Once the panel is put away, the next question is revealed from its first character again. */
    @Test
    public void nextQuestionIsRevealedFromItsStart() throws Exception {
        talk("the second film", new JSONObject(FILMS));
        // The question is shown with its spaces removed and inside curly quotes, so "the second
        // film" becomes “thesecondfilm”.
        settle(() -> ((TextView) panelView(R.id.receive_tx)).getText().toString().equals("\u201Cthesecondfilm\u201D"));
        ShadowDialog.getLatestDialog().dismiss();

        receive(AsrTestHost.x1("smart_record_start", null), 7);
        settle(() -> ShadowDialog.getLatestDialog().isShowing());
        receive(AsrTestHost.x1("smart_asr_streaming", new JSONObject().put("question", "films").put("finish", true)), 7);
        TextView asked = panelView(R.id.receive_tx);
        settle(() -> !asked.getText().toString().trim().isEmpty());
        // The wait ends at the first non-blank text; had the old text been kept or the new one
        // shown whole at once, it would already equal “films”.
        assertNotEquals("\u201Cfilms\u201D", asked.getText().toString());
    }

    private Intent connectBroadcast() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.yunos.tv.asr.CLIENT_CONNECT".equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /**
     * cid goes straight to onAssistantReceive; every packet in this class uses 7.
     */
    private void receive(byte[] packet, int cid) {
        AsrClientManager.getInstance(app).onAssistantReceive(packet, cid);
    }

    /** A speaker packet with one field beside its type. */
    private static byte[] x1(String type, String key, String value) throws Exception {
        // Every packet carries the same device model, command type and asr_name; only the type and
        // the one extra field vary.
        JSONObject data = new JSONObject().put("pk_type", type).put("pk_devicemodel", "X1")
                .put("command_type", "request").put(key, value);
        // The envelope is sent as the bytes of its JSON text, in the platform's default charset.
        return new JSONObject().put("asr_name", "com.yunos.tv.asr:etao").put("asr_data", data).toString().getBytes();
    }

    /** A question from the X1 speaker, from record start to the cloud's whole result. */
    private void talk(String question, JSONObject whole) throws Exception {
        receive(AsrTestHost.x1("smart_record_start", null), 7);
        // The dialog must be showing before the question is streamed, so the question lands on a
        // visible panel.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The talk start loads the installed apps' labels on MsgHandler's thread.
        shadowOf(MsgHandler.getInstance().getHandler().getLooper()).idle();
        receive(AsrTestHost.x1("smart_asr_streaming", new JSONObject().put("question", question).put("finish", true)), 7);
        receive(AsrTestHost.x1("smart_record_stop", null), 7);
        // The whole result always goes out as SUCCESS with content type MBOX, after the record
        // stop.
        receive(AsrTestHost.result("SUCCESS", "MBOX", whole), 7);
    }

    /** Runs the main looper, 20 ms of clock a step, giving the worker threads time, until cond holds. */
    private static void settle(Callable<Boolean> cond) throws Exception {
        // At most 300 rounds, which is 6 s of looper clock and at least 1.5 s of real sleep; after
        // that the final assert fails with "timed out".
        for (int i = 0; i < 300 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue("timed out", cond.call());
    }

    /** The panel's view with this id, once the panel shows one. */
    private static <T extends View> T panelView(final int id) throws Exception {
        // This always looks at ShadowDialog.getLatestDialog(), so a dialog shown later takes the
        // place of the one looked at before.
        settle(() -> ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String assetOf(MyLottieView view) throws Exception {
        // mCurAssetName is a private field of MyLottieView, so it is read by reflection.
        Field f = MyLottieView.class.getDeclaredField("mCurAssetName");
        f.setAccessible(true);
        return (String) f.get(view);
    }
}
