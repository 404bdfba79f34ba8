/*
 * Holds or releases audio focus depending on whether the UI manager's main dialog is showing, and
 * rechecks through a delayed runnable posted on the shared MsgHandler handler. check() schedules a
 * re-evaluation after 500 ms. While the dialog shows, focus is taken and another check is queued
 * 300 seconds later. Once the dialog is gone, focus is released and no further check is queued.
 */
package com.yunos.tv.cachemanager.manager;

import android.content.Context;
import android.os.Handler;

import com.yunos.tv.cachemanager.utils.ControlMusicUtils;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.ctrl.Controller;
import com.yunos.tv.kernel.ui.IUIManager;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.MsgHandler;

public class VolumeManager implements BaseManagerListener {

    private static final String TAG = "VolumeManager";

    private Context mContext;

    private static final int CHECKOUT_TIMEOUT = 500;
    private static final long CHECK_EXCEPTION_TIMEOUT = 300 * 1000;
    private Runnable mRetryCheck = new Runnable(){

        @Override
        public void run() {
            setEnable(isEnable());
        }
    };
    
    /**
     * Cancels any pending check first, so at most one mRetryCheck is queued; exceptions from the
     * audio calls are printed and do not stop the log line.
     */
    public void setEnable(boolean enable) {
        Handler handler = MsgHandler.getInstance().getHandler();
        handler.removeCallbacks(mRetryCheck);
        try {
            if (enable) {
                ControlMusicUtils.getInstance().releasAudioFocus();
            } else {
                ControlMusicUtils.getInstance().getAudioFocus(mContext);
                check(CHECK_EXCEPTION_TIMEOUT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }       
        AppLog.d(TAG, "setEnable: enable = " + enable);
    }
    
    public void check() {
        check(CHECKOUT_TIMEOUT);
    }

    private void check(long value) {
        Handler handler = MsgHandler.getInstance().getHandler();
        handler.removeCallbacks(mRetryCheck);
        handler.postDelayed(mRetryCheck, value);
        AppLog.d(TAG, "check ");
    }

    private boolean isEnable() {
        Controller controller = CoreManager.getIController();
        if (controller != null) {
            IUIManager uiManager = controller.getUiManager();
            if (uiManager.isMainDialogShowing()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onStart(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

}
