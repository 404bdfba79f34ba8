/*
 * Receives daemon callbacks, which DaemonExecutorImpl's proxy forwards here: it records the
 * connection when onDaemonConnected is called and logs each incoming event.
 */
package com.yunos.tv.remoteassistant.daemon;

import com.alibaba.ailabs.genisdk.utils.LogUtils;

public class DaemonConnectorImpl implements IDaemonConnector {
    private static final String TAG = "DeamonExecutorImpl";
    /**
     * Starts false and is only set to true, by onDaemonConnected; no method here clears it.
     */
    private boolean mIsDaemonConnected;

    @Override
    public void onDaemonConnected() {
        LogUtils.d("onDaemonConnected");
        mIsDaemonConnected = true;
    }

    @Override
    public boolean isDaemonConnected() {
        return mIsDaemonConnected;
    }

    @Override
    public boolean onEvent(int code, String raw, String cooked[]) {
        // Both branches log the same text, and every event returns true, which the callback
        // contract treats as consumed.
        switch (code) {
            case CommandResponseCode.RemoteRawCmd: //600
                LogUtils.d("code : " + code + "raw : " + raw);
                break;
            default:
                LogUtils.d("code : " + code + "raw : " + raw);
                break;
        }
        return true;
    }

    /**
     * Response codes; only RemoteRawCmd (600) is read, by the switch above.
     */
    class CommandResponseCode {
        public static final int ActionInitiated = 100;
        public static final int CommandOkay = 200;
        public static final int OperationFailed = 400;
        public static final int CommandSyntaxError = 500;
        public static final int CommandParameterError = 501;
        public static final int RemoteRawCmd = 600;
    }

}
