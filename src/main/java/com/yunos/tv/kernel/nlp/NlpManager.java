/*
 * Fronts a pluggable BaseNlp delegate and moves its work onto a Handler, using the given Looper or
 * the main one when null. request queues the question as a message. handleMessage either answers
 * an empty question directly with an error-coded ProtocolData, or gives the delegate this
 * manager's listener and session id and then calls its request. cancel runs on the caller's
 * thread, dropping queued requests and detaching the delegate. With no delegate set, queued
 * messages are consumed and produce no result.
 */
package com.yunos.tv.kernel.nlp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolError;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.HttpUtils;

public class NlpManager extends BaseNlp implements Handler.Callback {
    private final static String TAG = "NlpManager";
    private static final int MSG_request = 1001;
    private static final int MSG_cancel = 1002;
    private BaseNlp mNlp;
    private Handler mHandler;

    public NlpManager(Context context, INlpListener listener, Looper looper) {
        super(context, listener);
        if (null == looper) {
            looper = Looper.getMainLooper();
        }
        mHandler = new Handler(looper, this);
    }

    public void setNlp(BaseNlp nlp) {
        mNlp = nlp;
    }

    public BaseNlp getNlp() {
        return mNlp;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Reads the delegate once and uses that one reference for the whole message.
        BaseNlp nlp = mNlp;
        int sessionId = msg.arg1;
        if (null != nlp) {
            switch (msg.what) {
                case MSG_request:
                    String  question = (String) msg.obj;
                    if(!AppLog.isOnline()){
                        AppLog.d(TAG,"request: sessionId=  "+sessionId+" question = "+question);
                    }
                    if (TextUtils.isEmpty(question)) {
                        ProtocolData protocolData = null;
                        // An empty question yields CODE_NO_QUESTION when the network is up;
                        // otherwise it yields CODE_NLP_ERROR carrying a ProtocolError with code 0.
                        if (HttpUtils.isNetworkAvailable(mContext)) {
                            protocolData = new ProtocolData(ProtocolData.DataCode.CODE_NO_QUESTION);
                        } else {
                            protocolData = new ProtocolData(ProtocolData.DataCode.CODE_NLP_ERROR);
                            ProtocolError protocolError = new ProtocolError();
                            protocolError.setCode(0);
                            protocolData.setData(protocolError);
                        }
                        getListener().onNLPResult(sessionId,protocolData);
                    } else {
                        // The delegate reports straight to this manager's listener, and its
                        // results are tagged with the session id set here.
                        nlp.setListener(getListener());
                        nlp.setSessionId(sessionId);
                        nlp.request(sessionId, question);
                    }
                    break;
                case MSG_cancel:
                    nlp.cancel(sessionId);
                    nlp.setListener(null);
                    nlp.setSessionId(-1);
                    break;
            }
        }
        return true;
    }

    private void sendMsg(int what,int arg1 , int arg2, Object obj) {
        Message msg = Message.obtain(mHandler,what,arg1,arg2,obj);
        msg.sendToTarget();
    }

    @Override
    public void request(int sessionId,String question) {
        // Clears every pending message, so if several questions arrive before the looper runs,
        // only the latest one is processed.
        mHandler.removeCallbacksAndMessages(null);
        sendMsg(MSG_request,sessionId,0,question);
    }

    @Override
    public void cancel(int sessionId) {
        // Only requests still in the queue are dropped here; a request already handed to the
        // delegate is stopped by the delegate's own cancel below.
        mHandler.removeMessages(MSG_request);
        try {
            BaseNlp nlp = getNlp();
            if (null != nlp) {
                // The listener is cleared and the session reset to -1 before the delegate cancels,
                // and any exception from the delegate is printed rather than thrown.
                nlp.setListener(null);
                nlp.setSessionId(-1);
                nlp.cancel(sessionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
