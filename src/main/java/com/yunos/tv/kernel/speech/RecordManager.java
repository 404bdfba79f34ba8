/*
 * Runs a swappable recognizer behind the IRecord interface, choosing its class by language through
 * the controller and creating it by reflection. Public calls only post messages, and handleMessage
 * does the work one message at a time on the given looper, or on the main looper when none is
 * given. The session id kept in BaseRecord gates stop, cancel and the relayed callbacks, so work
 * for a stale session is dropped. mCurSpeech and mIRecordClassName are read and swapped under this
 * object's monitor.
 */
package com.yunos.tv.kernel.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.yunos.tv.kernel.ctrl.IController;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.HttpUtils;

import java.lang.reflect.Constructor;

public class RecordManager extends BaseRecord implements IRecordListener, Handler.Callback {
    private final static String TAG="RecordManager";

    private final static int MSG_start = 1001;
    private final static int MSG_stop = 1002;
    private final static int MSG_cancel = 1003;
    private final static int MSG_destroy = 1004;
    private final static int MSG_SWITCH = 1005;

    private IController mController;
    private Handler mHandler;
    private IRecord mCurSpeech;
    /**
     * Class name mCurSpeech was built from, compared with the controller's answer to decide
     * whether the instance can be reused.
     */
    private String mIRecordClassName;


    public RecordManager(IController controller, Context context, IRecordListener listener, Looper looper) {
        super(context, listener);
        mController = controller;
        looper = (null == looper) ? Looper.getMainLooper() : looper;
        mHandler = new Handler(looper, this);
    }

    private IRecord getSpeech() {
        synchronized (this) {
            return mCurSpeech;
        }
    }

    private void setSpeech(IRecord speech) {
        synchronized (this) {
            mCurSpeech = speech;
        }
    }

