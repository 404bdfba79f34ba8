package com.alibaba.ailabs.genisdk.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.ailabs.genisdk.update.ConfigUpdateListener;
import com.alibaba.ailabs.genisdk.update.UpdateManager;
import com.alibaba.ailabs.genisdk.update.UpdateService;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.taobao.orange.OrangeConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;

import standin.http.SignInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfUpdateTest {
    private final byte[] apk = new byte[20000];
    private SignInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SystemInfo.setContext(app);
        OrangeConfig.getInstance().init(app, null);
        OrangeConfig.getInstance().registerListener(new String[]{"update"}, new ConfigUpdateListener());
        UpdateManager.getInstance();
        new Random(5).nextBytes(apk);
        File dir = Files.createTempDirectory("download").toFile();
        Files.write(new File(dir, "pkg.apk").toPath(), apk);
        server = new SignInServer(0, dir);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Writes the update config and runs the update service as its alarm fires. */
    private boolean runUpdate(String md5) throws Exception {
        Field f = OrangeConfig.class.getDeclaredField("mListeners");
        f.setAccessible(true);
        String namespace = ((Map<String, ?>) f.get(OrangeConfig.getInstance())).keySet().iterator().next();
        String json = "{\"" + namespace + "\":{\"versionName\":\"9.0.0\",\"md5\":\"" + md5
                + "\",\"downloadUrl\":\"" + server.getBase() + "/download/pkg.apk\"}}";
        Files.write(new File(app.getFilesDir(), "orange.json").toPath(), json.getBytes(StandardCharsets.UTF_8));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        File downloaded = new File(app.getFilesDir(), "update.apk");
        for (int i = 0; i < 100 && !UpdateManager.getInstance().isUpdateDialogShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(downloaded.length() == apk.length);
        return UpdateManager.getInstance().isUpdateDialogShowing();
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndOfferedOnlyWithItsMd5() throws Exception {
        assertFalse(runUpdate("0123456789abcdef0123456789abcdef"));
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        assertTrue(runUpdate(md5));
    }
}
