/*
 * Session item that stores an action string set by callers; execute ignores its arguments and
 * always returns CONTINUE.
 */
package com.yunos.tv.kernel.session.item;

import android.content.Context;

import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolExtra;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.kernel.session.SessionManager;

public class SettingSession extends AbstractSession {
    private String mAction;
    public SettingSession(Context context, SessionManager mgr) {
        super(context, mgr);
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    private boolean processAction(String action) {
        boolean isSuccess = false;

        return isSuccess;
    }

    public ReturnCode execute(ProtocolData result, ProtocolExtra params) {
        return ReturnCode.CONTINUE;
    }
}
