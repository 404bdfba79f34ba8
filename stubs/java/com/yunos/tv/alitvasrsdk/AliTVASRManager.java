/*
 * Stand-in for the ASR client SDK (com.yunos.tv.alitvasrsdk): binds CoreService's IAliTVASR
 * (action com.yunos.tv.alitvasr.service in the given context's package), registers the listener
 * wrapped in an IAliTVASRCallback and hands on the client's settings, also those made before the
 * service is bound.
 */
package com.yunos.tv.alitvasrsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.yunos.tv.alitvasr.IAliTVASR;
import com.yunos.tv.alitvasr.IAliTVASRCallback;

import java.util.Map;

public class AliTVASRManager {
    private static final String SERVICE_ACTION = "com.yunos.tv.alitvasr.service";

    private Context mContext;
    private boolean mShowUI;
    private IAliTVASR mService;
    private OnASRCommandListener mListener;
    private OnASRCommandListener.ASRListenerType mListenerType = OnASRCommandListener.ASRListenerType.DEFAULT_LISTENER;
    private int mResultMode;
    private boolean mEnable = true;

    private final IAliTVASRCallback.Stub mCallback = new IAliTVASRCallback.Stub() {
        @Override
        public Map handleASRCommand(Bundle data) {
            OnASRCommandListener l = mListener;
            if (l == null || data == null) {
                return null;
            }
            String asr = data.getString("asr");
            ASRCommandReturn r;
            if (data.containsKey("nlp")) {
                r = l.onNLUResult(asr, data.getString("nlp"), data.getString("voiceId"), data);
            } else {
                r = l.onASRResult(asr, "1".equals(data.getString("finish")));
            }
            return r != null ? r.toMap() : null;
        }

        @Override
        public Bundle asrToClient(int type, Bundle data) {
            OnASRCommandListener l = mListener;
            return l != null ? l.asrToClient(data) : null;
        }

        @Override
        public String getAppContextData(Bundle data) {
            OnASRCommandListener l = mListener;
            if (l == null) {
                return null;
            }
            AppContextData d = new AppContextData();
            d.packageName = mContext.getPackageName();
            l.getAppContextData(d);
            return AppContextData.toString(d);
        }

        @Override
        public void onASRStatusUpdate(Bundle data) {
            OnASRCommandListener l = mListener;
            if (l != null && data != null) {
                l.onASRStatusUpdated(OnASRCommandListener.ASRStatus.of(data.getString("status")), data);
            }
        }

        @Override
        public Bundle getSceneInfo(Bundle data) {
            OnASRCommandListener l = mListener;
            return l != null ? l.getSceneInfo(data) : null;
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = IAliTVASR.Stub.asInterface(binder);
            try {
                register();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            notifyServiceStatus(OnASRCommandListener.ASRServiceStatus.SERVICE_CONNECTED);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            notifyServiceStatus(OnASRCommandListener.ASRServiceStatus.SERVICE_DISCONNECTED);
        }
    };

    public AliTVASRManager() {
    }

    public void init(Context context, boolean showUI) throws RemoteException {
        mContext = context.getApplicationContext();
        mShowUI = showUI;
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(mContext.getPackageName());
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void setOnASRCommandListener(OnASRCommandListener listener) {
        mListener = listener;
    }

    public void setASRListenerType(OnASRCommandListener.ASRListenerType type) throws RemoteException {
        mListenerType = type;
        setASRResultMode(mResultMode);
    }

    public void setASRResultMode(int mode) throws RemoteException {
        mResultMode = mode;
        IAliTVASR service = mService;
        if (service != null) {
            service.setResultMode(mContext.getPackageName(), mode | mListenerType.mMode);
        }
    }

    public void setAliTVASREnable(boolean enable) throws RemoteException {
        mEnable = enable;
        IAliTVASR service = mService;
        if (service != null) {
            service.setAliTVASREnable(mContext.getPackageName(), enable);
        }
    }

    private void register() throws RemoteException {
        IAliTVASR service = mService;
        if (service != null) {
            String pkg = mContext.getPackageName();
            service.registerCallback(pkg, mCallback, mShowUI);
            service.setResultMode(pkg, mResultMode | mListenerType.mMode);
            service.setAliTVASREnable(pkg, mEnable);
        }
    }

    private void notifyServiceStatus(OnASRCommandListener.ASRServiceStatus status) {
        OnASRCommandListener l = mListener;
        if (l != null) {
            l.onASRServiceStatusUpdated(status);
        }
    }
}
