/*
 * Keeps one lazily created instance of each manager class listed in mClasses, addressed by the
 * CLASS_ index constants, and schedules update checks for the config managers. Creating the
 * singleton with a context registers a connectivity receiver and posts the first check; each check
 * asks managers 0 through 2 for onCheckUpdate, creating them on first use. A network becoming
 * available triggers another check about five seconds later.
 */
package com.yunos.tv.cachemanager.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.yunos.tv.utils.HttpUtils;
import com.yunos.tv.utils.MsgHandler;

public class AppManager {
    private static final String TAG = "AppManager";
    /**
     * Indexes 0 to 2 are the managers polled by checkUpdate; index 3 is created only when asked
     * for.
     */
    public static final byte CLASS_CONFIG_MIN = 0;
    public static final byte CLASS_ConfigManager = 0;
    public static final byte CLASS_SceneTipsManager = 1;
    public static final byte CLASS_SupportAppManager = 2;
    public static final byte CLASS_CONFIG_MAX = 2;
    public static final byte CLASS_VolumeManager = 3;
    public static final byte CLASS_NORMAL_MIN = 3;

    // add other config class
    private final Object[] mClasses = new Object[] { ConfigManager.class, SceneTipsManager.class, SupportAppManager.class, VolumeManager.class, };
    private int mClassSize = mClasses.length;
    private Object[] mEntities = new Object[mClassSize];
    private Context mContext;

    /**
     * With a null context nothing is registered or scheduled and mContext stays null.
     */
    private AppManager(Context context) {
        if (context != null) {
            if (context != null) {
                this.mContext = context.getApplicationContext();
            }
            this.registerBroadcast();
            this.loadLocalData();
        }
    }

    private static volatile AppManager gAppManager = null;

    public static AppManager getInstance(Context context) {
        if (AppManager.gAppManager == null) {
            synchronized (AppManager.class) {
                if (AppManager.gAppManager == null) {
                    AppManager.gAppManager = new AppManager(context);
                }
            }
        }
        return AppManager.gAppManager;
    }

    /**
     * The context only matters if the singleton does not exist yet.
     */
    public static <T> T getManager(Context context, int openId) {
        AppManager manager = AppManager.getInstance(context);
        return manager.<T> getManager(openId);
    }

    @SuppressWarnings("unchecked")
    public <T> T getManager(int openId) {
        T entity = null;
        // Ids outside 0 to mClassSize - 1 give null; instances come from the public no-argument
        // constructor under a lock on the class object, and the slot is re-read inside the lock so
        // two threads do not both create one.
        if (openId >= 0 && openId < this.mClassSize) {
            entity = (T) this.mEntities[openId];
            if (entity == null) {
                Class<T> classObj = (Class<T>) this.mClasses[openId];
                synchronized (classObj) {
                    entity = (T) this.mEntities[openId];
                    if (entity == null) {
                        try {
                            // The slot is filled before onStart runs, so if onStart throws the
                            // instance is still cached and returned.
                            entity = (T) (this.mEntities[openId] = classObj.newInstance());
                            if (entity instanceof BaseManagerListener) {
                                ((BaseManagerListener) entity).onStart(this.mContext);
                            }
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        }
        return entity;
    }

    private void loadLocalData() {
        this.checkUpdate(0);
    }

    // 延迟至少1秒后检查更新
    private void checkUpdate(long delay) {
        // Example: 0 becomes 1000 ms while the network callback's 5000 stays; removing the pending
        // runnable first keeps at most one check queued.
        if (delay <= 1000L)
            delay = 1000L;
        MsgHandler handler = MsgHandler.getInstance();
        // If MsgHandler has no instance, no check is scheduled.
        if (handler != null) {
            handler.remove(this.mRetryRunnable);
            handler.postDelay(this.mRetryRunnable, delay);
        }
    }

    /**
     * Each BaseManager decides for itself whether a request is due.
     */
    private void checkUpdate() {
        for (int i = CLASS_CONFIG_MIN; i <= CLASS_CONFIG_MAX; i++) {
            Object manager = AppManager.getManager(this.mContext, i);
            if (manager != null && manager instanceof BaseManager) {
                ((BaseManager) manager).onCheckUpdate();
            }
        }
    }

    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            AppManager.this.checkUpdate();
        }
    };

    private BroadcastReceiver mNetworkMonitor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (HttpUtils.isNetworkAvailable(AppManager.this.mContext)) {
                    AppManager.this.checkUpdate(5000);
                }
            }
        }
    };

    private void registerBroadcast() {
        try {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.mContext.registerReceiver(this.mNetworkMonitor, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    private void unRegisterBroadcast() {
        try {
            // unregisterReceiver throws when the receiver was never registered; that is caught and
            // printed.
            this.mContext.unregisterReceiver(this.mNetworkMonitor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
