/*
 * Coordinates one voice session at a time across recording, NLP and voice playback. startTalk
 * makes an id current, creates its session and, for some input kinds, starts recording. Recording
 * and NLP callbacks go to the SessionManager's proxy only while their id still matches
 * mCurSessionId, so late events from a replaced session are dropped. mCurSessionId is shared state
 * guarded by mLock, with -1 meaning no session. reset returns to that state, which is the only
 * state in which playVoice plays. Subclasses may hook guide and launch pages shown before a talk
 * starts.
 */
package com.yunos.tv.kernel.ctrl;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.yunos.tv.kernel.input.IVDeviceStatusListener;
import com.yunos.tv.kernel.nlp.BaseNlp;
import com.yunos.tv.kernel.nlp.INlpListener;
import com.yunos.tv.kernel.nlp.NlpManager;
import com.yunos.tv.kernel.protocol.IParser;
import com.yunos.tv.kernel.protocol.Parser;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.session.ISessionCheck;
import com.yunos.tv.kernel.session.SessionID;
import com.yunos.tv.kernel.session.SessionManager;
import com.yunos.tv.kernel.session.SessionProxy;
import com.yunos.tv.kernel.speech.IRecordListener;
import com.yunos.tv.kernel.speech.RecordManager;
import com.yunos.tv.kernel.ui.IUIManager;
import com.yunos.tv.kernel.voice.IVoice;
import com.yunos.tv.kernel.voice.VoiceCallback;
import com.yunos.tv.kernel.voice.VoiceManager;
import com.yunos.tv.utils.AppLog;

/**
 * <b>概要：语音控制层,提供语音核心能力</b>
 * <p>
 * 1.提供基础集成接口startTalk和stopTalk
 * 2.提供界面管理接口getUiManager
 * 3.结合sessionCheck对内部进行接口调用校验(排除接口调用不对出现的问题)
 */
public class Controller implements IRecordListener, INlpListener, IVoice, ISessionCheck ,IVDeviceStatusListener,IController {

    private static final String TAG = "Controller";
    /**
     * Minimum gap in milliseconds between volume updates forwarded for virtual-device sessions;
     * see onVolume.
     */
    private static final long VOLUME_INTERVAL_MIN = 20;

    private final HandlerThread mHandlerThread;

    private final RecordManager mRecordManager;
    private final NlpManager mNlpManager;
    private final IVoice mVoiceManager;
    private final SessionManager mSessionManager;
    private final IUIManager mUiManager;

    /**
     * Volatile so that the double-checked lazy creation in getIParser publishes a fully built
     * Parser to other threads.
     */
    private volatile IParser mIParser;

    private final Object mLock = new Object();
    /**
     * Id of the current session, -1 when none; it is read and written only under mLock.
     */
    private int mCurSessionId;
    private final Context mContext;

    /**
     * Time of the last forwarded volume update, used to throttle onVolume; it is accessed only
     * under mLock.
     */
    private long mLastVolumeTime = 0;

    /**
     * The null checks come before the thread is started, so a rejected construction leaves no
     * HandlerThread running.
     */
    public Controller(Context context, IUIManager uiManager, SessionManager sessionManager) {
        if (null == context)
            throw new NullPointerException("context is null");
        if (null == uiManager)
            throw new NullPointerException("ui manager is null");
        if (null == sessionManager)
            throw new NullPointerException("session manager is null");
        mCurSessionId = -1;

        // Keeps the application context rather than the passed one, so the controller does not
        // hold a shorter-lived context such as an Activity.
        mContext = context.getApplicationContext();

        // One background thread whose looper is shared by the record, NLP and voice managers.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        mRecordManager = new RecordManager(this, context, this, looper);
        mNlpManager = new NlpManager(context, this, looper);
        mVoiceManager = new VoiceManager(context,looper,this);
        mUiManager = uiManager;
        mSessionManager = sessionManager;

        // Wires the parts together: the session manager gets the UI manager, the proxy gets this
        // controller as its ISessionCheck (see isValid), and UI events go to the session manager.
        mSessionManager.setUIManager(mUiManager);
        mSessionManager.getSessionProxy().setISessionCheck(this);
        mUiManager.setUIListener(mSessionManager);

    }

