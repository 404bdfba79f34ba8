/*
 * Binds to a service in its own package, creates and publishes a module on it, and relays packets
 * and user-id changes through that service. getService(true) is the one path that starts a bind:
 * it tears down the old module and binding, binds, and off the main thread waits up to 15 seconds
 * for onServiceConnected to install the binder and module. Binding state is guarded by a lock on
 * the AssistantClient class object, which all instances share. Retries run on a main-thread
 * Handler with a growing delay, and stop() halts them.
 */
package com.alibaba.ailabs.tg.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.ailabs.tg.sdk.aidl.IIdcModule;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcService;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcVConnPacket;

public class AssistantClient implements ICallback {

    public static final String TAG = "AssistantClient";
    public static final String REMOTE_SERVICE_ACTION = "com.alibaba.ailabs.tg.ACTION_BIND";
    public static final String IDC_MODULE_NAME = "idc_module_name";

    private static final int RETRY_INTERVAL_TIMEOUT = 5000;
    private static final int MSG_RETRY_BIND = 0;
    private static final int WAIT_MAX_TIMEOUT = 15000;

    /**
     * Volatile because senders on other threads read these outside the lock while the main-thread
     * connection callback writes them.
     */
    private volatile IIdcService mIIdcService = null;
    private volatile IIdcModule mIIdcModule = null;
    private Context mContext;
    private String mModuleName;
    private IReceiveListener mListener;
    private OnConnectListener mOnConnectListener;
    private boolean mIsStop = false;
    /**
     * Delay of the next retry in ms; it only grows here, by 5000 per scheduled retry.
     */
    private long mTimeout;
    private String mUserId;
    /**
     * True from the moment getService(true) starts a bind until setService or stop() clears it, so
     * concurrent callers do not start a second bind.
     */
    private boolean mIsBinding;
    private Mode mMode;

    public static interface OnConnectListener {
        public static final int DISCONNECT = 0;
        public static final int CONNECT = 1;

        public void onConnect(int param);
    }

    public AssistantClient(Context context, String moduleName, IReceiveListener listener, Mode mode) {
        mContext = context.getApplicationContext();
        mModuleName = moduleName;
        mListener = listener;
        mMode = mode;
    }

