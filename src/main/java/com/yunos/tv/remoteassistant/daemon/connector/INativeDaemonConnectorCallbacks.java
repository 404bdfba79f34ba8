package com.yunos.tv.remoteassistant.daemon.connector;

/**
 * Packaged copy loaded when the framework interface is absent; method names must match the proxy's
 * name checks.
 */
interface INativeDaemonConnectorCallbacks {
    /**
     * Called when an event is received from the daemon.
     *
     * @param code the code number of the event
     * @param raw the raw text of the event
     * @param cooked the cooked arguments of the event
     * @return true to consume the event
     */
    boolean onEvent(int code, String raw, String[] cooked);

    /**
     * Called when the connection to the daemon is established.
     */
    void onDaemonConnected();

}
