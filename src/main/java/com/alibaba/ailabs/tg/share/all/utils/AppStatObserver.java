/*
 * Tracks whether the app is in the foreground from activity lifecycle callbacks and tells
 * registered listeners when that changes. Resume and pause only set mHaveTopActivity and re-post
 * one delayed check on mHandler. That check runs after 100 ms or 3 s, compares the flag with the
 * last reported state in mIsForeground, and notifies listeners only on a change. Foreground calls
 * go out in registration order and background calls in reverse order. The singleton lives between
 * createInst and freeInstIf, and closing expects every listener to have unregistered.
 */
package com.alibaba.ailabs.tg.share.all.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.ailabs.tg.share.SharelibCtx;

import java.util.LinkedList;

public class AppStatObserver {
    //----------------------------------------------------------------------------------------------
    private String tag() { return LogEx.tag(this); }

    //----------------------------------------------------------------------------------------------
    private static AppStatObserver mInst;
    public static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new AppStatObserver();
    }
    public static void freeInstIf() {
        if (mInst != null) {
            AppStatObserver bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }
    public static AppStatObserver getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }
    public static boolean haveInst() {
        return (mInst != null) ? true : false;
    }

    private AppStatObserver() {
        LogEx.i(tag(), "hit");

        // The shared context must be the Application itself for this cast and the lifecycle
        // registration to work.
        Application a = (Application) SharelibCtx.ctx();
        a.registerActivityLifecycleCallbacks(mActivityLifeCb);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        // Cancels a pending check first so it cannot run and notify after the callbacks are
        // unregistered.
        mHandler.removeCallbacks(mDelayCheckRunnable);

        Application a = (Application) SharelibCtx.ctx();
        a.unregisterActivityLifecycleCallbacks(mActivityLifeCb);
        AssertEx.checkEmptyArr(mListeners.toArray(), this.getClass().getName());
    }

    //----------------------------------------------------------------------------------------------
    public interface IAppStatListener {
        public void onAppForeground();
        public void onAppBackground();
    }

    public void registerListener(IAppStatListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated register", ! mListeners.contains(listener));
        // After adding, the listener is told the current state, except before the first delayed
        // check has run; mIsForeground is still null then, and no call is made.
        mListeners.add(listener);

        //Now notify it immediately.
        if (mIsForeground != null) {
            if (mIsForeground) {
                listener.onAppForeground();
            } else {
                listener.onAppBackground();
            }
        }
    }

    public void unregisterListenerIf(IAppStatListener listener) {
        AssertEx.logic(listener != null);
        mListeners.remove(listener);
    }

    //----------------------------------------------------------------------------------------------
    private LinkedList<IAppStatListener> mListeners = new LinkedList<>();

    //----------------------------------------------------------------------------------------------
    private Boolean mIsForeground;
    private Application.ActivityLifecycleCallbacks mActivityLifeCb = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mHaveTopActivity = true;

            removeMsgIf();
            // Each post first removes any pending check, so only the latest resume or pause
            // decides when the check runs.
            mHandler.postDelayed(mDelayCheckRunnable, DELAY_CHECK_FG_DURATION);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mHaveTopActivity = false;

            //Since activity life-cycle is hard to observe when screen locked, and the checking
            //sequence is commonly OnPause->OnResume.
            //BUT now app may be in background(for example, screen locked).
            //So here pending a timer checking.
            removeMsgIf();
            // When the user switches activities, A pauses (3 s check) and then B resumes,
            // replacing it with a 100 ms check. That check sees a top activity and, with the state
            // unchanged, notifies nobody. Only a pause with no resume within 3 s reports
            // background.
            mHandler.postDelayed(mDelayCheckRunnable, DELAY_CHECK_BG_DURATION);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    /**
     * Set on resume and cleared on pause; read only by the delayed check.
     */
    private boolean mHaveTopActivity;

    /**
     * The no-argument Handler binds to the Looper of the thread creating the instance. So
     * createInst needs a thread with a Looper, and the check runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mDelayCheckRunnable = new Runnable() {
        @Override
        public void run() {
            boolean bIsForeground = mHaveTopActivity;
            boolean bNeedNotfy;
            // mIsForeground stays null until the first check, so the first check always notifies,
            // whatever the state.
            if (mIsForeground == null) {
                bNeedNotfy = true;
            } else {
                bNeedNotfy = (mIsForeground != bIsForeground) ? true : false;
            }
            mIsForeground = bIsForeground;

            if (bNeedNotfy) {
                LogEx.i(tag(), "is foreground: " + mIsForeground);
                IAppStatListener item;
                if (mIsForeground) {
                    for (Object iter : mListeners.toArray()) {
                        item = (IAppStatListener) iter;
                        item.onAppForeground();
                    }
                } else {
                    Object[] arr = mListeners.toArray();
                    // Background calls run newest listener first, mirroring the foreground order;
                    // iterating a snapshot lets listeners unregister during the call.
                    for (int i = arr.length - 1; i >= 0; --i) {
                        item = (IAppStatListener) arr[i];
                        item.onAppBackground();
                    }
                }
            }
        }
    };

    private void removeMsgIf() {
        mHandler.removeCallbacks(mDelayCheckRunnable);
    }

    //----------------------------------------------------------------------------------------------
    private static final int DELAY_CHECK_FG_DURATION = 100;//100 ms
    /**
     * The foreground check is short so a resume is reported quickly. The background check waits
     * long enough for a following resume to cancel it.
     */
    private static final int DELAY_CHECK_BG_DURATION = 3000;//3 s, no ui found.
}
