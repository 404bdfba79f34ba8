/*
 * Callbacks a recorder fires during a session; each carries the session id so a receiver can drop
 * events of a session that is no longer current.
 */
package com.yunos.tv.kernel.speech;

public interface IRecordListener {

    public abstract void onRecordStart(int sessionId);

    public abstract void onStream(int sessionId, String text, boolean isFinished);

    public abstract void onVolume(int sessionId, int volume);

    public abstract void onRecordEnd(int sessionId);

    public abstract void onRecordError(int sessionId, int errorCode);
}
