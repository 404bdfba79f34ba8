package com.alibaba.ailabs.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.ailabs.tv.AsrSDK.MainApplication;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_LaunchSth;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_PackageInfo_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_PackageInfo_Resp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_PathInfo_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_PathInfo_Resp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_ScreenShot_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_ScreenShot_Resp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_SysProp_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_SysProp_Resp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_TvComplianceProp_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_TvComplianceProp_Resp;
import com.alibaba.ailabs.tg.idc.packet.IdcRawPacket_OpCmd_Key;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowSystemProperties;

// A LAN client's queries (package, path, system property, TV property, screenshot) get their
// answers, its key packet is injected as a key press, and its launch starts a service by action.
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = TgLanCommandsTest.KeyRecorder.class)
public class TgLanCommandsTest {
    private final TgLanHost mHost = new TgLanHost();

    // Records the keys the app injects.
    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class KeyRecorder extends ShadowInputManagerGlobal {
        static final List<String> sKeys = new ArrayList<>();

        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            KeyEvent key = (KeyEvent) event;
            synchronized (sKeys) {
                sKeys.add(key.getAction() + ":" + key.getKeyCode());
            }
            return true;
        }
    }

    @After
    public void close() throws Exception {
        mHost.close();
    }

    @Test
    public void queriesAndKey() throws Exception {
        ShadowSystemProperties.override("ro.tg.test", "v1");
        TgLanHost.startApp();
        mHost.login();

        IdcPacket_Cmd_PackageInfo_Req pkg = new IdcPacket_Cmd_PackageInfo_Req();
        pkg.mCmdReqID = 7;
        pkg.mPkg = RuntimeEnvironment.getApplication().getPackageName();
        mHost.send(pkg);
        IdcPacket_Cmd_PackageInfo_Resp pkgResp = (IdcPacket_Cmd_PackageInfo_Resp) mHost.recv();
        assertEquals(7, pkgResp.mCmdReqID);
        assertTrue(pkgResp.mExisted);

        File f = File.createTempFile("tgpath", ".txt");
        IdcPacket_Cmd_PathInfo_Req path = new IdcPacket_Cmd_PathInfo_Req();
        path.mPath = f.getPath();
        mHost.send(path);
        IdcPacket_Cmd_PathInfo_Resp pathResp = (IdcPacket_Cmd_PathInfo_Resp) mHost.recv();
        assertTrue(pathResp.exists && pathResp.isFile);
        f.delete();

        IdcPacket_Cmd_SysProp_Req prop = new IdcPacket_Cmd_SysProp_Req();
        prop.mIsGetProp = true;
        prop.mPropKey = "ro.tg.test";
        mHost.send(prop);
        assertEquals("v1", ((IdcPacket_Cmd_SysProp_Resp) mHost.recv()).mPropVal);
        IdcPacket_Cmd_TvComplianceProp_Req tv = new IdcPacket_Cmd_TvComplianceProp_Req();
        tv.mPropKey = "ro.tg.test";
        mHost.send(tv);
        assertEquals("v1", ((IdcPacket_Cmd_TvComplianceProp_Resp) mHost.recv()).mPropVal);

        Robolectric.buildActivity(Activity.class).setup();
        IdcPacket_Cmd_ScreenShot_Req shot = new IdcPacket_Cmd_ScreenShot_Req();
        shot.mCmdReqID = 9;
        shot.mResizeRatio = 50;
        mHost.send(shot);
        IdcPacket_Cmd_ScreenShot_Resp shotResp = (IdcPacket_Cmd_ScreenShot_Resp) mHost.recv();
        assertEquals(9, shotResp.mCmdReqID);
        assertEquals((byte) 0xFF, shotResp.mImgData[0]); // a JPEG of the activity's window
        assertEquals((byte) 0xD8, shotResp.mImgData[1]);

        IdcRawPacket_OpCmd_Key key = new IdcRawPacket_OpCmd_Key();
        key.keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
        key.op = IdcRawPacket_OpCmd_Key.KeyCmdOp.keyClick;
        mHost.send(key);
        long end = System.currentTimeMillis() + 10000;
        while (KeyRecorder.sKeys.size() < 2 && System.currentTimeMillis() < end) {
            TgLanHost.idle(20);
        }
        assertEquals("[0:20, 1:20]", KeyRecorder.sKeys.toString());

        IdcPacket_Cmd_LaunchSth launch = new IdcPacket_Cmd_LaunchSth();
        launch.mLaunchType = IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType.service;
        launch.mAction = "com.example.tv.SYNC";
        launch.mExtraStr = "from-phone";
        mHost.send(launch);
        Intent started = null;
        for (end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; ) {
            TgLanHost.idle(20);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("com.example.tv.SYNC", started.getAction());
        assertEquals("from-phone", started.getStringExtra("idc_cmd_extra"));
    }
}
