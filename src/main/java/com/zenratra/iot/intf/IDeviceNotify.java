/*
 * Callback through which a request_t is delivered to a listener.
 */
package com.zenratra.iot.intf;

import com.zenratra.iot.utils.request_t;

public interface IDeviceNotify {
    
    void onNotify(request_t request);

}
