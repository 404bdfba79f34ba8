/*
 * Turns a spoken channel request into a launch of a live-TV app, or launches whatever activity an
 * intent URI resolves to. startChannelByName maps the text to a channel code with queryData and
 * checks the app with isPackageExist. It then hands the intent to start, which stops audio
 * playback, starts the activity and clears the on-screen display. When the app is missing,
 * isPackageExist sends an install broadcast instead.
 */
package com.alibaba.ailabs.genisdk.adapter;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.ailabs.genisdk.bridge.DisplayBridge;
import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.StringUtil;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;

public class TvContentAdapter {
    private final String PACKAGE_NAME;
    private static final String CCTV1 = "中央一套";
    private static final String CCTV2 = "中央二套";
    private static final String CCTV3 = "中央三套";
    private static final String CCTV4 = "中央四套";
    private static final String CCTV5 = "中央五套";
    private static final String BTV1 = "北京 卫视";
    private static final String DONGFANG = "东方 卫视";
    private final String KEY;

    public TvContentAdapter() {
        PACKAGE_NAME = "com.qclive.tv";
        KEY = "packageName";
    }

    /**
     * Returns true once a launch was attempted, but start() logs and swallows launch errors, so
     * true does not prove the activity opened. isPackageExist runs only when a channel code was
     * found, so text that matches no channel never sends the install broadcast.
     */
    public boolean startChannelByName(String intentUri) {
        String channelId = queryData(intentUri);
        boolean bOpenPackage = false;
        if(StringUtil.isNotEmpty(channelId) && isPackageExist()) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            ComponentName cn = new ComponentName(PACKAGE_NAME, "com.qclive.tv.MainActivity");
            intent.setComponent(cn);
            // NEW_TASK lets startActivity work from a context that is not an activity, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("code", queryData(intentUri));
            start(intent);
            bOpenPackage = true;
        }
        return bOpenPackage;
    }

    /**
     * No component is set, so the system picks the target from the parsed URI; a URI with no
     * matching activity fails inside start and is only logged.
     */
    public void startChannel(String intentUri) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setData(Uri.parse(intentUri));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent);
    }

    /**
     * Audio is stopped before the launch and the screen is cleared after it; an exception ends the
     * sequence early, so a failed launch also skips the screen clean.
     */
    private void start(Intent intent) {
        try {
            // stop audio playing
            MediaOutputBridge.getInstance().stopAudioPlaying();
            // start activity
            SystemInfo.getContext().startActivity(intent);
            //clean screen
            DisplayBridge.getInstance().screenClean();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Start live TV exist error:" + e.getMessage());
        }
    }

    public boolean isPackageExist() {
        if(SystemInfo.idPackageExist(PACKAGE_NAME)) {
            LogUtils.i("Live TV already on TV!");
            return true;
        }
        Intent intent = new Intent("alibaba.ailabs.genisdk.android.install.missapp");
        intent.putExtra(KEY, PACKAGE_NAME);
        SystemInfo.getContext().sendBroadcast(intent);
        LogUtils.i("Live TV not found, send broadcast!");
        return false;
    }

    /**
     * Tests the constants in a fixed order and returns the first match, or null; text holding both
     * the CCTV1 and BTV1 names gives "cctv1". Matching is by substring, so surrounding words are
     * ignored, and a null name throws.
     */
    private String queryData(String name) {
        String channelId = null;
        if(name.contains(CCTV1)) {
            channelId = "cctv1";
        }else if(name.contains(CCTV2)) {
            channelId = "cctv2";
        }else if(name.contains(CCTV3)) {
            channelId = "cctv3";
        }else if(name.contains(CCTV4)) {
            channelId = "cctv4";
        }else if(name.contains(CCTV5)) {
            channelId = "cctv5";
        }else if(name.contains(BTV1)) {
            channelId = "btv1";
        }else if(name.contains(DONGFANG)) {
            channelId = "dongfang";
        }
        return channelId;
    }
}
