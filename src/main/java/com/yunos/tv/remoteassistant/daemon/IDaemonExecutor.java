/*
 * Sends a named command with arguments and returns its result.
 */
package com.yunos.tv.remoteassistant.daemon;

public interface IDaemonExecutor {
    Object execute(String cmd, Object ...params);
}
