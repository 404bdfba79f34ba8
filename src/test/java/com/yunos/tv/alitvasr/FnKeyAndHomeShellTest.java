/*
 * Drives the app started by AsrTestHost through broadcasts and checks what each one leaves behind.
 * A function-key registration decides which activity or service CoreAppManager.startFnKey
 * launches. The home shell's item keys end up as a string set in shared preferences. A
 * VOICE_CONTROL START broadcast opens a session that the host's UI recorder reports. Each test
 * gets a fresh host in setUp, finishes it in tearDown, and polls for its outcome through
 * AsrTestHost.settle.
 */
package com.yunos.tv.alitvasr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ailabs.tv.AsrSDK.MainApplication;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.session.SessionID;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Broadcasts to MessageReceiver and CoreService: a function key an app registers, the home
// shell's card apps, and the simulated voice button.
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FnKeyAndHomeShellTest {
    /**
     * Rebuilt for every test by setUp; the tests use its app and its ui recorder.
     */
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
    public void registeredKeyStartsItsApp() throws Exception {
        // Registers key code 183 for an explicit activity, given by its packageName and className
        // extras.
        host.app.sendBroadcast(new Intent("com.yunos.tv.mkey.Interested").putExtra("keyCode", 183)
                .putExtra("packageName", "com.example.red").putExtra("className", "com.example.red.Main"));
        CoreAppManager apps = CoreAppManager.getCoreAppManager(host.app);
        // What KeyAccessibilityService does with a key that is not its own.
        AsrTestHost.settle(() -> apps.startFnKey(183, KeyEvent.ACTION_DOWN));

        // getNextStartedActivity removes the launch from Robolectric's queue, so later checks only
        // see newer starts.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.red", "com.example.red.Main"), started.getComponent());
        // The key action arrives as the keyAction extra; -1 is only this test's default for a
        // missing extra.
        assertEquals(KeyEvent.ACTION_DOWN, started.getIntExtra("keyAction", -1));

        // Sending the same key with interested=false withdraws the registration, so the settle
        // condition waits until startFnKey returns false.
        host.app.sendBroadcast(new Intent("com.yunos.tv.mkey.Interested").putExtra("keyCode", 183)
                .putExtra("interested", false));
        AsrTestHost.settle(() -> !apps.startFnKey(183, KeyEvent.ACTION_DOWN));

        // a key whose app is a service named by its action alone
        host.app.sendBroadcast(new Intent("com.yunos.tv.mkey.Interested").putExtra("keyCode", 184)
                .putExtra("action", "com.example.green.KEY").putExtra("actionType", "service"));
        // ACTION_UP is used here so the check shows the given action is forwarded rather than a
        // fixed ACTION_DOWN.
        AsrTestHost.settle(() -> apps.startFnKey(184, KeyEvent.ACTION_UP));
        Intent service = shadowOf(host.app).getNextStartedService();
        assertEquals("com.example.green.KEY", service.getAction());
        assertEquals(184, service.getIntExtra("keyCode", -1));
        assertEquals(KeyEvent.ACTION_UP, service.getIntExtra("keyAction", -1));
    }

    @Test
    public void homeShellItemKeysAreStored() throws Exception {
        // The extra's name, video, reappears in the preference key ali_homeshell_info_video in
        // asr_comm_preference.
        host.app.sendBroadcast(new Intent("com.yunos.tv.homeshell.itemkeys")
                .putExtra("video", new String[] {"com.example.a", "com.example.b"}));
        AsrTestHost.settle(() -> host.app.getSharedPreferences("asr_comm_preference", Context.MODE_PRIVATE)
                .contains("ali_homeshell_info_video"));

        // Compared as sets, so the order in which the two packages are stored does not matter.
        assertEquals(new HashSet<>(Arrays.asList("com.example.a", "com.example.b")),
                host.app.getSharedPreferences("asr_comm_preference", Context.MODE_PRIVATE)
                        .getStringSet("ali_homeshell_info_video", null));
    }

    @Test
    public void voiceControlStartOpensARemoteTalk() throws Exception {
        host.app.sendBroadcast(new Intent("com.yunos.tv.alitvasr.action.VOICE_CONTROL").putExtra("voice_control", "START"));
        AsrTestHost.settle(() -> !host.ui.events.isEmpty());

        // A START broadcast gives a session whose input part is 0, while VoiceSessionTest expects
        // 2 for a talk from the X1 speaker.
        int id = CoreManager.getIController().getSessionId();
        assertEquals("start " + id, host.ui.events.get(0));
        assertEquals(0, SessionID.getInput(id));
        assertTrue(CoreManager.getIController().isSessionValid());
    }
}
