/*
 * Base for session items: it keeps the application context and the SessionManager, and leaves
 * execute to subclasses, which can hand a result to the manager's text pre-processing through
 * processText.
 */
package com.yunos.tv.kernel.session.item;

import android.content.Context;

import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolExtra;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.kernel.session.SessionManager;

public abstract class AbstractSession {
    protected static final String TAG = "AbstractSession";
    protected Context mContext;

    private SessionManager mSessionManager;

    public AbstractSession(Context context, SessionManager mgr) {
        mSessionManager = mgr;
        // Holds the application context rather than the one passed in, so a session does not keep
        // an Activity alive.
        mContext = context.getApplicationContext();
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }
    public ReturnCode processText(ProtocolData protocolData, boolean fulltext, String text) {
        final SessionManager sessionManager = mSessionManager;

        // Without a manager the text is not processed and CONTINUE is returned.
        return sessionManager != null ?
                sessionManager.preProcessResult(protocolData, text, fulltext) : ReturnCode.CONTINUE;
    }

    public abstract ReturnCode execute(ProtocolData result, ProtocolExtra params);
}
