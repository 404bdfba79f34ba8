/*
 * A lazily created singleton that connects an IoTAgent with a bound Android control service.
 * Construction starts binding the service in this app's package and initialises the agent with an
 * IoTDeviceNotify built around this adapter. Inbound command JSON enters through dispatchCommand,
 * which maps commandName to a command_type_t and forwards the payload to the agent. Outbound
 * status, bind and discovery reports, and the bind-list request, go to the service through
 * sendMessage with a message name and "device". mCallBack exists only while the service is
 * connected, and each connection immediately triggers a bind-list request.
 */
package com.zenratra.iot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alibaba.ailabs.genilibrary.IControlServiceInterface;
import com.alibaba.ailabs.utils.ContextProvider;
import com.zenratra.iot.core.IoTAgent;
import com.zenratra.iot.core.IoTDeviceNotify;
import com.zenratra.iot.intf.IDeviceNotify;
import com.zenratra.iot.utils.IoTLog;
import com.zenratra.iot.utils.command_t;
import com.zenratra.iot.utils.command_type_t;

import org.json.JSONObject;

public class IotBridgeAdapter {

    /**
     * volatile is required for the double-checked locking in getInstance, so other threads see a
     * fully constructed instance.
     */
    private static volatile IotBridgeAdapter singleInstance = null;
    private IoTAgent mIotAgent;
    private IDeviceNotify mIDeviceNotify;
    /**
     * Binder proxy to the control service: null until onServiceConnected runs and again after a
     * disconnect. Each sender catches Exception, so a call while it is null ends in a logged error
     * rather than a crash.
     */
    private IControlServiceInterface mCallBack;


    /**
     * Internal codes returned by getCmdTypeByName; any unrecognised name gives -1 instead.
     */
    private static final int CTR_IOT_DEVICE_RESPONSE = 1;
    private static final int CTR_IOT_DEVICE_DIRECTIVE = 2;
    private static final int CTR_IOT_DEVICE_SEARCH = 3;
    private static final int CTR_IOT_BIND_LIST_RESP = 4;
    private static final int CTR_IOT_DEVICE_BIND = 5;
    private static final int CTR_IOT_DEVICE_UNBIND = 6;

    private IotBridgeAdapter() {

        Intent intent = new Intent();
        Context ctx = ContextProvider.getApplicationContext();

        intent.setAction("alibaba.ailabs.genisdk.android.control.service");
        intent.setPackage(ctx.getPackageName());

        // bindService only starts binding; ret says whether that began. mCallBack is filled later
        // by the connection callback, and start runs regardless of ret.
        boolean ret = ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        IoTLog.d("<IotBridgeAdapter>[IotBridgeAdapter] bindService: " + intent.getAction() + " ret is :" + ret);

        // Must be assigned before start, which hands this notifier to the agent.
        this.mIDeviceNotify = new IoTDeviceNotify(this);
        start(ctx);
    }


    public static IotBridgeAdapter getInstance() {
        if (IotBridgeAdapter.singleInstance == null) {
            synchronized (IotBridgeAdapter.class) {
                if (IotBridgeAdapter.singleInstance == null) {
                    IotBridgeAdapter.singleInstance = new IotBridgeAdapter();
                }
            }
        }
        return IotBridgeAdapter.singleInstance;
    }

    private void sendCmdToIotManager(command_type_t type, String data) {
        command_t cmd = new command_t(type, data);
        IoTLog.d("<IotBridgeAdapter>[sendCmdToIotManager] cmd: " + cmd.toString());
        // Null when IoTAgent.getInstance returned null during start; commands are then dropped
        // with an error log.
        if (this.mIotAgent == null) {
            IoTLog.e("<IotBridgeAdapter>[sendCmdToIotManager] IoT Agent instance is null!");
            return;
        }
        this.mIotAgent.command(cmd);
    }

    private void start(Context context) {

        this.mIotAgent = IoTAgent.getInstance();

        if (mIotAgent == null) {
            IoTLog.d("<IotBridgeAdapter>[start] IoT Agent instance is null!");
            return;
        } else {
            this.mIotAgent.initIoTCore(context);
            this.mIotAgent.setDeviceNotify(this.mIDeviceNotify);
        }
    }

    public void setUserAccountId(String userid) {
        this.mIotAgent.setUserAccoutId(userid);
    }

    public void sendStateChangeToServer(String data) {


        // A null report is dropped; the other outbound senders follow the same pattern with
        // different message names.
        if (data == null) {
            IoTLog.d("<IotBridgeAdapter>[sendStateChangeToServer] IoT device data is null !");
            return;
        }

        IoTLog.d("<IotBridgeAdapter>[sendStateChangeToServer] param = " + data);
        try {
            mCallBack.sendMessage("subDeviceStatus", "device", data);
        } catch (Exception e) {
            IoTLog.e("<IotBridgeAdapter>[sendStateChangeToServer] sendMessage error: " + e.getMessage());
        }
    }

