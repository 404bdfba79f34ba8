/*
 * Process-wide manager that turns server, client and user-id commands into messages for a
 * main-thread Handler, so the Acceptor, IdcClientsMgr, IdcBu and Global.mUserId are changed only
 * on that thread, one command at a time. Each public command first drops pending messages of its
 * own kind, so a burst of the same command leaves one queued. It also owns a lazily started static
 * background HandlerThread, used by AssistantService for posted work and by a ScanTimer built
 * here. The instance is created on the first getInstance(Context) and cleared by destroy, which
 * also tears down the server, client, IdcBu and background thread.
 */
package com.alibaba.ailabs.tg.rmcs.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.ailabs.tg.rmcs.Global;
import com.alibaba.ailabs.tg.rmcs.srv.Acceptor;
import com.alibaba.ailabs.tg.rmcs.srv.IdcBu;
import com.alibaba.ailabs.tg.rmcs.srv.IdcClientsMgr;
import com.alibaba.ailabs.tg.udp.ScanTimer;

public class AssistantManager {
    public static final String TAG = "AssistantManager";
    private static AssistantManager gAssistantManager;
    private Context mContext;

    private static final int MSG_close = 1;
    private static final int MSG_closeSrv = 2;
    private static final int MSG_startSrv = 3;
    private static final int MSG_setUserId = 4;
    private static final int MSG_destroy = 5;
    /**
     * Bound to the main looper, so every case below runs on the UI thread in the order the
     * messages were sent.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                // Falls through into MSG_close, so stopping the server also closes the current
                // client.
                case MSG_closeSrv:
                    Acceptor.freeInstIf();
                    //Note: no break;
                case MSG_close:
                    closeClient();
                    break;

                case MSG_startSrv:
                    // The existing client is closed before the Acceptor instance is obtained with
                    // the application context.
                    closeClient();
                    Acceptor.getInst(mContext);
                    break;

                case MSG_setUserId:{
                    final String oldModuleId = Global.mUserId;
                    final String moduleId = (String)msg.obj;
                    // Written on the main thread, but getUserId reads this field directly, so it
                    // can still return the previous id until this message has run.
                    Global.mUserId = moduleId;
                    Log.e(TAG, "process setUserId: " + moduleId);
                }
                break;

                case MSG_destroy:
                    // Tears down in order: listener, client, IdcBu, then the static background
                    // thread.
                    Acceptor.freeInstIf();
                    closeClient();
                    IdcBu.freeIf();
                    quitHandler();
                    break;
            }
        }
    };

    /**
     * With removeAll set, pending messages with the same id are removed first: if startSrv is
     * called three times before the handler runs, only one MSG_startSrv executes. Every caller in
     * this class passes true.
     */
    private void sendMsg(int msgId, int arg1, int arg2, Object obj, boolean removeAll){
        if( removeAll) {
            mHandler.removeMessages(msgId);
        }
        final Message msg = mHandler.obtainMessage(msgId, arg1, arg2, obj);
        mHandler.sendMessage(msg);
    }

    /**
     * Double-checked creation; only the first caller's context is used, reduced to its application
     * context.
     */
    public static AssistantManager getInstance(Context context){
        if( null == gAssistantManager){
            synchronized (AssistantManager.class){
                if( null == gAssistantManager){
                    gAssistantManager = new AssistantManager(context);
                }
            }
        }
        return gAssistantManager;
    }

    /**
     * Returns null before the first getInstance(Context) and after destroy; it never creates an
     * instance.
     */
    public static AssistantManager getInstance(){
        synchronized (AssistantManager.class){
            return gAssistantManager;
        }
    }

    private AssistantManager(Context context){
        mContext = context.getApplicationContext();
        // IdcBu is created once per manager instance and freed by MSG_destroy.
        IdcBu.create(mContext);
    }

    private void closeClient(){
        final IdcClientsMgr mgr = IdcClientsMgr.getInst();
        // Does nothing when IdcClientsMgr has no instance.
        if( null != mgr){
            mgr.closeObj();
        }
    }

    public void close(){
        //Note: 断开连接
        sendMsg(MSG_close, 0, 0, null, true);
    }
    public void closeSrv(){
        //Note: 关闭server监听
        sendMsg(MSG_closeSrv, 0, 0, null, true);
    }

    public void startSrv(){
        //Note：启动sever监听
        sendMsg(MSG_startSrv, 0, 0, null, true);
    }

    //设置userId
    public void setUserId(String userId){
        Log.e(TAG, "receive command setUserId: " + userId);
        sendMsg(MSG_setUserId, 0, 0, userId, true);
    }

    public String getUserId(){
        return Global.mUserId;
    }

    public void destroy(){
        // The singleton is cleared before the destroy message is queued, so a getInstance(Context)
        // call after this builds a fresh manager while the old one's teardown may still be
        // pending.
        synchronized (AssistantManager.class){
            gAssistantManager = null;
        }

        sendMsg(MSG_destroy, 0, 0, null, true);
    }

    public IIdcModuleStub createModule(Context context){
        // The context argument is not used; the stub is built from this manager's application
        // context.
        return new IIdcModuleStub(mContext);
    }

    public IIdcModuleClient createModule(){
        return new IIdcModuleClient();
    }


    private static HandlerThread mThreadQueue;
    private static Handler mBackgroundHandler;

    public static HandlerThread getHandlerThread(){
        if(null == mThreadQueue){
            synchronized (AssistantManager.class){
                if(null == mThreadQueue){
                    mThreadQueue = new HandlerThread(AssistantManager.class.toString());
                    mThreadQueue.start();
                    // getLooper() blocks until the new thread has prepared its looper; the result
                    // is dropped, so the call only makes sure the looper exists before the thread
                    // is returned.
                    mThreadQueue.getLooper();
                }
            }
        }
        return mThreadQueue;
    }

    public static Handler getBackgroundHandler(){
        if( null == mBackgroundHandler){
            // Fetched outside the lock because getHandlerThread does its own locking; the Handler
            // then posts onto that thread's looper.
            final HandlerThread ht = getHandlerThread();
            synchronized (AssistantManager.class){
                if( null == mBackgroundHandler){
                    mBackgroundHandler = new Handler(ht.getLooper());
                }
            }
        }
        return mBackgroundHandler;
    }

    public static void quitHandler(){
        synchronized (AssistantManager.class){
            // Drops all pending work, quits the looper and clears both fields, so the next
            // getBackgroundHandler call starts a new thread.
            if( null != mBackgroundHandler) {
                mBackgroundHandler.removeCallbacksAndMessages(null);
                mBackgroundHandler.getLooper().quit();
                mBackgroundHandler = null;
            }
            mThreadQueue = null;
        }
    }

    private ScanTimer mScanTimer;
    /**
     * 30 * 1000 = 30000, handed to each new ScanTimer as its timeout.
     */
    public static final long SCAN_TIMEOUT = 30 * 1000;
    //开始扫描
    public void startScan(){
        // Lazily creates one ScanTimer on the background handler; start runs outside the lock on
        // the local copy.
        ScanTimer st = mScanTimer;
        if( null == st) {
            synchronized (this) {
                if (null == mScanTimer) {
                    mScanTimer = new ScanTimer(mContext, getBackgroundHandler(), SCAN_TIMEOUT);
                }
                st = mScanTimer;
            }
        }
        st.start();
    }

    public void stopScan(){
        synchronized (this){
            final ScanTimer st = mScanTimer;
            // The timer is stopped and discarded, so the next startScan builds a new one.
            if(mScanTimer != null){
                mScanTimer.stop();
                mScanTimer = null;
            }
        }
    }
}