    /**
     * The controller names an IRecord class for the language. If it differs from the last one
     * loaded, the current instance is set aside and a new one is built through its public
     * (Context) constructor; an empty name keeps the current instance. If construction fails,
     * mCurSpeech stays null and the old name is kept, so the next call retries. The set-aside
     * instance is destroyed after the lock is released, and its exceptions are only printed.
     */
    private IRecord getSpeech(String language) {
        if (!TextUtils.isEmpty(language) && "mandarin".equalsIgnoreCase(language)) {
        }

        IRecord speech = null;
        IRecord oldSpeech = null;
        synchronized (this) {
            String className = mController.getSpeechClassName(language);
            if (!TextUtils.isEmpty(className)) {
                if (!TextUtils.equals(mIRecordClassName, className)) {
                    oldSpeech = mCurSpeech;
                    mCurSpeech = null;
                }

                if (null == mCurSpeech) {
                    try {
                        Class<?> c = Class.forName(className);
                        Constructor<?> con = c.getConstructor(Context.class);
                        mCurSpeech = (IRecord) con.newInstance(mContext);
                        mIRecordClassName = className;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            speech = mCurSpeech;
        }

        if (null != oldSpeech) {
            try {
                oldSpeech.destroy();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return speech;
    }

    /**
     * The old session id is forgotten at once, so late events of that session fail the session
     * checks. Every queued message is cleared, including a pending stop, cancel, destroy or
     * switch. The current recognizer is then cancelled and detached before the start is posted at
     * the head of the queue. Always returns true; the real outcome is known only in handleMessage.
     */
    @Override
    public boolean start(int sessionId, String language) {
        final int oldSessionId = getSessionId();
        setSessionId(CODE_RECORD_UNKNOWN);

        mHandler.removeCallbacksAndMessages(null);
        try {
            IRecord speechRecognizer = getSpeech();
            if (null != speechRecognizer) {
                speechRecognizer.cancel(oldSessionId);
                speechRecognizer.setListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMsg(MSG_start, sessionId, 0, language, true, 0, true);
        return true;
    }

    /**
     * Stop is delayed by 100 ms, and a newer stop replaces any still queued, so repeated stop
     * calls collapse into one.
     */
    @Override
    public void stop(int sessionId) {
        sendMsg(MSG_stop, sessionId, 0, null, false, 100, false);
    }

    /**
     * Cancel goes to the tail with no delay and no deduplication; it acts only if sessionId is
     * still current when it runs.
     */
    @Override
    public void cancel(int sessionId) {
        sendMsg(MSG_cancel, sessionId,0, null);
    }

    /**
     * Unlike BaseRecord.destroy this does not call reset; it only queues the teardown, so the
     * listener and session id are kept.
     */
    @Override
    public void destroy() {
        sendMsg(MSG_destroy, 0,0, null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int sessionId = msg.arg1;
        IRecord tmpSpeech = getSpeech();
        try {
            switch (msg.what) {
                case MSG_start: {
                    String language = (String)msg.obj;
                    tmpSpeech= getSpeech(language);
                    // The session id is set before the attempt so that the failure path below
                    // passes the session check in onStream.
                    setSessionId(sessionId);
                    // Success needs a recognizer, an available network and a true result from its
                    // start. The listener attached afterwards is the outer one, so the
                    // recognizer's events go straight to it, not through this class's callbacks.
                    if (null != tmpSpeech && HttpUtils.isNetworkAvailable(mContext) && tmpSpeech.start(sessionId, language)) {
                        tmpSpeech.setSessionId(sessionId);
                        tmpSpeech.setListener(getListener());
                        AppLog.d(TAG, "start to record success!, " + "sid = " + sessionId + " , language = " + language);
                    } else {
                        // On failure the caller still receives one final stream event with null
                        // text and isFinished true, and the recognizer is detached and given the
                        // unknown session.
                        onStream(sessionId, null, true);
                        if (null != tmpSpeech) {
                            tmpSpeech.setListener(null);
                            tmpSpeech.setSessionId(CODE_RECORD_UNKNOWN);
                        }
                        AppLog.d(TAG, "start to record error!, " + "sid = " + sessionId);
                    }
                    setSpeech(tmpSpeech);
                } break;
                case MSG_stop: {
                    // A stop carrying any other session id, such as one from before a newer start,
                    // is ignored.
                    if (sessionId == getSessionId()) {
                        if (null != tmpSpeech) {
                            tmpSpeech.stop(sessionId);
                        }
                    }
                } break;
                case MSG_cancel: {
                    if (sessionId == getSessionId()) {
                        if (null != tmpSpeech) {
                            tmpSpeech.cancel(sessionId);
                            // Marking the session unknown afterwards makes a later stop or cancel
                            // with the same id a no-op.
                            setSessionId(CODE_RECORD_UNKNOWN);
                        }
                    }
                }break;
                case MSG_destroy: {
                    setSpeech(null);
                    if (null != tmpSpeech) {
                        tmpSpeech.destroy();
                    }
                } break;
                // Switch only resolves the recognizer for the new language, destroying the old one
                // if the class changes; it starts nothing.
                case MSG_SWITCH: {
                    String language = (String)msg.obj;
                    getSpeech(language);
                } break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    private void sendMsg(int what, int arg1, int arg2, Object obj) {
        sendMsg(what, arg1, arg2, obj, false, 0, false);
    }

    /**
     * removePrevious first drops queued messages with the same code. A positive delay posts to the
     * tail after that delay and ignores queueHead; otherwise queueHead posts ahead of anything
     * already queued.
     */
    private void sendMsg(int what, int arg1, int arg2, Object obj, boolean removePrevious, long delayTime, boolean queueHead) {
        if (removePrevious) {
            mHandler.removeMessages(what);
        }
        Message msg = Message.obtain(mHandler, what, arg1, arg2, obj);
        if (delayTime <= 0) { // send immediately
                if (queueHead) {
                    mHandler.sendMessageAtFrontOfQueue(msg);
                } else {
                    msg.sendToTarget();
                }
        } else {
            mHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    /**
     * These callbacks pass an event on only when a listener is set and its session id is the
     * current one; once session 7 has started, onVolume(6, 40) is dropped.
     */
    @Override
    public void onRecordStart(int sessionId) {
        IRecordListener listener = getListener();
        if (null != listener && sessionId == getSessionId()) {
            listener.onRecordStart(sessionId);
        }
    }

    @Override
    public void onStream(int sessionId, String text, boolean isLast) {
        IRecordListener listener = getListener();
        if (null != listener && sessionId == getSessionId()) {
            listener.onStream(sessionId, text, isLast);
        }
    }

    @Override
    public void onVolume(int sessionId, int volume) {
        IRecordListener listener = getListener();
        if (null != listener && sessionId == getSessionId()) {
            listener.onVolume(sessionId, volume);
        }
    }

    @Override
    public void onRecordEnd(int sessionId) {
        IRecordListener listener = getListener();
        if (null != listener && sessionId == getSessionId()) {
            listener.onRecordEnd(sessionId);
        }
    }

    @Override
    public void onRecordError(int sessionId, int errorCode) {
        IRecordListener listener = getListener();
        if (null != listener && sessionId == getSessionId()) {
            listener.onRecordError(sessionId, errorCode);
        }
    }

    /**
     * Queued at the tail with no delay; a newer switch replaces any still queued, so only the last
     * requested language is resolved.
     */
    public void switchLanguage(String lan) {
        sendMsg(MSG_SWITCH, 0, 0, lan, true, 0, false);
    }
}
