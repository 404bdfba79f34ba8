/*
 * Lets ClientListenerImpl record the id of the client that last sent data.
 */
package com.alibaba.ailabs.tg.sdk;

public interface ICallback {
    public void setCid(int cid);

}
