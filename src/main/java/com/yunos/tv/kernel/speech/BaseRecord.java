/*
 * Gives IRecord implementations shared state: an application context, the current session id and
 * one listener. start only records the session id and reports success, while stop, cancel and
 * destroy all fall back to reset, which drops the listener and marks the session unknown.
 */
package com.yunos.tv.kernel.speech;

import android.content.Context;

public abstract class BaseRecord implements IRecord {
    protected Context mContext;
    protected int mSessionId;
    protected IRecordListener mListener;

    public BaseRecord(Context context) {
        super();
        // Storing the application context means the recorder does not keep the passed-in context,
        // such as an activity, reachable.
        mContext = context.getApplicationContext();
    }

    public BaseRecord(Context context, IRecordListener listener) {
        super();
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    protected IRecordListener getListener() {
        return mListener;
    }

    protected int getSessionId() {
        return mSessionId;
    }

    @Override
    public void setSessionId(int sessionId) {
        mSessionId = sessionId;
    }


    @Override
    public void setListener(IRecordListener listener) {
        mListener = listener;
    }

    @Override
    public boolean start(int sessionId, String language) {
        mSessionId = sessionId;
        return true;
    }

    @Override
    public void stop(int sessionId) {
        reset();
    }

    @Override
    public void cancel(int sessionId) {
        reset();
    }

    @Override
    public void destroy() {
        reset();
    }

    public void reset() {
        mListener = null;
        mSessionId = CODE_RECORD_UNKNOWN;
    }
}
