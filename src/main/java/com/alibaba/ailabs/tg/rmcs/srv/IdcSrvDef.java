/*
 * Holds the callback interface for client login and leave events.
 */
package com.alibaba.ailabs.tg.rmcs.srv;

public class IdcSrvDef {
    public interface IRcsClientListener {
        void onRcsClientLogin(IdcClient client);
        void onRcsClientLeave(IdcClient client);
    }
}