    public void dispatchCommand(String cmd) {

        if (cmd == null) {
            IoTLog.e("<IotBridgeAdapter>[dispatchCommand] cmd is null");
            return;
        }

        IoTLog.d("<IotBridgeAdapter>[dispatchCommand] cmd is " + cmd);

        JSONObject obj;
        try {

            // Unparsable input is logged and dropped. Expected shape, for example:
            // {"commandName":"subDeviceMatch","payload":...}.
            obj = new JSONObject(cmd);

        } catch (Exception e) {

            IoTLog.e("<IotBridgeAdapter>[dispatchCommand] new JSONObject failed error is : " + e.getMessage());
            return;
        }

        // optString returns "" for a missing key, so an absent commandName maps to -1 and falls
        // into the default branch, doing nothing. For the example above, "subDeviceMatch" gives
        // CTR_IOT_DEVICE_BIND (5), then sendBindCmd, then CMD_BIND with the payload.
        String cmdname = obj.optString("commandName");
        IoTLog.d("<IotBridgeAdapter>[dispatchCommand] subtype " + cmdname);
        String payload = obj.optString("payload");
        IoTLog.d("<IotBridgeAdapter>[dispatchCommand] payload " + payload);

        int cmdtype = getCmdTypeByName(cmdname);
        switch (cmdtype) {
            case CTR_IOT_DEVICE_DIRECTIVE:
                sendIotDirective(payload);
                break;
            case CTR_IOT_BIND_LIST_RESP:
                sendBindListInfo(payload);
                break;
            case CTR_IOT_DEVICE_SEARCH:
                startSearch(payload);
                break;
            case CTR_IOT_DEVICE_BIND:
                sendBindCmd(payload);
                break;
            // Responses are only logged and never forwarded to the agent.
            case CTR_IOT_DEVICE_RESPONSE:
                IoTLog.d("<IotBridgeAdapter>[dispatchCommand] CTR_IOT_DEVICE_RESPONSE " + cmd);
                break;
            case CTR_IOT_DEVICE_UNBIND:
                sendUnbindCmd(payload);
                break;
            default:
                break;
        }
    }

    public void sendBindToServer(String data) {

        if (data == null) {
            IoTLog.d("<IotBridgeAdapter>[sendBindToServer] IoT device data is null !");
            return;
        }

        IoTLog.d("<IotBridgeAdapter>[sendBindToServer] param = " + data);

        try {
            mCallBack.sendMessage("subDeviceBind", "device", data);
        } catch (Exception e) {
            IoTLog.e("<IotBridgeAdapter>[sendBindToServer] error = " + e.getMessage());
        }
    }

    private void sendIotDirective(String cmd_param) {
        sendCmdToIotManager(command_type_t.CMD_CONTROL, cmd_param);
    }

    private void sendBindListInfo(String cmd_param) {
        sendCmdToIotManager(command_type_t.CMD_BIND_LIST_INFO, cmd_param);
    }

    private void sendBindCmd(String cmd_param) {
        sendCmdToIotManager(command_type_t.CMD_BIND, cmd_param);
    }

    private void sendUnbindCmd(String cmd_param) {
        sendCmdToIotManager(command_type_t.CMD_UNBIND, cmd_param);
    }

    private void startSearch(String cmd_param) {
        sendCmdToIotManager(command_type_t.CMD_SEARCH, cmd_param);
    }


    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            IoTLog.d("<IotBridgeAdapter>[onServiceConnected] name: " + className.toString());
            mCallBack = IControlServiceInterface.Stub.asInterface(service);
            IoTLog.d("<IotBridgeAdapter>[onServiceConnected] call bindListRequest ");

            // Runs on every (re)connection, so the bind list is requested again after each
            // reconnect.
            bindListRequest();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            IoTLog.d("<IotBridgeAdapter>[onServiceDisconnected] name: " + className.toString());
            mCallBack = null;
        }
    };


    public void bindListRequest() {

        IoTLog.d("<IotBridgeAdapter>[bindListRequest] begn ");
        try {
            // Sends "{}" as the body. Failures, including a call made before the service connects,
            // are logged only.
            mCallBack.sendMessage("subDeviceList", "device", "{}");
        } catch (Exception e) {
            IoTLog.e("<IotBridgeAdapter>[bindListRequest] error " + e.getMessage());
        }
    }

    public void sendDiscoveryInfo(String data) {

        if (data == null) {
            IoTLog.d("<IotBridgeAdapter>[sendDiscoveryInfo] IoT device data is null !");
            return;
        }

        IoTLog.d("<IotBridgeAdapter>[sendDiscoveryInfo] param = " + data);

        try {
            mCallBack.sendMessage("subDeviceReport", "device", data);
        } catch (Exception e) {
            IoTLog.e("<IotBridgeAdapter>[sendDiscoveryInfo] error: e" + e.getMessage());
        }
    }

    /**
     * A null name or any name outside these six yields -1, which dispatchCommand ignores.
     */
    private int getCmdTypeByName(String name) {
        if (name != null) {
            switch (name) {
                case "subDeviceListResponse":
                    return CTR_IOT_BIND_LIST_RESP;
                case "subDeviceDirective":
                    return CTR_IOT_DEVICE_DIRECTIVE;
                case "subDeviceResponse":
                    return CTR_IOT_DEVICE_RESPONSE;
                case "subDeviceSearch":
                    return CTR_IOT_DEVICE_SEARCH;
                case "subDeviceMatch":
                    return CTR_IOT_DEVICE_BIND;
                case "subDeviceUnbind":
                    return CTR_IOT_DEVICE_UNBIND;
            }
        }
        return -1;
    }
}
