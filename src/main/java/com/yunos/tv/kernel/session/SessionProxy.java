/*
 * Moves voice-session callbacks, which may arrive on any thread, onto the main looper through
 * mHandler, where onHandleMessage forwards them to the wrapped ISession or INlpListener.
 * Session-range messages are first validated by the optional ISessionCheck, while device messages
 * bypass it. A 15-second timeout is armed on talk start and rearmed by each stream update; a
 * result or NLP result cancels it, and if it fires the listener gets a ProtocolData built with 4.
 * NLP results first pass the optional OnPreNLPResult hook on the CoreManager executor, and
 * mCanInsertFront decides whether posted messages may jump to the front of the queue.
 */
package com.yunos.tv.kernel.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.input.IVDeviceStatusListener;
import com.yunos.tv.kernel.nlp.INlpListener;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.WeakHandler;

public class SessionProxy implements ISession, INlpListener, IVDeviceStatusListener, WeakHandler.WeakHandlerCallback {

    private static final String TAG = "SessionProxy";

    /**
     * Receives most forwarded callbacks; onHandleMessage drops every message with an error log
     * unless both this and mINlpRecognizer are non-null.
     */
    private ISession mISession;
    private INlpListener mINlpRecognizer;
    /**
     * True from a handled talk start until a handled talk stop; volume messages outside that
     * window are dropped.
     */
    private volatile boolean mVolumeAvailable = false;
    private OnPreNLPResult mOnPreNLPResult;
    private ISessionCheck mISessionCheck;
    private IVDeviceStatusListener mIVDeviceStatusListener;


    /**
     * Cleared when a final stream result arrives, and set again when talk starts or that final
     * result is handled, so until then later stream and NLP messages queue behind it instead of
     * jumping to the front.
     */
    private volatile boolean mCanInsertFront = true;

    public SessionProxy(ISession session, INlpListener nlpRecognizer) {
        mISession = session;
        mINlpRecognizer = nlpRecognizer;
    }

    public void setIVDeviceStatusListener(IVDeviceStatusListener l) {
        mIVDeviceStatusListener = l;
    }

    public void setISessionCheck(ISessionCheck check) {
        mISessionCheck = check;
    }

    public INlpListener getINlpRecognizer() {
        return mINlpRecognizer;
    }

    public OnPreNLPResult getOnPreNLPResult() {
        return mOnPreNLPResult;
    }

    public void setOnPreNLPResult(OnPreNLPResult preNLPResult) {
        mOnPreNLPResult = preNLPResult;
    }

    public ISession getISession() {
        return mISession;
    }

    /**
     * 调用入口
     **/
    @Override
    public void onTalkStart(int sessionId) {
        // Reopens front insertion for the new talk; nothing can jump ahead while this talk-start
        // message is still queued, because sendMsg checks for it.
        mCanInsertFront = true;
        sendMsg(MSG_onTalkStart, sessionId, 0, null);
    }

    public void onResult(int sessionId, ProtocolData protocolData) {
        sendMsg(MSG_onResult, sessionId, 0, protocolData);
    }

    public void onTalkStop(int sessionId) {
        sendMsg(MSG_onTalkStop, sessionId, 0, null);
    }

    public void onDeviceStatusUpdated(int vdevice, int deviceStatus) {
        sendMsg(MSG_onDeviceStatusUpdated, vdevice, deviceStatus, null);
    }

    public void onRecordStart(int sessionId) {
        sendMsg(MSG_onRecordStart, sessionId, 0, null);
    }

    public void onStream(int sessionId, String results,
            boolean isFinalProcessResult) {
        // A final result discards any still-queued stream messages and stops front insertion, so
        // this final text and a later NLP result are delivered in arrival order.
        if (isFinalProcessResult) {
            Log.d("AliTVASR", "SessionProxy question = " + results);
            mCanInsertFront = false;
            removeMsg(MSG_onStream);
        }
        // A partial update goes to the front only when no other stream message is queued, so
        // partials never overtake each other; a final one goes to the back because mCanInsertFront
        // is now false.
        sendMsg(MSG_onStream, sessionId, isFinalProcessResult ?
                        1 : 0, results, !mHandler.hasMessages(MSG_onStream));
    }

    public void onVolume(int sessionId, int volume) {
        sendMsg(MSG_onVolume, sessionId, volume, null);
    }

    public void onRecordEnd(int sessionId) {
        sendMsg(MSG_onRecordEnd, sessionId, 0, null);
    }

