/*
 * Callbacks an app implements to receive client data, client online or offline changes, and module
 * arrivals.
 */
package com.alibaba.ailabs.tg.sdk;

public interface IReceiveListener {
    public static final int STATUS_CLIENT_ONLINE = 1;
    public static final int STATUS_CLIENT_OFFLINE = 2;

    public void onReceivePackageFromClient(int cid, byte[] buf);

    public void onClientStateChanged(int cid, int status);

    public void onModuleEnter(int modId);
}
