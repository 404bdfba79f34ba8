/*
 * Callback contract for the daemon link: connection notice, state query, event handling.
 */
package com.yunos.tv.remoteassistant.daemon;

public interface IDaemonConnector {
    void onDaemonConnected();
    boolean isDaemonConnected();
    boolean onEvent(int code, String rawEvent, String cooked[]);
}
