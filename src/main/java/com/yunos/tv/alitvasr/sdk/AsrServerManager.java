/*
 * Binds the app's own inner service by action when first built and keeps two remote interfaces
 * from it: IServer, for client properties and callbacks, and ISendData, fetched from IServer's
 * binder 1, for packets to LAN clients. The connection callbacks set and clear both volatile
 * fields. Each call reads its field once, answers null or drops the packet while unbound, and
 * swallows remote failures.
 */
package com.yunos.tv.alitvasr.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.yunos.tv.alitvasr.IAliTVASRCallback;
import com.yunos.tv.utils.AppLog;

/**
 * The CoreManager's side of CoreService: binds its inner service (IServer) for the clients'
 * properties and callbacks, and sends packets to the LAN clients through its ISendData. Until the
 * service is bound every call answers null or drops the packet.
 */
public class AsrServerManager {
    private static final String TAG = "AsrServerManager";
    private static final String INNER_SERVICE_ACTION = "com.yunos.tv.alitvasr.inner.service";

    private static volatile AsrServerManager gInstance = null;
    private final Context mContext;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    private volatile IServer mServer;
    private volatile ISendData mSendData;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.d(TAG, "onServiceConnected " + name);
            IServer server = IServer.Stub.asInterface(service);
            ISendData sendData = null;
            if (server != null) {
                try {
                    // If asking for binder 1 throws, only the send methods go dead; IServer is
                    // still stored.
                    sendData = ISendData.Stub.asInterface(server.getIBinder(1));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Both fields are replaced together, so a rebind never keeps an ISendData from an
            // older connection.
            mServer = server;
            mSendData = sendData;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.d(TAG, "onServiceDisconnected " + name);
            mServer = null;
            mSendData = null;
        }
    };

    private AsrServerManager(Context context) {
        mContext = context.getApplicationContext();
        try {
            Intent intent = new Intent(INNER_SERVICE_ACTION);
            // setPackage makes the action-only intent explicit to this app, which bindService
            // requires on recent Android versions.
            intent.setPackage(mContext.getPackageName());
            // The connection arrives asynchronously in mConnection, so calls made right after
            // getInstance can still find both fields null.
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            AppLog.e(TAG, "bindService: " + e.getMessage());
        }
    }

    /**
     * Double-checked locking on the volatile gInstance builds the manager, and so binds the
     * service, once per process; later contexts are ignored.
     */
    public static AsrServerManager getInstance(Context context) {
        if (gInstance == null) {
            synchronized (AsrServerManager.class) {
                if (gInstance == null) {
                    gInstance = new AsrServerManager(context);
                }
            }
        }
        return gInstance;
    }

    public Bundle oprClientProp(String packageName, int type, String data) {
        // The local copy keeps a disconnect between the check and the call from nulling the
        // reference under it.
        IServer server = mServer;
        if (server != null) {
            try {
                return server.oprClientProp(packageName, type, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public IAliTVASRCallback getClientCallback(String packageName) {
        IServer server = mServer;
        if (server != null) {
            try {
                return server.getClientCallback(packageName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void sendPackageToClient(String moduleName, String data, int cid) {
        ISendData sendData = mSendData;
        if (sendData != null && data != null) {
            try {
                // getBytes uses the platform default charset, UTF-8 on Android.
                sendData.onSendPackageToClient(moduleName, data.getBytes(), cid);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void broadcastPackageToClient(String moduleName, String data) {
        ISendData sendData = mSendData;
        if (sendData != null && data != null) {
            try {
                sendData.onBroadcastPackageToClient(moduleName, data.getBytes());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
