/* Stand-in for the remote-config client's listener (com.taobao.orange): told when a namespace's configs are there. */
package com.taobao.orange;

public interface OrangeConfigListenerV1 {
    void onConfigUpdate(String namespace, boolean fromCache);
}
