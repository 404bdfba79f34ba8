/*
 * Repeats the login announcement on a Handler. start posts this runnable at once. Each run sends
 * through Scan when a network is available, using the port and module id held in Global, then
 * reposts itself after mTimeOut ms. stop clears pending posts and sets mIsExit, so a later run
 * neither sends nor reposts.
 */
package com.alibaba.ailabs.tg.udp;

import android.content.Context;
import android.os.Handler;

import com.alibaba.ailabs.tg.rmcs.Global;
import com.alibaba.ailabs.tg.share.all.utils.WifiUtil;

public class ScanTimer implements Runnable {

    private long mTimeOut;

    private Context mContext;
    private Handler mHandler;

    private boolean mIsExit = false;

    public ScanTimer(Context context, Handler handler, long timeout) {
        this.mTimeOut = timeout;
        mContext = context.getApplicationContext();
        mHandler = handler;
    }

    @Override
    public void run() {
        // mIsExit is set by stop() and cleared again by start().
        if (!mIsExit) {
            // 网络可用情况下，广播ＩＤＣ登录通知包
            if (WifiUtil.isNetworkAvailable(mContext)) {
                int port = Global.mPort;
                int module_id = Global.mModuleId;
                Scan.sendDataByUdp(mContext, port, module_id);
            }
            // Clearing pending posts before reposting keeps at most one scheduled run, even if
            // start was called meanwhile. The send blocks the handler's thread for about 1.5 s
            // each run.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, mTimeOut);
        }
    }

    public void start() {
        mIsExit = false;
        mHandler.removeCallbacks(this);
        mHandler.post(this);
    }

    public void stop() {
        mHandler.removeCallbacks(this);
        mIsExit = true;
    }
}
