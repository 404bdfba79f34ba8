/*
 * Defines a single integer constant, value zero, for the daemon-connected message.
 */
package com.yunos.tv.remoteassistant.daemon;

public class Constants {
    public static final int MSG_DAEMON_CONNECTED = 0;
}
