/*
 * Shows the QR sign-in screen and ties its lifetime to a stop broadcast. onCreate registers the
 * local receiver for ACTION.stop_activity, then initializes the QR view and asks it to draw the
 * code, with this activity as its LoginCallback. A successful sign-in leaves the screen open until
 * the broadcast arrives. A failed one closes it at once. onDestroy undoes each setup step of
 * onCreate: it unregisters the receiver and quits the view.
 */
package com.alibaba.ailabs.genisdk.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.ailabs.genisdk.R;
import com.alibaba.ailabs.genisdk.utils.LogUtils;

import java.io.IOException;

/**
 * The QR sign-in screen that guestNoAccess opens through its link. The token of a finished
 * sign-in goes to AccountManager; memberDeviceActiveResp then broadcasts ACTION.stop_activity,
 * which closes the screen.
 */
public class QrLoginActivity extends Activity implements QrCodeView.LoginCallback {
    private QrCodeView mQrCodeView;

    private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrlogin_layout);
        // The receiver is registered before the code is shown, so it is already in place by the
        // time any sign-in can finish.
        LocalBroadcastManager.getInstance(this).registerReceiver(mStopReceiver,
                new IntentFilter("ACTION.stop_activity"));
        mQrCodeView = (QrCodeView) findViewById(R.id.qrcode_login_view);
        mQrCodeView.init();
        // If the code cannot be shown, the error is only logged and the activity stays open.
        try {
            mQrCodeView.showLoginQrCode(this);
        } catch (IOException e) {
            LogUtils.e("showLoginQrCode failed, e=" + e, QrLoginActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStopReceiver);
        mQrCodeView.quit();
        super.onDestroy();
    }

    @Override
    public void onLoginSuccess(String token) {
        // The screen is not closed here; it waits for the stop broadcast.
        AccountManager.getInstance().doMemberDeviceActive(token);
    }

    @Override
    public void onLoginFailure(int errcode, String err_reason) {
        LogUtils.e("login failed, " + errcode + " " + err_reason, QrLoginActivity.class);
        // A failed sign-in closes the screen without contacting the gateway.
        finish();
    }
}
