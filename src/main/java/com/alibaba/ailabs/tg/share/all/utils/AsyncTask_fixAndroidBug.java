/*
 * Extends AsyncTask with its own cancel flag, so a task cancelled through new_cancel never reaches
 * its result handler. Subclasses implement new_onPostExecute, and onPostExecute checks the flag
 * and sends a cancelled task to onCancelled instead.
 */
package com.alibaba.ailabs.tg.share.all.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask_fixAndroidBug<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    //----------------------------------------------------------------------------------------------
    private String tag() { return LogEx.tag(this); }

    //----------------------------------------------------------------------------------------------
    public final boolean new_cancel(boolean mayInterruptIfRunning) {
        // Set before cancel so that an onPostExecute already on its way sees it.
        mCancelled.set(true);
        return cancel(mayInterruptIfRunning);
    }

    public final boolean new_isCancelled() {
        // Reflects only new_cancel, not a direct cancel call.
        return mCancelled.get();
    }

    @SuppressLint("NewApi")
    @Deprecated
    @Override
    protected void onPostExecute(Result result) {
        //Android AsyncTask BUG:
        //AsyncTask may deliver a cancelled task's onPostExecute,
        //fix it here.
        if (mCancelled.get()) {
            LogEx.e(tag(), "task has been cancelled yet");
            // onCancelled(Result) exists only from API 11, so older versions get the no-argument
            // form.
            if (android.os.Build.VERSION.SDK_INT > 10) {
                onCancelled(result);
            } else {
                onCancelled();
            }
            return;
        }
        new_onPostExecute(result);
    }

    //----------------------------------------------------------------------------------------------
    protected abstract void new_onPostExecute(Result result);

    //----------------------------------------------------------------------------------------------
    private final AtomicBoolean mCancelled = new AtomicBoolean();

}