    public void onRecordError(int sessionId, int errorId) {
        sendMsg(MSG_onRecordError, sessionId, errorId, null);
    }

    /**
     * Runs the optional pre-NLP hook off the main thread on the CoreManager executor; the hook's
     * return code is stored on the result before it is posted.
     */
    public void onNLPResult(int sessionId, ProtocolData result) {
        CoreManager.getCoreManager().getExecutorService().submit(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OnPreNLPResult listener = getOnPreNLPResult();
                            if (result != null) {
                                if (listener != null) {
                                    ReturnCode retCode = listener.onPreNLPResult(sessionId,
                                            result);
                                    result.setRetCode(retCode);
                                }

                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            // Posting in finally delivers the result even when the hook throws or
                            // the result is null; the front request is granted only if
                            // mCanInsertFront is set and no talk start is queued.
                            sendMsg(MSG_onNLPResult, sessionId, 0, result, true);
                        }
                    }
                });

    }

    @Override
    public void onDeviceStatus(int status, Object data, int curRemoteDevice) {
        AppLog.d(TAG, "onDeviceStatus status:" + status + " ;data = "
                + data + " ;cid = " + curRemoteDevice);
        // Status travels in arg1, the remote device in arg2 and data in obj; onHandleMessage
        // unpacks them in that order.
        sendMsg(MSG_onDeviceStatus, status, curRemoteDevice, data);
    }

    /**
     * Session messages take consecutive codes from 1001 to 1010, so clear() and the range test in
     * onHandleMessage loop over them; a new session message must fall inside MSG_MIN..MSG_MAX.
     */
    private static final int MSG_MIN = 1001;
    private static final int MSG_onTalkStart = MSG_MIN + 0;
    private static final int MSG_onResult = MSG_MIN + 1;
    private static final int MSG_onTalkStop = MSG_MIN + 2;
    private static final int MSG_onRecordStart = MSG_MIN + 3;
    private static final int MSG_onStream = MSG_MIN + 4;
    private static final int MSG_onVolume = MSG_MIN + 5;
    private static final int MSG_onRecordEnd = MSG_MIN + 6;
    private static final int MSG_onRecordError = MSG_MIN + 7;
    private static final int MSG_onNLPResult = MSG_MIN + 8;
    private static final int MSG_TIMEOUT_CHECK = MSG_MIN + 9;
    private static final int MSG_MAX = MSG_TIMEOUT_CHECK;
    // Device messages lie outside the session range and skip the session check
    private static final int MSG_onDeviceStatusUpdated = MSG_MAX + 1;
    private static final int MSG_onDeviceStatus = MSG_MAX + 2;

    /**
     * Delay in milliseconds (15 s) for the timeout check armed in onHandleMessage.
     */
    private static final int SESSION_TIMEOUT = 15000;
    /**
     * Bound to the main looper with this as its callback, so every forwarded call runs on the main
     * thread in onHandleMessage.
     */
    private final Handler mHandler = new WeakHandler(Looper.getMainLooper(), this);

    /**
     * Drops pending session messages, the timeout check included; queued device messages remain.
     */
    public void clear() {
        for (int i = MSG_MIN; i <= MSG_MAX; i++) {
            mHandler.removeMessages(i);
        }
    }

    public void onHandleMessage(Message msg) {
        int what = msg.what;
        ISession s = getISession();
        INlpListener in = getINlpRecognizer();

        long beginL = 0;
        if (s != null && in != null) {
            beginL = System.currentTimeMillis();
            if (MSG_MIN <= what && what <= MSG_MAX) {

                final int sessionId = msg.arg1;
                // isValid is asked with showing false only for a talk start, and true for every
                // other session message.
                boolean showing = what == MSG_onTalkStart ? false : true;

                final ISessionCheck check = mISessionCheck;
                // A rejected message is dropped before any delegate is called, and no timing log
                // is written.
                if (check != null && !check.isValid(sessionId, showing)) {
                    AppLog.e(TAG, "sessionId (" + sessionId + ")msg =  " + msg.toString());
                    return;
                }

                switch (what) {
                    case MSG_onTalkStart: {
                        mVolumeAvailable = true;
                        s.onTalkStart(sessionId);
                        // Arms the timeout; removeExist replaces any queued check, so at most one
                        // is pending.
                        sendMsg(MSG_TIMEOUT_CHECK, sessionId, 0, null, SESSION_TIMEOUT, true);
                        break;
                    }
                    case MSG_onTalkStop: {
                        mVolumeAvailable = false;
                        s.onTalkStop(sessionId);
                        break;
                    }
                    case MSG_onRecordStart: {
                        s.onRecordStart(sessionId);
                        break;
                    }
                    case MSG_onStream: {
                        // arg2 is 1 for a final result and 0 for a partial one, as set in
                        // onStream.
                        final boolean isFinalProcessResult = msg.arg2 != 0;
                        s.onStream(sessionId, (String) msg.obj,
                                isFinalProcessResult);
                        if (isFinalProcessResult) {
                            Log.d("AliTVASR", "SessionProxy (String) msg.obj = " + (String) msg.obj);
                            // The final text has been delivered, so later messages may go to the
                            // front again.
                            mCanInsertFront = true;
                        }
                        // Each stream update pushes the deadline back: an update at 3 s moves the
                        // check from 15 s to 18 s after talk start.
                        sendMsg(MSG_TIMEOUT_CHECK, sessionId, 0, null, SESSION_TIMEOUT, true);
                        break;
                    }
                    case MSG_onVolume: {
                        if (mVolumeAvailable)
                            s.onVolume(sessionId, msg.arg2);
                        break;
                    }
                    case MSG_onRecordEnd: {
                        s.onRecordEnd(sessionId);
                        break;
                    }
                    case MSG_onRecordError: {
                        s.onRecordError(sessionId, msg.arg2);
                        break;
                    }
                    case MSG_onNLPResult: {
                        // An NLP result cancels the pending timeout, so the timeout report is not
                        // sent as well.
                        removeMsg(MSG_TIMEOUT_CHECK);
                        in.onNLPResult(sessionId, (ProtocolData) msg.obj);
                        break;
                    }
                    case MSG_TIMEOUT_CHECK: {
                        removeMsg(MSG_TIMEOUT_CHECK);
                        // No result arrived in time: report with return code 4
                        final ProtocolData protocolData = new ProtocolData(4);
                        in.onNLPResult(sessionId, protocolData);
                        break;
                    }
                    case MSG_onResult: {
                        removeMsg(MSG_TIMEOUT_CHECK);
                        s.onResult(sessionId, (ProtocolData) msg.obj);
                        break;
                    }
                    default:
                        if (AppLog.isOnline()) {
                        } else {
                        }
                        break;
                }
            } else {
                switch (what) {

                    case MSG_onDeviceStatusUpdated:
                        final int vdevice = msg.arg1;
                        final int deviceStatus = msg.arg2;
                        s.onDeviceStatusUpdated(vdevice, deviceStatus);
                        break;
                    case MSG_onDeviceStatus: {
                        final IVDeviceStatusListener l = mIVDeviceStatusListener;
                        if (l != null) {
                            l.onDeviceStatus(msg.arg1, msg.obj, msg.arg2);
                        }
                    }
                    default: {
                        break;
                    }
                }
            }

            // Only when not online, logs the message code, the session and the milliseconds spent
            // since beginL.
            if (!AppLog.isOnline()) {
                AppLog.d(TAG, "what = " + what + " session = " + msg.arg1
                        + " time = " + (System.currentTimeMillis() - beginL));
            }
        } else {
            AppLog.e(TAG, "session  = " + s + " nlp recognizer = " + in + "msg =  "
                    + msg.toString());
        }

    }

    private void sendMsg(int what, int arg1, int arg2, Object obj) {
        Message message = Message.obtain(mHandler, what, arg1, arg2, obj);
        message.sendToTarget();
    }


    /**
     * Front insertion needs the caller's request, mCanInsertFront and no queued talk start;
     * otherwise the message goes to the back, as in the plain overload.
     */
    private void sendMsg(int what, int arg1, int arg2, Object obj, boolean configFront) {
        Message message = Message.obtain(mHandler, what, arg1, arg2, obj);
        if (mCanInsertFront && configFront
                && !mHandler.hasMessages(MSG_onTalkStart)) {
            mHandler.sendMessageAtFrontOfQueue(message);
        } else {
            message.sendToTarget();
        }
    }

    /**
     * Used for the timeout check; removeExist first clears queued messages with the same code, so
     * the new delay replaces the old one.
     */
    private void sendMsg(int what, int arg1, int arg2, Object obj, long delayMillis,
                         boolean removeExist) {
        if (removeExist) {
            mHandler.removeMessages(what);
        }
        Message message = Message.obtain(mHandler, what, arg1, arg2, obj);
        mHandler.sendMessageDelayed(message, delayMillis);
    }

    private void removeMsg(int what) {
        mHandler.removeMessages(what);
    }

}
