/*
 * Drives the agent end to end under Robolectric: each test sends commands from a local
 * GatewayStandIn and checks the app's reaction in the shared singletons (DeviceState, Config,
 * AudioController, DeviceSettings), in shadowed MediaPlayers and Bluetooth, and in the events the
 * gateway receives back. startAgent runs before every test, activating the device as guest through
 * AgentHost and waking it to state 2, so each test starts awake and with a token. The helpers form
 * one loop: send builds a system command with no request id, event pulls events of one name until
 * a predicate holds, and await polls a condition every 20 ms for up to 10 s of real time.
 * AgentHost hands every test the same gateway, so checks look for the first matching event from
 * now on, not for an exact sequence.
 */
package com.alibaba.ailabs.genisdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.bridge.audio.AudioController;
import com.alibaba.ailabs.genisdk.bridge.audio.AudioPlayActivity;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.core.controll.DeviceSettings;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.data.event.CommonEventParams;
import com.alibaba.ailabs.genisdk.data.event.GatewayEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.gateway.GatewayStandIn;

/** The agent's gateway link and the gateway's commands, through the app as it starts. */
@RunWith(RobolectricTestRunner.class)
public class AgentCoreTest {
    /**
     * AgentHost keeps one gateway per JVM and returns it on each call, so every test in this class
     * shares it.
     */
    private GatewayStandIn gateway;
    private Application app;
    /**
     * Every MediaPlayer the app creates, in creation order; tests treat the last one as the player
     * of the most recent sound.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void startAgent() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reconnects the app to the gateway and waits for guest activation; it throws if no
        // guestDeviceActive arrives or no token is stored within 10 s.
        gateway = AgentHost.start();
        // Registered before the wakeup and every command, so each player created during the test
        // lands in players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        send("wakeup", "{}");
        // Commands are handled in state 2, so the test body must not start before the wakeup has
        // taken effect.
        await(() -> DeviceState.getInstance().getState() == 2);
    }

    /** A device without token activates as guest; a restart reads uuid and token back. */
    @Test
    public void guestActivationIsStoredEncrypted() throws Exception {
        // The token comes from the guest activation done in startAgent, so it must already be set.
        String token = Config.getInstance().getParamConfig().getAccessToken();
        String uuid = Config.getInstance().getParamConfig().getUuid();
        assertNotNull(token);
        File param = new File(app.getFilesDir(), "param.json");
        // Only proves that the plain token text is absent from param.json, not how it is encoded.
        assertFalse(new String(Files.readAllBytes(param.toPath()), "UTF-8").contains(token));
        // Reading the config again acts as a restart; equal token and uuid show that both are read
        // back from the stored file.
        Config.getInstance().init("prodconf.json");
        assertEquals(token, Config.getInstance().getParamConfig().getAccessToken());
        assertEquals(uuid, Config.getInstance().getParamConfig().getUuid());
    }

    /** audioPlay of a local file plays it, audioPause pauses; the gateway hears both. */
    @Test
    public void audioPlayAndPause() throws Exception {
        String song = song();
        // song() writes a one-byte file and returns its absolute path, so the URL is a local file.
        send("audioPlay", "{\"audioUrl\":\"" + song + "\"}");
        // Blocks until a playerChanged event with reason play reaches the gateway, or fails after
        // 10 s without any playerChanged.
        playerChange("play");
        assertTrue(players.get(players.size() - 1).isPlaying());
        // State 8 is the state the device holds while this track plays.
        assertEquals(8, DeviceState.getInstance().getState());
        send("audioPause", "{}");
        playerChange("pause");
        assertFalse(players.get(players.size() - 1).isPlaying());
    }

    /** A play that fails stops and leaves the device free for the next sound. */
    @Test
    public void failedPlayLetsTtsPlay() throws Exception {
        // An empty audioUrl makes the play fail, which must surface as playerChanged with reason
        // stop.
        send("audioPlay", "{\"audioUrl\":\"\"}");
        playerChange("stop");
        // A second failing play precedes the TTS check; the reused test then passes only if state
        // 16 is reached with a playing player, so neither failure may leave the audio busy.
        send("audioPlayOneTime", "{\"audioUrl\":\"\"}");
        voiceBroadcastPlaysAttachment();
    }

