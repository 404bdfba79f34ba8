/*
 * Both helpers act through the context stored in SystemInfo, so SystemInfo.setContext must run
 * before either one is called.
 */
package com.alibaba.ailabs.genisdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ActivityUtils {

    public static void startActivity(String uri) {
        // NEW_TASK is required to start an activity from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A URI that no installed activity can handle is logged rather than thrown.
        try {
            SystemInfo.getContext().startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("startActivity failed: " + uri + ", e=" + e, ActivityUtils.class);
        }
    }

    /**
     * Callers run on worker threads, so the toast is shown from the main looper.
     */
    public static void showToast(final int resId, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SystemInfo.getContext(), resId, duration).show();
            }
        });
    }
}
