/*
 * Checks that starting from the manifest under Robolectric gives the app's own Application class
 * and a control core, that after the main looper runs the three services exist and an alarm is
 * scheduled, and that the launcher intent resolves to MainActivity, whose window is shown once set
 * up.
 */
package com.ailabs.tv.AsrSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.ailabs.genisdk.core.ControlService;
import com.alibaba.ailabs.genisdk.core.KeyAccessibilityService;
import com.alibaba.ailabs.genisdk.core.MyApplication;
import com.alibaba.ailabs.genisdk.test.MainActivity;
import com.yunos.tv.alitvasr.CoreService;
import com.yunos.tv.kernel.CoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its manifest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsItsCoreAndServices() throws Exception {
        assertTrue(AppHost.app() instanceof MyApplication);
        CoreManager core = CoreManager.getCoreManager();
        assertNotNull(core);
        assertNotNull(core.getControl());

        // Robolectric only records started services; AppHost.run creates them while it drains that
        // queue, so the service checks must come after this.
        AppHost.run(500);
        assertNotNull(AppHost.service(CoreService.class));
        assertNotNull(AppHost.service(KeyAccessibilityService.class));
        assertNotNull(AppHost.service(ControlService.class));
        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        // Only checks that some alarm is pending, not which one.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible, which is
        // what isShown needs.
        assertTrue(Robolectric.buildActivity(MainActivity.class, launch).setup().get().getWindow().getDecorView().isShown());
    }
}
