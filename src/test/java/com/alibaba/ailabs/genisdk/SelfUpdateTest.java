package com.alibaba.ailabs.genisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ailabs.tv.AsrSDK.AppHost;
import com.alibaba.ailabs.genisdk.update.UpdateManager;
import com.taobao.orange.OrangeConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;

import standin.http.SignInServer;

/** The update config names a newer version; its package is downloaded, checked and offered. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private final byte[] apk = new byte[20000];
    private SignInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedOnlyWithItsMd5() throws Exception {
        Application app = AppHost.app();
        new Random(5).nextBytes(apk);
        File dir = Files.createTempDirectory("download").toFile();
        Files.write(new File(dir, "pkg.apk").toPath(), apk);
        server = new SignInServer(0, dir);

        assertFalse(update(app, "0123456789abcdef0123456789abcdef"));
        assertTrue(update(app, String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)))));
    }

    /** Writes the config of the namespace the app registered and fires the update alarm. */
    private boolean update(Application app, String md5) throws Exception {
        Field f = OrangeConfig.class.getDeclaredField("mListeners");
        f.setAccessible(true);
        String namespace = ((Map<String, ?>) f.get(OrangeConfig.getInstance())).keySet().iterator().next();
        String json = "{\"" + namespace + "\":{\"versionName\":\"9.0.0\",\"md5\":\"" + md5
                + "\",\"downloadUrl\":\"" + server.getBase() + "/download/pkg.apk\"}}";
        Files.write(new File(app.getFilesDir(), "orange.json").toPath(), json.getBytes(StandardCharsets.UTF_8));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        app.startService(alarm);
        File apkFile = new File(app.getFilesDir(), "update.apk");
        AppHost.runUntil(5000, () -> UpdateManager.getInstance().isUpdateDialogShowing());
        assertEquals(apk.length, apkFile.length());
        return UpdateManager.getInstance().isUpdateDialogShowing();
    }
}
