/* Stand-in for the ASR client SDK (com.yunos.tv.alitvasrsdk): its helpers. */
package com.yunos.tv.alitvasrsdk;

import android.os.IBinder;

import com.yunos.tv.alitvasr.IAliTVASRCallback;

public class CommonUtils {

    /**
     * Whether the client behind the callback can take a command now: its binder is alive (a binder
     * does not tell its owner's process, so liveness is what can be checked).
     */
    public static boolean isForeground(IAliTVASRCallback callback) {
        if (callback == null) {
            return false;
        }
        IBinder binder = callback.asBinder();
        return binder != null && binder.isBinderAlive();
    }
}
