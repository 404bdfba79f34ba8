/*
 * Process-wide singleton, built from the application context, that owns one lazily started
 * background HandlerThread and a table of function-key registrations keyed by key code. oprFnKey
 * adds or removes an entry depending on whether the FnKeyInfo says it is interested, and
 * startFnKey later looks that entry up to launch the registered component with the key code and
 * action as extras. Other components post work through getBackgroundHandler, which creates the
 * thread on first use.
 */
package com.yunos.tv.alitvasr;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.yunos.tv.alitvasr.sdk.FnKeyInfo;

import java.util.HashMap;
import java.util.Map;

public class CoreAppManager {

    private static final String TAG = "CoreAppManager";
    /**
     * Volatile so the double-checked lock in getCoreAppManager publishes a fully constructed
     * instance to other threads.
     */
    private static volatile CoreAppManager gCoreAppManager = null;
    private Context mContext = null;
    private volatile HandlerThread mThreadQueue = null;
    private Handler mBackgroundHandler = null;
    
    /**
     * Maps a key code to its registered FnKeyInfo; every access in this class locks on the map
     * itself.
     */
    public Map<Integer, FnKeyInfo> mFnKeyInfos = new HashMap<Integer, FnKeyInfo>();

    private CoreAppManager(Context c) {
        // Keeps the application context so the singleton does not hold the first caller's Activity
        // or Service alive.
        mContext = c.getApplicationContext();
    }
 	    
    /**
     * Only the first call's context is used; contexts passed on later calls are ignored once the
     * instance exists.
     */
    public static CoreAppManager getCoreAppManager(Context c) {
		if (gCoreAppManager == null) {
            synchronized(CoreAppManager.class) {
                if (gCoreAppManager == null) {
                    gCoreAppManager = new CoreAppManager(c);
                }
            }
        }
        
		return gCoreAppManager;
    }
    	    
    public HandlerThread getHandlerThread() {
        if (mThreadQueue == null) {
            synchronized(this) {
                if (mThreadQueue == null) {
                    // The thread is named after the class and is created and started only once,
                    // under the lock.
                    HandlerThread t = new HandlerThread(getClass().toString());
                    t.start();
                    // blocks until the thread's looper is ready
                    t.getLooper();
                    // Published only after the looper is ready, so readers that skip the lock
                    // always get a thread with a usable looper.
                    mThreadQueue = t;
                }
            }
        }
        return mThreadQueue;
    }
    
    public Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread t = getHandlerThread();
            synchronized(this) {
                if (mBackgroundHandler == null) {
                    // Posted work runs serially, in post order, on the single background thread's
                    // looper.
                    mBackgroundHandler = new Handler(t.getLooper());
                }
            }
        }
        return mBackgroundHandler;
    }
    
    /**
     * Null or invalid infos are ignored; an interested info replaces any earlier one for the same
     * key code, and an uninterested one removes it.
     */
    public void oprFnKey(FnKeyInfo info) {
        if (info != null && info.isValid()) {
            synchronized(mFnKeyInfos) {
                if (info.isInterested()) {
                    mFnKeyInfos.put(info.getKeyCode(), info);
                } else {
                    mFnKeyInfos.remove(info.getKeyCode());
                }
            }
        }
    }
    
    public FnKeyInfo getFnKeyInfo(int keyCode) {
        synchronized(mFnKeyInfos) {
            return mFnKeyInfos.get(keyCode);
        }
    }
    
    /**
     * Returns true only when an intent was sent without throwing; a key code of zero or below, or
     * one with no registration, returns false without launching anything.
     */
    public boolean startFnKey(int keyCode, int keyAction) {
        boolean ret = false;
        if (keyCode > 0) {
            FnKeyInfo info = getFnKeyInfo(keyCode);
            if (info != null) {
                try {
                    Intent intent = new Intent();
                    
                    String pkg = info.getPackageName();
                    String cls = info.getClassName();
                    String type = info.getActionType();
                    
                    //如果包名和类名都存在，就使用包名和类名去启动
                    if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(cls)) {
                        intent.setClassName(pkg, cls);                        
                        LogEx.d(TAG, "startInterestedApp keyCode[" + keyCode + "] is handled by " + pkg + ":" + cls);
                    } else {
                        // Falls back to an implicit intent on the registered action when either
                        // the package or the class is empty.
                        intent.setAction(info.getAppAction());                        
                        LogEx.d(TAG, "startInterestedApp keyCode[" + keyCode + "] is handled by " + info.getAppAction());
                    }
                    
                    intent.putExtra("keyCode", keyCode);
                    intent.putExtra("keyAction", keyAction);
                    //先判断启动类型，为空默认为activity类型启动
                    if(!TextUtils.isEmpty(type) && "service".equalsIgnoreCase(type)) {
                        mContext.startService(intent);
                    } else {
                        // Needed because mContext is the application context, not an Activity, so
                        // the activity must start in a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                    
                    ret = true;
                } catch(Throwable t) {
                    LogEx.e(TAG, "startInterestedApp ERROR: " + t.getMessage());
                }
            }
        }
        
        return ret;
    }
}