    /** adjustVolume sets the music stream; setMute off resumes a paused track. */
    @Test
    public void volumeAndMute() throws Exception {
        send("adjustVolume", "{\"volume\":30}");
        // Waits for a statusSync whose payload.contexts.speaker.volume is 30.
        syncedVolume(30);
        // The percentage maps onto STREAM_MUSIC (stream 3) with integer division, e.g. a maximum
        // of 15 gives 15 * 30 / 100 = 4.
        assertEquals(AudioController.getInstance().getDeviceVolume(),
                app.getSystemService(android.media.AudioManager.class).getStreamMaxVolume(3) * 30 / 100);
        send("audioPlay", "{\"audioUrl\":\"" + song() + "\"}");
        playerChange("play");
        send("audioPause", "{}");
        playerChange("pause");
        // Unmuting must resume the paused track, reported as playerChanged with reason resume.
        send("setMute", "{\"isMute\":false}");
        playerChange("resume");
    }

    /** voiceBroadcast plays the binary attachment that follows it as TTS. */
    @Test
    public void voiceBroadcastPlaysAttachment() throws Exception {
        // The request id is read back from the built command below, so the file name can be
        // predicted.
        JsonObject command = GatewayStandIn.command("speech", "voiceBroadcast", null,
                JsonParser.parseString("{}").getAsJsonObject());
        // Declares that one binary frame follows the command; the attachment is sent right after
        // it.
        command.addProperty("attachmentCount", 1);
        gateway.sendCommand(command.toString());
        gateway.sendAttachment(new byte[]{1, 2, 3, 4});
        // The agent stores the attachment as <requestId>.tts in the app's files directory.
        File tts = new File(app.getFilesDir(), command.get("requestId").getAsString() + ".tts");
        // State 16 with the latest player playing marks the TTS as playing; the file is compared
        // only after that.
        await(() -> DeviceState.getInstance().getState() == 16 && !players.isEmpty()
                && players.get(players.size() - 1).isPlaying());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(tts.toPath()));
    }

    /** countDown speaks each entry at its time. */
    @Test
    public void countDownSchedulesBothEntries() throws Exception {
        // The quoted CST is literal text; the time itself is formatted in the JVM's default time
        // zone.
        SimpleDateFormat cst = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'CST' yyyy", Locale.US);
        long now = System.currentTimeMillis();
        send("countDown", "{\"scheduleInfo\":[" + entry(cst, now + 60000, 0, "one") + ","
                + entry(cst, now + 120000, 1, "two") + "]}");
        // The first entry's textSynthesize must arrive within 10 s of real time without advancing
        // the looper, and nothing further may follow within 300 ms.
        assertEquals("one", inputText(gateway.awaitEvent("textSynthesize", 10000)));
        assertNull(gateway.awaitEvent("textSynthesize", 300));
        // Advances Robolectric's main-looper clock 121 s, past the second entry's time of now +
        // 120 s, so its scheduled speech runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("two", inputText(gateway.awaitEvent("textSynthesize", 10000)));
    }

    /** Entries that fall due together are all spoken. */
    @Test
    public void countDownSpeaksEntriesDueTogether() throws Exception {
        SimpleDateFormat cst = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'CST' yyyy", Locale.US);
        long now = System.currentTimeMillis();
        // Both entries carry the same time, now; both must be spoken, in index order.
        send("countDown", "{\"scheduleInfo\":[" + entry(cst, now, 0, "one") + "," + entry(cst, now, 1, "two") + "]}");
        assertEquals("one", inputText(gateway.awaitEvent("textSynthesize", 10000)));
        assertEquals("two", inputText(gateway.awaitEvent("textSynthesize", 10000)));
    }

    /** deviceSetting stores the night mode. */
    @Test
    public void deviceSettingStoresNightMode() throws Exception {
        // The other settings are sent along, but only the night mode fields are asserted.
        send("deviceSetting", "{\"deviceSetting\":{\"asrRecordTime\":{\"value\":8},\"messageColor\":{\"value\":\"red\"},"
                + "\"musicLight\":{\"lightstyle\":\"flow\",\"value\":true},\"nightMode\":{\"start\":\"21:15\",\"enable\":true,\"end\":\"06:45\"},"
                + "\"voiceType\":{\"value\":\"v1\"},\"wakeupColor\":{\"value\":\"blue\"},\"wakeupSound\":{\"value\":false}}}");
        // Start and end are kept as the exact strings sent.
        await(() -> "21:15".equals(DeviceSettings.getInstance().getNightModeStart())
                && "06:45".equals(DeviceSettings.getInstance().getNightModeEnd()));
        assertTrue(DeviceSettings.getInstance().isNightModeEnable());
    }

    /** standby and wakeup change the state; error 401 drops the token and activates again. */
    @Test
    public void standbyWakeupAndUnbound() throws Exception {
        send("standby", "{}");
        // Standby must report systemChanged with reason standby and leave the device in state 1.
        event("systemChanged", e -> "standby".equals(payload(e).get("reason").getAsString()));
        assertEquals(1, DeviceState.getInstance().getState());
        send("wakeup", "{}");
        await(() -> DeviceState.getInstance().getState() == 2);
        // The token held before the error, kept to prove that a different one replaces it.
        String token = Config.getInstance().getParamConfig().getAccessToken();
        // Error 401 must drop the token and trigger a new guestDeviceActive.
        send("error", "{\"errorCode\":401,\"errorMsg\":\"unbound\"}");
        assertNotNull(gateway.awaitEvent("guestDeviceActive", 10000));
        // Passes only once a non-null token different from the old one is stored; a null in
        // between is tolerated.
        await(() -> Config.getInstance().getParamConfig().getAccessToken() != null
                && !token.equals(Config.getInstance().getParamConfig().getAccessToken()));
    }

    /** bluetoothPair makes the adapter discoverable. */
    @Test
    public void bluetoothPairMakesDiscoverable() throws Exception {
        send("bluetoothPair", "{}");
        // Waits on the shadowed adapter's scan mode; afterwards the device must be in state 4.
        await(() -> BluetoothAdapter.getDefaultAdapter().getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        assertEquals(4, DeviceState.getInstance().getState());
    }

    /** audioPlay opens the cover screen; stopping it ends playback. */
    @Test
    public void coverScreenStopEndsPlayback() throws Exception {
        send("audioPlay", "{\"audioUrl\":\"" + song() + "\"}");
        playerChange("play");
        // The cover screen is started asynchronously, so this waits until Robolectric has recorded
        // a started activity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent cover = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), cover.getComponent().getClassName());
        // Builds the screen from the recorded intent; pausing and stopping it must stop playback
        // and report playerChanged with reason stop.
        ActivityController<AudioPlayActivity> screen = Robolectric.buildActivity(AudioPlayActivity.class, cover).setup();
        screen.pause().stop();
        playerChange("stop");
        assertFalse(players.get(players.size() - 1).isPlaying());
    }

    /** A command answering an older request than the current one is dropped. */
    @Test
    public void staleRequestIsDropped() throws Exception {
        // Sending this event makes its request id, assigned by GatewayEvent, the current one.
        CommonEventParams params = new CommonEventParams();
        params.setEventNs("speech");
        params.setEventName("textRecognize");
        GatewayEvent current = new GatewayEvent(params);
        GatewayBridge.getInstance().sendUserTextFrame(current);
        // Identical command under an id that is not current; it must be dropped, while the one
        // with the current id is applied.
        gateway.sendCommand(GatewayStandIn.command("system", "adjustVolume", "stale-request",
                JsonParser.parseString("{\"volume\":10}").getAsJsonObject()).toString());
        gateway.sendCommand(GatewayStandIn.command("system", "adjustVolume", current.getRequestId(),
                JsonParser.parseString("{\"volume\":70}").getAsJsonObject()).toString());
        List<Integer> volumes = new ArrayList<>();
        // ArrayList.add always returns true, so the predicate is volume == 70 while every synced
        // volume seen on the way is recorded.
        event("statusSync", e -> volumes.add(volume(e)) && volume(e) == 70);
        // Only the syncs before 70 are checked; none of them may carry the stale volume 10.
        assertFalse(volumes.contains(10));
    }

    /** An upload whose file ends on a full fragment still ends (the voice query's speech upload). */
    @Test
    public void uploadEndingOnFullFragmentCompletes() throws Exception {
        // Per the test's name, 4096 bytes end exactly on a full fragment.
        File pcm = new File(app.getFilesDir(), "speech.pcm");
        Files.write(pcm.toPath(), new byte[4096]);
        int before = gateway.uploads().size();
        GatewayBridge.getInstance().sendBinaryFrame(pcm.getAbsolutePath());
        await(() -> gateway.uploads().size() > before);
        // The recorded upload is two bytes longer than the file's 4096 bytes.
        assertEquals(2 + 4096, gateway.uploads().get(before).length);
        // A path to a file that does not exist; the following adjustVolume must still sync, so
        // this send must not block the link.
        GatewayBridge.getInstance().sendBinaryFrame(new File(app.getFilesDir(), "gone.pcm").getAbsolutePath());
        send("adjustVolume", "{\"volume\":40}");
        syncedVolume(40);
    }

    /**
     * Every command goes in the system namespace with a null request id.
     */
    private void send(String name, String payload) {
        gateway.sendCommand(GatewayStandIn.command("system", name, null,
                JsonParser.parseString(payload).getAsJsonObject()).toString());
    }

    /** The first event of this name, from now on, that satisfies the condition. */
    private JsonObject event(String name, Predicate<JsonObject> condition) throws InterruptedException {
        // Events of this name that fail the condition are skipped; if none arrives within 10 s the
        // assertion fails with "no <name>".
        while (true) {
            JsonObject e = gateway.awaitEvent(name, 10000);
            assertNotNull("no " + name, e);
            if (condition.test(e)) {
                return e;
            }
        }
    }

    private void playerChange(String reason) throws InterruptedException {
        event("playerChanged", e -> reason.equals(payload(e).get("reason").getAsString()));
    }

    private void syncedVolume(int volume) throws InterruptedException {
        event("statusSync", e -> volume(e) == volume);
    }

    /**
     * The volume sits at payload.contexts.speaker.volume.
     */
    private static int volume(JsonObject statusSync) {
        return payload(statusSync).getAsJsonObject("contexts").getAsJsonObject("speaker").get("volume").getAsInt();
    }

    private static JsonObject payload(JsonObject event) {
        return event.getAsJsonObject("payload");
    }

    /**
     * Rewritten on every call with a single byte.
     */
    private String song() throws Exception {
        File song = new File(app.getFilesDir(), "song.mp3");
        Files.write(song.toPath(), new byte[]{0});
        return song.getAbsolutePath();
    }

    /**
     * Entries differ only in time, index and text; currentLength, totalLength and the empty
     * voiceUrl are fixed.
     */
    private static String entry(SimpleDateFormat cst, long time, int index, String text) {
        return "{\"currentLength\":10,\"current_time\":\"" + cst.format(new Date(time)) + "\",\"index\":" + index
                + ",\"textString\":\"" + text + "\",\"totalLength\":2,\"voiceUrl\":\"\"}";
    }

    private static String inputText(JsonObject event) {
        return event.getAsJsonObject("payload").get("inputText").getAsString();
    }

    /**
     * Polls in real time and does not run the main looper itself; each check is followed by a 20
     * ms sleep, and the condition fails after 10 s.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
