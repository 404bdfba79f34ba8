/*
 * Relays traffic between the IoT core and an app-side listener. Requests enter through request(),
 * are posted as Messages to a private "iot-agent" HandlerThread, and are handed on that thread to
 * the IDeviceNotify set through setDeviceNotify. Commands travel the other way, from command()
 * into IoTCore. The instance is a lazily created singleton. initIoTCore must run first, because
 * while mIoTCore is null command() returns -1 and setUserAccoutId does nothing.
 */
package com.zenratra.iot.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenratra.iot.intf.IDeviceNotify;
import com.zenratra.iot.utils.IoTLog;
import com.zenratra.iot.utils.command_t;
import com.zenratra.iot.utils.request_t;

public class IoTAgent {
    private final static String TAG = "IoTAgent";

    private static volatile IoTAgent singleInstance = null;

    protected IoTCore mIoTCore = null;

    protected Handler mIoTAgentHander;
    protected HandlerThread mIoTAgentThread;

    protected IDeviceNotify mIDeviceNotify = null;

    private IoTAgent() {
        /*
         * create a thread to handle task from service
         */
        mIoTAgentThread = new HandlerThread("iot-agent");
        mIoTAgentThread.start();

        // The handler overrides dispatchMessage instead of handleMessage, so the listener sees
        // each message after the default dispatch has run. The cast assumes msg.obj is a
        // request_t, which is what request() posts.
        mIoTAgentHander = new Handler(mIoTAgentThread.getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);

                /*
                 * get the request information
                 */
                request_t req = (request_t) msg.obj;

                /*
                 * service has sent the request, pass it on to the notify listener
                 */
                if (req != null) {
                    // The listener is read on the agent thread, and with none set the request is
                    // dropped without a log.
                    if (mIDeviceNotify != null)
                        mIDeviceNotify.onNotify(req);
                }
            }
        };
    }

    public static IoTAgent getInstance() {
        // Double-checked locking: the volatile field means other threads see only a fully built
        // instance, and the lock stops two first callers from each creating one.
        if (singleInstance == null) {
            synchronized (IoTAgent.class) {
                if (singleInstance == null) {
                    singleInstance = new IoTAgent();
                }
            }
        }

        return singleInstance;
    }

    public int request(request_t req) {
        if (req == null) {
            return -1;
        }

        /* send the request to the handler in the task thread */
        Message msg = Message.obtain(mIoTAgentHander, req.type.code, req);
        mIoTAgentHander.sendMessage(msg);

        return 0;
    }

    public int command(command_t cmd) {

        if (mIoTCore != null)
            return mIoTCore.command(cmd);

        return -1;
    }

    public boolean initIoTCore(Context context) {
        mIoTCore = IoTCore.getInstance();
        if (mIoTCore != null) {
            mIoTCore.init(context);
            return true;
        } else {

            IoTLog.e("IoTAgentFatal Error: failed to create IOTCore, exit");

            return false;
        }
    }

    /* set the user account id */
    public void setUserAccoutId(String userid) {
        if (mIoTCore != null)
            mIoTCore.setUserAccountId(userid);
    }

    /**
     * Only the first listener sticks, and later calls are ignored once one is set. A null argument
     * leaves the slot open.
     */
    public void setDeviceNotify(IDeviceNotify instance) {
        if (mIDeviceNotify == null) {
            mIDeviceNotify = instance;
        }
    }

}
