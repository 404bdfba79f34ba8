/*
 * Stand-in for the Android support library's LocalBroadcastManager: receivers registered here get
 * the broadcasts sent here, within this process, on the main looper.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;
    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object[]> mReceivers = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.add(new Object[]{receiver, filter});
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = mReceivers.size() - 1; i >= 0; i--) {
            if (mReceivers.get(i)[0] == receiver) {
                mReceivers.remove(i);
            }
        }
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean matched = false;
        for (final Object[] r : mReceivers) {
            // Only the action is compared here, whereas the support library's
            // LocalBroadcastManager matches the whole filter; categories, data type and scheme
            // that would refuse an intent there are ignored in this stub.
            if (((IntentFilter) r[1]).hasAction(intent.getAction())) {
                matched = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((BroadcastReceiver) r[0]).onReceive(mAppContext, intent);
                    }
                });
            }
        }
        return matched;
    }
}