    public IUIManager getUiManager() {
        return mUiManager;
    }

    public void setNlp(BaseNlp nlp){
        mNlpManager.setNlp(nlp);
    }

    public void getNlp(){
        mNlpManager.getNlp();
    }

    public IVoice getVoiceManager(){
        return mVoiceManager;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public Context getContext(){
        return mContext;
    }

    public boolean isAsrEnable(int asr) {
        return true;
    }

    /**
     * Double-checked locking on this: the unlocked read avoids locking once the parser exists, and
     * the second check stops two threads from both creating one.
     */
    public IParser getIParser() {
        if (null == mIParser) {
            synchronized (this) {
                if (null == mIParser) {
                    mIParser = new Parser();
                }
            }
        }

        return mIParser;
    }

    public int getSessionId() {
        synchronized(mLock) {
            return mCurSessionId;
        }
    }

    public void setSessionId(int id) {
        synchronized(mLock) {
            mCurSessionId = id;
        }
    }

    public HandlerThread getHandlerThread() {
        return mHandlerThread;
    }

    private RecordManager getSpeechManager() {
        return mRecordManager;
    }

    /**
     * Locks on mLock, then on this. Does nothing unless id is the current session, so stale ids cannot
     * cancel a newer session.
     */
    public void cancelAllOpr(int id) {
        synchronized(mLock) {
            synchronized(this) {
                if (id == mCurSessionId) {
                    RecordManager sr = getSpeechManager();
                    sr.cancel(id);
                    mNlpManager.cancel(id);
                    stopVoice(-1);
                }
            }
        }
    }

    /**
     * Returns false when a guide or launch page was opened instead, leaving the current session
     * untouched. Otherwise it replaces any current session with id and returns true.
     */
    public boolean startTalk(int id) {
        int input = SessionID.getInput(id);

        synchronized(mLock) {
            // Input kind 2 skips the guide check entirely.
            if (2 != input && checkShowGuide()) {
                AppLog.d(TAG,"open guide page");
                return false;
            }

            String debug = "startTalk session (" + id + ", " + mCurSessionId + ")";

            if (!AppLog.isOnline()) {
                AppLog.d(TAG, debug);
            }

            // cancelAllOpr takes mLock again, which is fine because Java monitors are reentrant.
            // It must run before mCurSessionId changes, since it acts only on the id that is still
            // current.
            cancelAllOpr(mCurSessionId);

            mCurSessionId = id;

            getSessionManager().createSession(id);

            // Recording starts here only for inputs 0 and 3; for other inputs the session is
            // created without starting the record manager.
            if (0 == input || 3 == input) {
                mRecordManager.start(id,null);
            }
        }

        return true;
    }

    /**
     * Afterwards mCurSessionId is -1, so every session callback is ignored until the next
     * startTalk, and playVoice can play again.
     */
    public void reset() {
        cancelAllOpr(mCurSessionId);
        setSessionId(-1);
    }

    public void stopTalk(int id) {
        synchronized(mLock) {
            String debug = "stopTalk session (" + id + ", " + mCurSessionId + ")";

            if (!AppLog.isOnline()) {
                AppLog.d(TAG, debug);
            }

            // Ignores stale ids. mCurSessionId is left unchanged, so later stream, volume and NLP
            // callbacks for this session are still forwarded.
            if (mCurSessionId == id) {
                getSessionManager().stopSession(id);
                mRecordManager.stop(id);
            }
        }
    }

    @Override
    public void onRecordStart(int id) {
        synchronized(mLock) {
            String debug = "onRecordStart session (" + id + ", " + mCurSessionId + ")";
            if (!AppLog.isOnline()) {
                AppLog.d(TAG, debug);
            }
            if (mCurSessionId == id) {
                SessionProxy sp = getSessionManager().getSessionProxy();
                sp.onRecordStart(id);
            }
        }
    }

    @Override
    public void onStream(int id, String value, boolean isEnd, boolean isSend) {
        AppLog.e(TAG,"Controller sessionId = "+id+" question = "+value);
        synchronized(mLock) {
            String debug = "onStream session (" + id + ", " + mCurSessionId + ") question=" + value + " isFinished = " + isEnd +"request = "+isSend;
            if (!AppLog.isOnline()) {
                AppLog.d(TAG, debug);
            }
            if (mCurSessionId == id) {
                final SessionProxy sp = getSessionManager().getSessionProxy();
                if (!TextUtils.isEmpty(value)) {
                    sp.onStream(id, value, isEnd);
                }

                if (isSend && isEnd) {
                    mNlpManager.request(id, value);
                }
            }
        }
    }

    @Override
    public void onStream(int id, String value, boolean isEnd) {
        onStream(id, value, isEnd, true);
    }

    @Override
    public void onVolume(int id, int volume) {
        synchronized(mLock) {
            String debug = "onVolume session (" + id + ", " + mCurSessionId + ") volume = " + volume;
            if (!AppLog.isOnline()) {
                AppLog.d(TAG, debug);
            }
            if (mCurSessionId == id) {
                boolean isSend = true;

                final long curTime = System.currentTimeMillis();
                // Only virtual-device sessions are throttled; others forward every update.
                // Example: if the last update was sent at 1000 ms, one at 1015 is dropped (a gap
                // of 15, not above 20), while one at 1021 is sent and becomes the new reference.
                // The mLastVolumeTime > curTime test lets updates through if the clock moved
                // backwards, which would otherwise block them.
                if (SessionID.isVDevices(id)) {
                    if ((curTime - mLastVolumeTime) > VOLUME_INTERVAL_MIN || mLastVolumeTime > curTime) {
                        isSend = true;
                    } else {
                        isSend = false;
                    }
                }

                if (isSend) {
                    SessionProxy sp = getSessionManager().getSessionProxy();
                    mLastVolumeTime = curTime;
                    sp.onVolume(id, volume);
                }
            }
        }
    }

    @Override
    public void onRecordEnd(int id) {
        synchronized(mLock) {
            String debug = "onRecordEnd session (" + id + ", " + mCurSessionId + ")";
            if (!AppLog.isOnline()) {
                AppLog.d(TAG, debug);
            }
            if (mCurSessionId == id) {
                SessionProxy sp = getSessionManager().getSessionProxy();
                sp.onRecordEnd(id);
            }
        }
    }

    @Override
    public void onRecordError(int id, int errorCode) {
        synchronized(mLock) {
            String debug = "onRecordError session (" + id + ", " + mCurSessionId + ")";
            if (!AppLog.isOnline()) {
                AppLog.d(TAG, debug);
            }
            if (mCurSessionId == id) {
                // A record error is reported as an NLP result carrying code 2, so the session
                // handles it on the same path as a normal result.
                ProtocolData pd = new ProtocolData();
                pd.setCode(2);

                SessionProxy sp = getSessionManager().getSessionProxy();
                sp.onNLPResult(id, pd);
            }
        }
    }

    @Override
    public void onNLPResult(int id, ProtocolData data) {
        synchronized(mLock) {
            String debug = "onNLPResult session (" + id + ", " + mCurSessionId + ")";
            if (!AppLog.isOnline()) {
                AppLog.d(TAG, debug);
            }
            if (mCurSessionId == id) {
                SessionProxy sp = getSessionManager().getSessionProxy();
                sp.onNLPResult(id, data);
            }
        }
    }

    @Override
    public String getSpeechClassName(String voice) {
        return null;
    }

    @Override
    public int playVoice(String voice, VoiceCallback callback) {
        // Plays only when no session is current and returns the voice manager's id. During a
        // session, the callback gets onTtsStop at once and 0 is returned.
        synchronized(mLock) {
            int id = 0;

            if (!AppLog.isOnline()) {
                String debug = "playVoice session (" + mCurSessionId + ") text = " + voice;
                AppLog.d(TAG, debug);
            }

            if (-1 == mCurSessionId) {
                id = mVoiceManager.playVoice(voice, callback);
            } else {
                if (null != callback) {
                    callback.onTtsStop();
                }
            }

            return id;
        }
    }

    @Override
    public void stopVoice(int id) {
        synchronized(mLock) {
            if (!AppLog.isOnline()) {
                String debug = "stopVoice session (" + mCurSessionId + ") id = " + id;
                AppLog.d(TAG, debug);
            }

            // Runs whatever the session state is; cancelAllOpr calls it with -1.
            mVoiceManager.stopVoice(id);
        }
    }

    @Override
    public boolean isValid(int id, boolean isCheckSession) {
        // True only when id is current and, if isCheckSession is set, the session manager also
        // reports itself valid.
        synchronized(mLock) {
            return id == mCurSessionId && (!isCheckSession || getSessionManager().isValid());
        }
    }

    @Override
    public void onDeviceStatus(int event, Object args ,int type) {
        AppLog.d(TAG,"onDeviceStatus status:"+event+" ;data = "+args+" ;cid = "+type);
        SessionProxy sp = getSessionManager().getSessionProxy();
        sp.onDeviceStatus(event,args,type);
    }

    /** 子类重写初始化引导页需要的数据  */
    protected void onInitGuideShowInfo() {}

    /** 初始化引导页需要的数据 */
    private boolean isGuideHaveShown = true;
    /**
     * Each flag is set true before its hook is called, so each page is attempted at most once in
     * the controller's lifetime.
     */
    private boolean isLaunchHaveShown = true;
    private boolean isGuideInit = false;
    /**
     * isGuideInit is set before the hook runs, so onInitGuideShowInfo runs once even if the hook
     * leads back here.
     */
    private void initGuideShowInfo() {
        if (!this.isGuideInit) {
            this.isGuideInit = true;
            onInitGuideShowInfo();
            AppLog.e(TAG,"initGuideShowInfo isGuideHaveShown:"+isGuideHaveShown+" isLaunchHaveShown = "+isLaunchHaveShown);
        }
    }

    /**
     * 显示launch界面
     * 需要子类重写该函数才可以生效
     */
    protected boolean onOpenLaunchPage() {
        return false;
    }

    /**
     * 显示引导页界面
     * 需要子类重写该函数才可以生效
     */
    protected boolean onOpenGuidePage() {
        return false;
    }

    /**
     * Called from startTalk under mLock, it tries the guide page before the launch page. It
     * returns the hook's result, so the default hooks, which return false, let the talk start
     * anyway.
     */
    private boolean checkShowGuide(){

        if (!isGuideInit) {
            initGuideShowInfo();
        }
        /**点击并进入引导页功能*/
        boolean isOpenGuide = false;
        if (!isGuideHaveShown) {// 先显示引导页
            isGuideHaveShown = true;
            isOpenGuide = onOpenGuidePage();// 打开引导页
        }  else if (!isLaunchHaveShown) {// 再显示launch页面
            isLaunchHaveShown = true;
            isOpenGuide = onOpenLaunchPage();
        }

        return isOpenGuide;
    }

    /**
     * Stays true after stopTalk; only reset or setSessionId(-1) makes it false.
     */
    public boolean isSessionValid(){
        synchronized(mLock) {
            return  mCurSessionId!=-1;
        }
    }

    /**
     * Passed straight to the record manager, with no lock or session check.
     */
    public void switchLanguage(String language){
        mRecordManager.switchLanguage(language);
    }
}