    private Mode getMode() {
        return mMode != null ? mMode : Mode.NORMAL;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Must run after setService, since createModule is called on the newly installed service.
     * Failures are only logged; while mIIdcModule is null, sends return false.
     */
    private void initIIdcModule() {
        try {
            mIIdcModule = mIIdcService.createModule();
            mIIdcModule.setModuleInfo(mModuleName, Utils.getAppVersionCode(mContext));
            mIIdcModule.setClientListener(new ClientListenerImpl(this, mListener));
            mIIdcModule.publish();
            Log.e(TAG, "register module = " + mModuleName);
        } catch (Exception e) {
            Log.e(TAG, "initIIdcModule: " + e.getLocalizedMessage());
        }
    }

    public OnConnectListener getOnConnectListener() {
        return mOnConnectListener;
    }

    public void setOnConnectListener(OnConnectListener onConnectListener) {
        mOnConnectListener = onConnectListener;
    }

    private void retryBindService() {
        if (mIsStop) {
            return;
        }
        // A retry that is already pending is not queued twice.
        if (mHandler.hasMessages(MSG_RETRY_BIND)) {
            return;
        }

        // Each retry waits 5000 ms longer than the last: 5000, 10000, 15000 and so on. If the sum
        // wraps negative, the check below resets it to 5000.
        mTimeout += RETRY_INTERVAL_TIMEOUT;
        if (mTimeout < RETRY_INTERVAL_TIMEOUT) {
            mTimeout = RETRY_INTERVAL_TIMEOUT;
        }

        mHandler.sendEmptyMessageDelayed(MSG_RETRY_BIND, mTimeout);
    }

    private boolean bindService() {
        boolean ret = false;
        try {
            Intent intent = new Intent();
            intent.setAction(REMOTE_SERVICE_ACTION);
            intent.putExtra(IDC_MODULE_NAME, mModuleName);
            intent.setPackage(mContext.getPackageName());
            // The intent is limited to this app's package; a false return or an exception
            // schedules a retry.
            ret = mContext.bindService(intent, mIIdcServiceConn, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "bindService : " + ret);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        if (!ret) {
            Log.e(TAG, "bindService failed");
            retryBindService();
        }
        return ret;
    }

    private void unbindService() {
        try {
            // unbindService throws IllegalArgumentException when the connection is not registered,
            // for example before the first bind. Catching it lets stopInner call this
            // unconditionally.
            mContext.unbindService(mIIdcServiceConn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IIdcService getService() {
        synchronized (AssistantClient.class) {
            IIdcService service = mIIdcService;
            if (service != null && !service.asBinder().isBinderAlive()) {
                service = null;
            }
            return service;
        }
    }

    private IIdcService getService(boolean checkAvailable) {
        IIdcService service;
        synchronized (AssistantClient.class) {
            service = mIIdcService;
            if (service != null && !service.asBinder().isBinderAlive()) {
                service = null;
            }

            // Binds only when asked to, with no bind in progress and no live service. Every other
            // case returns the current service, which is null while a bind is pending.
            if (checkAvailable && !mIsBinding && service == null) {
                mIsBinding = true;
                // Drops the previous module and binding so the new connection starts clean.
                stopInner();
                if (!bindService()) {
                    mIsBinding = false;
                    return null;
                }
            } else {
                return service;
            }
        }

        // Off the main thread, wait for the binding to complete
        if (Looper.getMainLooper() != Looper.myLooper()) {
            int timeout = WAIT_MAX_TIMEOUT;
            int interval = 1000;
            // Polls once a second, at most 15 times, until the binder is live and
            // onServiceConnected has created the module. On the main thread there is no wait,
            // because the connection callback runs there and could not arrive while it is blocked.
            while (timeout > 0) {
                try {
                    Thread.sleep(interval);
                    if (getService() != null && mIIdcModule != null) {
                        break;
                    }
                    timeout -= interval;
                } catch (Throwable e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        service = getService();
        return service;
    }

    /**
     * The old binding is unbound only when the binder is replaced by null on disconnect.
     * mIsBinding is always cleared so a later getService(true) may bind again.
     */
    private void setService(IIdcService service) {
        synchronized (AssistantClient.class) {
            if (service != mIIdcService) {
                try {
                    Context context = getContext();
                    if (service == null && mIIdcService != null && context != null) {
                        context.unbindService(mIIdcServiceConn);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                mIIdcService = service;
            }
            mIsBinding = false;
        }
    }

    public void start() {
        mIsStop = false;
        getService(true);
    }

    private void stopInner() {
        IIdcModule module = mIIdcModule;
        if (module != null) {
            mIIdcModule = null;
            try {
                module.terminateIf();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        unbindService();
        mIIdcService = null;
    }

    public void stop() {
        // Set before stopInner so a connection that arrives meanwhile is ignored and no retry is
        // scheduled.
        mIsStop = true;
        synchronized (AssistantClient.class) {
            mIsBinding = false;
        }
        stopInner();
    }

    private final ServiceConnection mIIdcServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (mIsStop) {
                Log.e(TAG, "onServiceConnected: has stopped");
                return;
            }

            Log.d(TAG, "onServiceConnected: binder = " + iBinder);
            // Order matters: the service must be installed before initIIdcModule uses it.
            // setUserId then finds a live service and replays the stored user id without
            // rebinding.
            setService(IIdcService.Stub.asInterface(iBinder));
            initIIdcModule();
            setUserId(mUserId);
            OnConnectListener connectListener = getOnConnectListener();
            if (null != connectListener) {
                connectListener.onConnect(OnConnectListener.CONNECT);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Mode mode = getMode();
            // Unbinds the dead connection and clears mIsBinding, so the retry below can bind
            // again.
            setService(null);
            Log.e(TAG, "onServiceDisconnected: " + mode);
            // Only AUTO_CONNECTED reconnects by itself; other modes wait for the next call to
            // getService(true).
            if (mode == Mode.AUTO_CONNECTED) {
                retryBindService();
            }
            OnConnectListener connectListener = getOnConnectListener();
            if (null != connectListener) {
                connectListener.onConnect(OnConnectListener.DISCONNECT);
            }
        }
    };

    /**
     * Runs on the main looper, so a retry's getService(true) binds without the blocking wait.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RETRY_BIND:
                    if (!mIsStop) {
                        getService(true);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Id of the client that last sent data, recorded by ClientListenerImpl through setCid.
     */
    private int mCid;

    public int getCid() {
        return mCid;
    }

    @Override
    public void setCid(int cid) {
        mCid = cid;
    }

    public boolean sendPackageToClient(IIdcVConnPacket packet, int cid) {
        getService(true);

        boolean ret = false;
        try {
            IIdcModule module = mIIdcModule;
            if (module != null) {
                // -1 means reply to the client that sent data most recently.
                if (cid == -1) {
                    cid = mCid;
                }
                module.sendVConnData(packet, cid);
                ret = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean sendBroadcastToClient(IIdcVConnPacket packet) {
        getService(true);

        boolean ret = false;
        try {
            IIdcModule module = mIIdcModule;
            if (module != null) {
                module.broadcastVConnData(packet);
                ret = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Stored first so onServiceConnected can resend it after a reconnect; if no service is
     * available, the failure is only logged.
     */
    public void setUserId(String userId) {
        mUserId = userId;
        IIdcService service = getService(true);
        if (service != null) {
            try {
                service.setUserId(userId);
                Log.e(TAG, "success setUserId: " + userId);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "fail setUserId: " + userId);
    }

    /**
     * close, closeSrv and startSrv each forward to the service after getService(true) and do
     * nothing if none is available; remote errors are printed, not thrown.
     */
    public void close() {
        IIdcService service = getService(true);
        if (service != null) {
            try {
                service.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void closeSrv() {
        IIdcService service = getService(true);
        if (service != null) {
            try {
                service.closeSrv();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void startSrv() {
        IIdcService service = getService(true);
        if (service != null) {
            try {
                service.startSrv();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null mode counts as NORMAL; only AUTO_CONNECTED changes behaviour in this class, and
     * NORMAL and SELF act alike here.
     */
    public enum Mode {
        NORMAL,
        AUTO_CONNECTED,
        SELF,
    }
}
