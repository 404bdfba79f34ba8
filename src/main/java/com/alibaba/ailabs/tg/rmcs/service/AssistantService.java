/*
 * Long-running foreground Android service that hosts the IDC server: on create it starts the
 * listener through AssistantManager, schedules a UDP announcement on the manager's background
 * thread, and listens for connectivity changes to repeat that announcement. Binding with
 * ACTION_ALITV_CONN hands out one IIdcService binder per service instance; any other action gets
 * null. Destruction tears down the manager, stops the background thread and unregisters the
 * receiver. isStartBindPort and isNotifyConnectX1 return true here and can be overridden to skip
 * either step.
 */
package com.alibaba.ailabs.tg.rmcs.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.ailabs.tg.rmcs.Global;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcService;
import com.alibaba.ailabs.tg.share.SharelibCtx;
import com.alibaba.ailabs.tg.share.all.utils.WifiUtil;
import com.alibaba.ailabs.tg.udp.Scan;

public class AssistantService extends Service implements Runnable{
    private static final String TAG = "AssistantService";
    @Override
    public void onCreate() {
        super.onCreate();
        SharelibCtx.setCtx(getApplicationContext());
        try {
            // Failures from startForeground with a bare Notification are caught and printed so
            // creation continues.
            startForeground(1, new Notification());
        }
        catch (Throwable throwable){
            throwable.printStackTrace();
        }

        if( isStartBindPort()) {
            AssistantManager.getInstance(this).startSrv();
        }
        if( isNotifyConnectX1()) {
            notifyX1ToConnect();
        }

        registerBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AssistantManager am = AssistantManager.getInstance();
        if(null != am) {
            am.destroy();
        }
        // Called directly as well as through the manager's MSG_destroy, so the background thread
        // stops now and also when no manager exists.
        AssistantManager.quitHandler();

        unregisterBroadcast();
    }

    @Override
    public IBinder onBind(Intent intent) {
        final String action  = (null != intent)? intent.getAction() : null;
        if( TextUtils.equals(action, ACTION_ALITV_CONN)){
            return getIIdcService();
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: the system may recreate the service after it is killed, calling this again with
        // a null intent.
        return START_STICKY;
    }

    private IIdcService.Stub mIIdcService;
    protected IIdcService.Stub getIIdcService(){
        // Created once per service instance under a class-wide lock.
        if( null == mIIdcService){
            synchronized (AssistantService.class){
                if( null == mIIdcService){
                    mIIdcService = new IdcServiceStub(getApplicationContext());
                }
            }
        }
        return mIIdcService;
    }


    protected boolean isStartBindPort()
    {
        return true;
    }

    protected boolean isNotifyConnectX1(){
        return true;
    }

    protected static final String ACTION_ALITV_CONN = "com.alibaba.ailabs.tg.ACTION_BIND";

    @Override
    public void run() {
        // Runs on the background handler; nothing is sent while the network is unavailable.
        if( WifiUtil.isNetworkAvailable(this)){
            Scan.sendDataByUdp(this, Global.mPort, Global.mModuleId);
        }
    }

    private void notifyX1ToConnect(){
        long et = SystemClock.elapsedRealtime();

        final Handler h = AssistantManager.getBackgroundHandler();
        // Any pending run is removed first, so several connectivity broadcasts within the delay
        // lead to a single send after the last one.
        h.removeCallbacks(this);
        // Example: 10000 ms since boot gives a 5000 ms delay; 60000 ms gives 200 ms.
        if( et > 15000L){
            h.postDelayed(this, 200);
        }
        else {
            h.postDelayed(this, 5000);
        }
    }

    //监听network的状态
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards to the overridable onReceive below so subclasses can change the handling.
            AssistantService.this.onReceive(context, intent);
        }
    };

    protected void registerBroadcast(){
        final IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        try{
            registerReceiver(mBroadcastReceiver, wifiFilter);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void unregisterBroadcast(){
        try{
            unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            notifyX1ToConnect();
        }
    }
}
