/*
 * Base class for NLP engines that keeps the application context, the result listener and the
 * current session id (0 until set) for subclasses; only the application context of the passed
 * context is retained.
 */
package com.yunos.tv.kernel.nlp;

import android.content.Context;

public abstract class BaseNlp implements INlp {
    protected Context mContext;
    protected INlpListener mListener;
    protected int mSessionId;

    public BaseNlp(Context context) {
        mContext = context.getApplicationContext();
    }

    public BaseNlp(Context context, INlpListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }
    @Override
    public void setListener(INlpListener mListener) {
        this.mListener = mListener;
    }

    public INlpListener getListener(){
        return mListener;
    }
    protected int getSessionId() {
        return mSessionId;
    }

    protected void setSessionId(int sessionId){
        mSessionId = sessionId;
    }
}
