package com.yunos.tv.cachemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.AudioManager;

import com.ailabs.tv.AsrSDK.MainApplication;
import com.yunos.tv.cachemanager.manager.AppManager;
import com.yunos.tv.cachemanager.manager.SceneTipsManager;
import com.yunos.tv.cachemanager.manager.VolumeManager;
import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.cachemanager.utils.CommUtils;
import com.yunos.tv.cachemanager.utils.ControlMusicUtils;
import com.yunos.tv.utils.MsgHandler;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class) // the app's start short of the agent's MyApplication
public class CacheManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // MyApplication's part of the start
        com.yunos.tv.cachemanager.utils.MainApplication.setApplication(app);
        // the managers and the focus helper are process-wide: bind them to this test's app
        setStatic(AppManager.class, "gAppManager", null);
        Field am = ControlMusicUtils.class.getDeclaredField("mAudioManager");
        am.setAccessible(true);
        am.set(ControlMusicUtils.getInstance(), null);
    }

    /** A saved tip is given for its scene; a scene with nothing saved gets its built-in tips. */
    @Test
    public void savedTipsThenBuiltInTips() throws Exception {
        app.getSharedPreferences("asr_user_preference", Context.MODE_PRIVATE).edit()
                .putString("ali_server_app_info_sceneTips",
                        "{\"weather\":[{\"tip\":\"Saved weather tip\",\"childMode\":\"2\",\"distance\":\"2\"}]}")
                .commit();
        SceneTipsManager tips = AppManager.getManager(app, AppManager.CLASS_SceneTipsManager);
        String weather = null;
        for (int i = 0; i < 500 && !"Saved weather tip".equals(weather); i++) { // parsed on the MsgHandler thread
            Thread.sleep(10);
            weather = tips.getString(SceneTipsManager.TIPS_WEATHER, 0, CacheConsants.UIStyle.NORMAL);
        }
        assertEquals("Saved weather tip", weather);
        assertEquals(app.getString(R.string.tips_select_first),
                tips.getString(SceneTipsManager.RESULT_TIPS_SEARCH_TOO_LESS, 0, CacheConsants.UIStyle.NORMAL));
        assertNull(tips.getSceneInfo(SceneTipsManager.FAR_TIPS_AWAKEN, 0, CacheConsants.UIStyle.NORMAL));
    }

    /** The panel takes transient audio focus while it shows and gives it back when it goes. */
    @Test
    public void panelHoldsAudioFocusWhileShown() {
        VolumeManager volume = AppManager.getManager(app, AppManager.CLASS_VolumeManager);
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        volume.setEnable(false); // panel shown
        ShadowAudioManager.AudioFocusRequest taken = audio.getLastAudioFocusRequest();
        assertNotNull(taken);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, taken.durationHint);
        assertNull(audio.getLastAbandonedAudioFocusRequest());
        // no panel is really showing, so the 300 s recheck gives the focus back
        shadowOf(MsgHandler.getInstance().getHandler().getLooper()).idleFor(Duration.ofSeconds(301));
        assertSame(taken.audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
    }

    /** The home shell's version name loses its letter prefix, and a leading digit is kept. */
    @Test
    public void homeShellVersionCompare() {
        PackageInfo shell = new PackageInfo();
        shell.packageName = "com.yunos.tv.homeshell";
        shell.versionName = "13.1.2";
        shadowOf(app.getPackageManager()).installPackage(shell);
        assertEquals(0, CommUtils.compareHomeShellVersion(app, "13.1.2"));
        assertEquals(1, Integer.signum(CommUtils.compareHomeShellVersion(app, "9.0")));
        shell.versionName = "yunos-3.1";
        shadowOf(app.getPackageManager()).installPackage(shell);
        assertEquals(0, CommUtils.compareHomeShellVersion(app, "3.1"));
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
