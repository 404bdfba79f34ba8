/*
 * Declares a session-based recorder: callers pass a session id to start, stop and cancel, and
 * CODE_RECORD_UNKNOWN marks that no session is current.
 */
package com.yunos.tv.kernel.speech;

public interface IRecord {
    public final static int CODE_RECORD_UNKNOWN = -1;


    public void setSessionId(int sessionId);

    public void setListener(final IRecordListener listener);

    public boolean start(int sessionId, String language);

    public void stop(int sessionId);

    public void cancel(int sessionId);

    public void destroy();
}
