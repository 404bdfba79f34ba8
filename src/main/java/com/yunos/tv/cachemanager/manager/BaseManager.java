/*
 * Base for managers that cache a server JSON response in preferences and refresh it on a timer.
 * onStart stores the application context, takes the subclass's key and replays any cached JSON
 * through onSaveRequestData without writing it back. onCheckUpdate decides from mStatus and
 * mUpdateTime whether a request is due, marks LOADING and calls onRequestData directly. Subclasses
 * report outcomes through setStatus, and an error schedules another check after the retry
 * interval.
 */
package com.yunos.tv.cachemanager.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yunos.tv.cachemanager.preference.UserSharedPreference;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.HttpUtils;

import org.json.JSONObject;

public abstract class BaseManager implements BaseManagerListener {
    protected static final String TAG = "BaseManager";
    private static final long CONFIG_CHECK_TIME = 21600000L; // 6小时
    private static final long RETRY_INTERVAL_TIME = 1800000L; // 遇到错误重试时间间隔
    private static final long UPDATE_INTERVAL_TIME = 43200000L; // 正常更新时间间隔

    protected static final byte STATUS_ERROR = -1;
    protected static final byte STATUS_INIT = 0;
    protected static final byte STATUS_LOADING = 1;
    protected static final byte STATUS_LOADED = 2;

    protected Context mContext;
    protected String mLocalSavedKey;

    /**
     * Moves from INIT to LOADING on the first check; subclasses set LOADED or ERROR through
     * setStatus, and while LOADING no new request is made.
     */
    private byte mStatus = STATUS_INIT;
    /**
     * Time of the last setStatus call with updateTime true; stays 0 until then.
     */
    private long mUpdateTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onStart(Context context) {
        this.mContext = context.getApplicationContext();
        this.mLocalSavedKey = this.onGetLocalSavedKey();
        this.onLoadLocalData();
    }

    abstract String onGetLocalSavedKey();

    public void onSaveRequestData(JSONObject response, Object listenerObj, boolean needSaved) {
        String key = this.mLocalSavedKey;
        // Nothing is written when the key is empty or needSaved is false; a null response is
        // stored as null.
        if (!TextUtils.isEmpty(key) && needSaved) {
            try {
                String info = null;
                if (response != null) {
                    info = response.toString();
                }
                UserSharedPreference.updateYunosServerInfo(this.mContext, key, info);
                if (!AppLog.isOnline()) {
                    AppLog.d(TAG, "onSaveRequestData: " + info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onLoadLocalData() {
        String key = this.mLocalSavedKey;
        if (!TextUtils.isEmpty(key)) {
            try {
                String infos = UserSharedPreference.getYunosServerInfo(this.mContext, key);
                if (!TextUtils.isEmpty(infos)) {
                    JSONObject json = new JSONObject(infos);
                    // needSaved false lets overriding subclasses consume cached data without the
                    // base writing it back.
                    this.onSaveRequestData(json, null, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onCheckUpdate() {
        AppLog.d(TAG, "onCheckUpdate.");
        boolean needRequest = false;
        synchronized (this) {
            long curTime = System.currentTimeMillis();
            if (this.mStatus == STATUS_INIT) {
                needRequest = true;
            } else if (this.mStatus == STATUS_ERROR) {
                // Example: after an error stamped at time T, a check at T+10 min is skipped and
                // one at T+31 min requests; a clock set before T also requests. With mUpdateTime
                // still 0 the window has long passed, so the request goes out at once.
                if (curTime >= this.mUpdateTime && curTime <= (this.mUpdateTime + RETRY_INTERVAL_TIME)) {
                    needRequest = false;
                } else {
                    needRequest = true;
                }
            } else if (this.mStatus == STATUS_LOADED) {
                // Loaded data is refreshed only once 12 hours have passed since mUpdateTime.
                if (curTime >= this.mUpdateTime && curTime <= (this.mUpdateTime + UPDATE_INTERVAL_TIME)) {
                    needRequest = false;
                } else {
                    needRequest = true;
                }
            }
            // Marking LOADING inside the lock stops a concurrent check from sending a second
            // request.
            if (needRequest) {
                this.mStatus = STATUS_LOADING;
            }
        }
        if (needRequest) {
            this.sendRequestOrDelay(true, 0);
        }
    }

    public abstract void onRequestData();

    protected void cancelReq() {

    }

    public void sendRequestOrDelay(boolean immediate, long delay) {
        AppLog.d(TAG, "sendRequestOrDelay. isSent = " + immediate + ";delay = " + delay);
        Handler handler = this.mHandler;
        // Any queued retry is dropped first, so at most one is pending.
        handler.removeCallbacks(this.mRetryRunnable);
        if (immediate) {
            // No network counts as an error, which schedules a retry through setStatus.
            if (HttpUtils.isNetworkAvailable(this.mContext)) {
                try {
                    AppLog.d(TAG, "sendRequestOrDelay. onRequestData.");
                    this.onRequestData();
                } catch (Throwable t) {
                    t.printStackTrace();
                    this.setStatus(STATUS_ERROR, false);
                }
            } else {
                this.setStatus(STATUS_ERROR, false);
            }
        } else {
            if (delay > 0) {
                // The retry runs 100 ms after the requested delay; a delay of 0 or less schedules
                // nothing.
                handler.postDelayed(this.mRetryRunnable, delay + 100);
            }
        }
    }

    protected void setStatus(byte status, boolean updateTime) {
        synchronized (this) {
            this.mStatus = status;
            if (updateTime) {
                this.mUpdateTime = System.currentTimeMillis();
            }
            // Error is the only status that schedules a retry, using the 30-minute interval.
            if (this.mStatus == STATUS_ERROR) {
                this.sendRequestOrDelay(false, RETRY_INTERVAL_TIME);
            }
        }
    }

    protected byte getStatus() {
        synchronized (this) {
            return this.mStatus;
        }
    }

    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            BaseManager.this.onCheckUpdate();
        }
    };

}
