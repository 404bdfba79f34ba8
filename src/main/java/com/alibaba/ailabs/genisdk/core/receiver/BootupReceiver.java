package com.alibaba.ailabs.genisdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.ailabs.genisdk.utils.LogUtils;

/**
 * Receives the "start SDK" request that a wake-up sends while the service protocol is not signed.
 * The protocol page it would open is not part of this app, so it is only logged.
 */
public class BootupReceiver extends BroadcastReceiver {
    public static final String ACTION_START_SDK = "alibaba.ailabs.genisdk.android.action.START_SDK";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i("receive " + intent.getAction(), BootupReceiver.class);
    }
}
