/*
 * Connects the inherited IoT service framework to a Bluetooth LE mesh of lights. JSON commands
 * reaching command are parsed and turned into messages for a private handler thread, and that
 * thread drives the GATT manager to scan, bond, unbond, switch lights and set color or brightness.
 * The GATT manager reports back through the callback methods. These either post more messages to
 * the same handler or update the inherited local device list and upload bound, found and
 * state-change records. Devices are keyed by id in the list and addressed on the mesh by a
 * two-byte little-endian address, which also forms the hex tail of each device token. Auto-connect
 * repeats timed scans, and each scan timeout schedules the next one while devices are known.
 */
package com.zenratra.iot.btmesh;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenratra.iot.btmesh.intf.IGattManagerCallback;
import com.zenratra.iot.btmesh.utils.BTDevice;
import com.zenratra.iot.btmesh.utils.MeshLog;
import com.zenratra.iot.core.IoTDeviceBase;
import com.zenratra.iot.core.IoTServiceBase;
import com.zenratra.iot.utils.Arrays;
import com.zenratra.iot.utils.DevAction_t;
import com.zenratra.iot.utils.DevBindListInfo_t;
import com.zenratra.iot.utils.DevBoundInfo;
import com.zenratra.iot.utils.DevControlInfo_t;
import com.zenratra.iot.utils.DeviceFoundInfo;
import com.zenratra.iot.utils.DeviceStateChangeInfo;
import com.zenratra.iot.utils.JsonParser;
import com.zenratra.iot.utils.command_t;
import com.zenratra.iot.utils.command_type_t;
import com.zenratra.iot.utils.search_type_t;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts both as the framework service and as the GATT manager's callback, so every command and
 * every manager event passes through the one handler built in the constructor.
 */
public class TelinkService extends IoTServiceBase implements IGattManagerCallback {
    /**
     * Message codes for the handler. Codes 100 to 107 are posted by this class, and the handler
     * offers every message to the GATT manager before it reaches the switch below.
     */
    public static final int MSG_CMD_SCAN_AUTO_CONNECT       = 100;
    public static final int MSG_CMD_BOND_DEVICE             = 101;
    public static final int MSG_CMD_UNBOND_DEVICE           = 102;
    public static final int MSG_CMD_CONTROL_ON_OFF          = 103;
    public static final int MSG_CMD_CONTROL_COLOR           = 104;
    public static final int MSG_CMD_CONTROL_BRIGHTNESS      = 105;
    public static final int MSG_CMD_CHECK_NEED_UNBOND_DEVICES = 106;
    public static final int MSG_FOUND_DEVICE                = 107;
    /**
     * Timer message codes. A pending timeout is cancelled with removeMessages before a new scan or
     * bond starts, so at most one is pending at a time.
     */
    public static final int MSG_SCAN_TIMEOUT = 401;
    public static final int MSG_SERVER_BOND_TIMEOUT = 402;
    public static final int MSG_GETSATUS = 403;

    /**
     * An auto-connect scan lasts 10 s. The next one starts 20 s after a timeout, so devices are
     * searched for about 10 s in every 30 s.
     */
    private static final int LE_AUTO_CONNECT_SCAN_TIMEOUT_MS       = 10000;
    private static final int LE_AUTO_CONNECT_SCAN_INTERVAL_MS      = 20000;


    /**
     * Scanning for new devices to add to the mesh lasts 60 s before onScanTimeout returns to
     * auto-connect mode.
     */
    private static final int LE_NEW_DEVICE_SCAN_TIMEOUT_MS  = 60000;

    /**
     * Service modes, each a distinct power of two. Only setMode writes the field below;
     * onScanTimeout switches the GATT manager's own op mode instead.
     */
    public static final int MODE_IDLE = 1;
    public static final int MODE_AUTO_CONNECT = 2;
    public static final int MODE_SCAN_ADD_MESH = 4;
    public static final int MODE_OTA = 16;

    /**
     * Atomic so that getMode can read it from any thread without locking; setMode still
     * synchronizes on the service.
     */
    private final AtomicInteger mode = new AtomicInteger(MODE_IDLE);
    private Context mContext;
    private BTGattManager mGattMgr;
    /**
     * Creates the GATT manager with this service as its callback, switches Bluetooth on if it is
     * off, and starts the handler thread. The handler and its thread are the inherited mHander and
     * mHanderThread fields, so messages must not be posted before this constructor finishes.
     */
    public TelinkService(Context context) {
        super("telink");
        mContext = context;
        // The service is passed twice: once as the context-owning service and once as the
        // IGattManagerCallback receiving events.
        mGattMgr = new BTGattManager(context, this, this);
        if (!LeBluetooth.getInstance(mContext).isEnabled()) {
            LeBluetooth.getInstance(mContext).enable(mContext);
        }
        setMode(MODE_IDLE);
        // Every command and every GATT event is handled on this one thread, so handleMessage never
        // runs twice at the same time.
        mHanderThread = new HandlerThread("iot-mesh");
        mHanderThread.start();
        mHander = new Handler(mHanderThread.getLooper()){
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MeshLog.d("<TelinkService>[handleMessage] msg "+msg);
                if(msg == null){
                    return;
                }
                // The GATT manager gets first refusal. It consumes its own message codes posted
                // through notifySendMessage and returns true; only the rest fall through to the
                // switch.
                if(mGattMgr != null && mGattMgr.HandlerMessage(msg)){
                    return;
                }
                switch (msg.what){
                    case MSG_CMD_SCAN_AUTO_CONNECT:
                        scanAutoConnect();
                        break;
                    case MSG_CMD_BOND_DEVICE:
                        bondDevice((BTDevice) msg.obj);
                        break;
                    case MSG_CMD_CONTROL_ON_OFF: {
                        // arg1 carries the mesh address, masked to 16 bits. 0xFFFF is the value
                        // command sends when an action targets every light.
                        int meshAddr = msg.arg1 & 0xFFFF;
                        // command leaves value at -1 when the power value is neither "on" nor
                        // "off". That negative arg2 is dropped here instead of being sent as 0xFF.
                        if(msg.arg2 < 0){
                            MeshLog.d("<TelinkService>[handleMessage]MSG_CMD_CONTROL_ON_OFF invlid cmd value=" + msg.arg2);
                            break;
                        }
                        int on = msg.arg2 & 0xFF;
                        mGattMgr.controlOnOff(meshAddr, on);
                        break;
                    }
                    case MSG_CMD_CONTROL_COLOR: {
                        int meshAddr = msg.arg1 & 0xFFFF;
                        controlLightColor(meshAddr, msg.arg2);
                        break;
                    }
                    case MSG_CMD_CONTROL_BRIGHTNESS: {
                        int meshAddr = msg.arg1 & 0xFFFF;
                        // Only the low byte is kept. For example, arg2 = 80 gives brightness 80;
                        // controlBrightness then caps positive values at 100.
                        byte brightness = (byte) (msg.arg2 & 0xFF);
                        controlBrightness(meshAddr, brightness);
                        break;
                    }
                    case MSG_SERVER_BOND_TIMEOUT:
                        onServerBondTimeout();
                        break;
                    case MSG_SCAN_TIMEOUT:
                        onScanTimeout(msg.arg1);
                        break;
                    case MSG_FOUND_DEVICE:
                        onDeviceFound((BTDevice) msg.obj);
                        break;
                    case MSG_CMD_UNBOND_DEVICE: {
                        int meshAddr = msg.arg1 & 0xFFFF;
                        unbondDevice(meshAddr);
                        break;
                    }
                    case MSG_CMD_CHECK_NEED_UNBOND_DEVICES:
                        MeshLog.d("<TelinkService>[handleMessage]MSG_CMD_CHECK_NEED_UNBOND_DEVICES");
                        checkUnbondDevices();
                        break;
                    default:
                        MeshLog.d("<TelinkService>[handleMessage]error: Unknown Message=" + msg.what);
                }
            }
        };
    }

    /**
     * Parses the JSON in cmd.cmd according to its type and queues handler messages, so no GATT
     * work happens on the caller's thread. ret stays -1 unless a path sets it to 0: an empty
     * control list or a single broadcast power command.
     */
    @Override
    public int command(command_t cmd) {
        MeshLog.d("<TelinkService>[command]: " + cmd.toString());
        int ret = -1;
        int value = -1;
        switch (cmd.type){
            case CMD_CONTROL: {
                JsonParser parser = new JsonParser(cmd.cmd, command_type_t.CMD_CONTROL);
                DevAction_t action;
                // A non-null action means the command applies to every device of a type. It then
                // goes to address 0xFFFF in the else branch, and the per-device list is not
                // parsed.
                action = parser.getOperateAllFlag();
                if (null == action) {
                    MeshLog.d("<TelinkService>[command] Control device one by one.");
                    parser.parseCmdControl("telink");
                    Vector<DevControlInfo_t> dev_control_list;
                    dev_control_list = parser.getDevControlInfoList();
                    int size = mLocalDeviceManager.getDevicelistSize();
                    MeshLog.d("<TelinkService>[command] Control device size :" + size);
                    // An empty control list is only logged and returns 0; no message is posted.
                    if (dev_control_list.size() == 0) {
                        MeshLog.e("<TelinkService>[command]error:json parser Failed,devSize=" + size + ",ctlSize=" + dev_control_list.size());
                        ret = 0;
                        break;
                    }
                    // When every local device gets an entry (more than one) and the first entry is
                    // a power action, one broadcast replaces the per-device messages. For example,
                    // 3 devices and 3 entries whose first is powerstate "on" send a single message
                    // with arg1 0xFFFF and arg2 1, and the remaining entries are not read.
                    if((size == dev_control_list.size()) && (size > 1)){
                        DevControlInfo_t ctrl_info = dev_control_list.get(0);
                        if(ctrl_info.action.act_attribute.equals("powerstate")){
                            if (ctrl_info.action.act_value.equals("off")) {
                                value = 0;
                            } else if (ctrl_info.action.act_value.equals("on")) {
                                value = 1;
                            }
                            mHander.sendMessage(Message.obtain(mHander, MSG_CMD_CONTROL_ON_OFF, 0xFFFF,value));
                            ret = 0;
                            break;
                        }
                    }
                    for (int i = 0; i < dev_control_list.size(); i++) {
                        // Reset for each entry so that an unrecognized power value leaves -1,
                        // which the handler then rejects.
                        value = -1;
                        DevControlInfo_t dev_ctrl_info;
                        dev_ctrl_info = dev_control_list.get(i);
                        // The target address comes from the token's hex tail, so entries whose
                        // token lacks the address-dash prefix cannot be resolved.
                        int meshAddr = getMeshAddrFromToken(dev_ctrl_info.dev_token);
                        if (dev_ctrl_info.action.act_attribute.equals("powerstate")) {
                            if (dev_ctrl_info.action.act_value.equals("off")) {
                                value = 0;
                            } else if (dev_ctrl_info.action.act_value.equals("on")) {
                                value = 1;
                            }
                            MeshLog.d("<TelinkService>[command]send MSG_CMD_CONTROL_ON_OFF(" + meshAddr + "," + value + ")");
                            mHander.sendMessage(Message.obtain(mHander, MSG_CMD_CONTROL_ON_OFF, meshAddr,value));
                        }
                        else if (dev_ctrl_info.action.act_attribute.equals("color")) {
                            value = toRgbValue(dev_ctrl_info.action.act_value);
                            mHander.sendMessage(Message.obtain(mHander, MSG_CMD_CONTROL_COLOR, meshAddr,value));
                        } else if (dev_ctrl_info.action.act_attribute.equals("brightness")) {
                            // Absolute brightness is passed through unchanged; the handler keeps
                            // the low byte, and controlBrightness caps positive values at 100.
                            value = Integer.parseInt(dev_ctrl_info.action.act_value);
                            MeshLog.d("<TelinkService>[command]send MSG_CMD_CONTROL_BRIGHTNESS(" + meshAddr + "," + value + ")");
                            mHander.sendMessage(Message.obtain(mHander, MSG_CMD_CONTROL_BRIGHTNESS, meshAddr,value));
                        } else if (dev_ctrl_info.action.act_attribute.equals("brightnessStep")) {
                            BTDevice dev = getDeviceByMeshAddr(meshAddr);
                            if(dev == null){
                                MeshLog.e("<TelinkService>[command]dev is NULL(" + meshAddr + ")");
                                ret = -1;
                                break;
                            }
                            int brightness = dev.getBrightness();
                            int step = Integer.parseInt(dev_ctrl_info.action.act_value);
                            if (dev_ctrl_info.action.act_name.equals("AdjustDownBrightness")) {
                                // Example: stored brightness 10 and "AdjustDownBrightness" by 20
                                // gives -10, which the clamp below raises to 5. An unknown
                                // act_name leaves -1, which also becomes 5.
                                value = brightness - step;
                            } else if (dev_ctrl_info.action.act_name.equals("AdjustUpBrightness")) {
                                value = brightness + step;
                            }
                            // Keeps a stepped brightness between 5 and 100, so stepping down never
                            // turns the light fully off.
                            if (value < 5) {
                                value = 5;
                            } else if (value > 100) {
                                value = 100;
                            }
                            MeshLog.d("<TelinkService>[command]send MSG_CMD_CONTROL_BRIGHTNESS(" + meshAddr + "," + value + ")");
                            mHander.sendMessage(Message.obtain(mHander, MSG_CMD_CONTROL_BRIGHTNESS, meshAddr,value));
                        }
                    }
                }
                else {
                    // A type of "all" or "light" is accepted; other device types are ignored
                    // without a message.
                    if (action.dev_type.equals("all") || action.dev_type.equals("light")) {
                        if (action.act_attribute.equals("powerstate")) {
                            if (action.act_value.equals("off")) {
                                value = 0;
                            } else if (action.act_value.equals("on")) {
                                value = 1;
                            }
                            mHander.sendMessage(Message.obtain(mHander, MSG_CMD_CONTROL_ON_OFF, 0xFFFF,value));
                        } else if (action.act_attribute.equals("color")) {
                            value = toRgbValue(action.act_value);
                            mHander.sendMessage(Message.obtain(mHander, MSG_CMD_CONTROL_COLOR, 0xFFFF,value));
                        } else if (action.act_attribute.equals("brightness")) {
                            value = Integer.parseInt(action.act_value);
                            // This overload of obtain also sets obj, to 0; the handler reads only
                            // arg1 and arg2.
                            mHander.sendMessage(Message.obtain(mHander, MSG_CMD_CONTROL_BRIGHTNESS, 0xFFFF, value, 0));
                        }
                    }
                }
                break;
            }
            // Rebuilds the local list from the server's bound-device list. An id already present
            // is kept as it is, and a new id becomes a bonded BTDevice whose address is taken from
            // its token.
            case CMD_BIND_LIST_INFO:{
                JsonParser parser = new JsonParser(cmd.cmd, command_type_t.CMD_BIND_LIST_INFO);
                parser.parseCmdBindListInfo("telink");
                Vector<DevBindListInfo_t> dev_bind_info_list;
                dev_bind_info_list = parser.getDevBindInfoList();
                for(int i = 0; i < dev_bind_info_list.size(); i++){
                    DevBindListInfo_t dev_bind_info;
                    dev_bind_info = dev_bind_info_list.get(i);
                    if(((BTDevice)mLocalDeviceManager.getDeviceById(dev_bind_info.dev_id)) == null){
                        BTDevice dev = new BTDevice();
                        dev.setDeviceId(dev_bind_info.dev_id);
                        dev.setDeviceToken(dev_bind_info.dev_token);
                        int meshaddress = getMeshAddrFromToken(dev_bind_info.dev_token);
                        byte[] meshAdd = new byte[2];
                        // Stores the address little-endian. For example, token tail "1a" gives 26,
                        // stored as {0x1A, 0x00}.
                        meshAdd[0] = (byte)(meshaddress &0xFF);
                        meshAdd[1] = (byte)(meshaddress >> 8 &0XFF);
                        dev.setMeshAddr(meshAdd);
                        dev.setBonded(true);
                        mLocalDeviceManager.addDevice(dev.getDeviceId(), dev);
                        MeshLog.d("<TelinkService>[command]CMD_BIND_LIST_INFO");
                    }
                    else{
                        MeshLog.e("<TelinkService>[command]CMD_BIND_LIST_INFO,the device is exist !");
                    }
                }
                int size = mLocalDeviceManager.getDevicelistSize();
                // Defaults to auto-connect if there is no GATT manager, so a non-empty list still
                // starts scanning.
                int mode = MODE_AUTO_CONNECT;
                if(mGattMgr != null){
                    mode = mGattMgr.getOpMode();
                }
                MeshLog.d("<TelinkService>[command] CMD_BIND_LIST_INFO, deviceSize=" + size + " ,opmode="+mode);
                // Auto-connect starts only when there is something to reconnect to and no
                // new-device scan or other mode is running.
                if (size > 0 && mode == MODE_AUTO_CONNECT) {
                    mHander.sendMessage(Message.obtain(mHander, MSG_CMD_SCAN_AUTO_CONNECT, 0,0));
                }
                break;
            }
            case CMD_BIND:{
                JsonParser parser = new JsonParser(cmd.cmd,command_type_t.CMD_BIND);
                String device_id = parser.getStringByNode("subDeviceId");
                // "match" chooses between starting a bond (true) and cancelling the pending one
                // (false) for the same device id.
                boolean needMatch = parser.getBooleanByNode("match");
                MeshLog.d("<TelinkService>[command] CMD_BIND, deviceid=" + device_id);
                if (device_id == null) {
                    MeshLog.e("<TelinkService>[command]CMD_BIND error: Failed to get device id! cmd type="+cmd.type);
                    break;
                }
                if(needMatch) {
                    bondDev(device_id);
                }
                else{
                    cancelBondDevice(device_id);
                }
                break;
            }
            case CMD_UNBIND:{
                DevBindListInfo_t info;
                // The id and token must both be present; otherwise nothing is changed and -1 is
                // returned.
                JsonParser parser = new JsonParser(new String(cmd.cmd), command_type_t.CMD_UNBIND);
                info = parser.getDeviceIdAndToken();
                if (info == null) {
                    MeshLog.e("<TelinkService>[command]CMD_UNBIND error: Failed to get device id or token! cmd type="+cmd.type);
                    ret = -1;
                    break;
                }
                MeshLog.d("<TelinkService>[command] CMD_UNBIND, deviceid=" + info.dev_id+", token="+info.dev_token);
                unbondDev(info.dev_id, info.dev_token);
                break;
            }
            // Searches come through scan, not command, so this case only logs.
            case CMD_SEARCH:
                MeshLog.d("<TelinkService>[command]error: cmd scan should not be routed to here");
                break;
            default:
                MeshLog.d("<TelinkService>[command]error: Unknown cmd type="+cmd.type);
        }
        return ret;
    }

    /**
     * Starts the 60 s new-device scan. Pending auto-connect and timeout messages are removed
     * first, so an earlier timer cannot end or restart this scan.
     */
    @Override
    public void scan(search_type_t type) {
        mSearchType = type;
        mHander.removeMessages(MSG_CMD_SCAN_AUTO_CONNECT);
        mHander.removeMessages(MSG_SCAN_TIMEOUT);
        mGattMgr.scan(MODE_SCAN_ADD_MESH);
        setMode(MODE_SCAN_ADD_MESH);
        MeshLog.d("<TelinkService>[scan] send MSG_SCAN_TIMEOUT");
        // The mode is passed as obj in this obtain overload; onScanTimeout does not use the value
        // it receives.
        mHander.sendMessageDelayed(Message.obtain(mHander, MSG_SCAN_TIMEOUT, MODE_SCAN_ADD_MESH),
                LE_NEW_DEVICE_SCAN_TIMEOUT_MS);
    }
    /**
     * One 10 s auto-connect scan. If no known device is found in that time, onScanTimeout
     * schedules the next scan 20 s later.
     */
    public void scanAutoConnect() {
        MeshLog.d("<TelinkService>[scanAutoConnect]");
        mGattMgr.scan(MODE_AUTO_CONNECT);
        mHander.sendMessageDelayed(Message.obtain(mHander, MSG_SCAN_TIMEOUT, MODE_AUTO_CONNECT),
                LE_AUTO_CONNECT_SCAN_TIMEOUT_MS);
    }

    public int getMode(){
        return mode.get();
    }

    /**
     * getAndSet is used only for its store; the previous mode is discarded.
     */
    public synchronized void setMode(int value){
        mode.getAndSet(value);
        MeshLog.d("<TelinkService>[setMode]set mode: "+value);
    }

    /**
     * Starts the reconnect cycle once the GATT layer is ready, but only if devices are stored and
     * the manager is in auto-connect mode.
     */
    @Override
    public void onGattInitCallback(int clientIf) {
        int size = mLocalDeviceManager.getDevicelistSize();
        int mode = mGattMgr.getOpMode();
        MeshLog.d("<TelinkService>[onGattInitCallback]."+"devicelist_size= " + size + ",opmode= "+mode);
        if(size > 0 && mode == MODE_AUTO_CONNECT) {
            mHander.sendMessage(Message.obtain(mHander, MSG_CMD_SCAN_AUTO_CONNECT, 0, 0, null));
        }
    }
    @Override
    public void notifyDeviceFound(BTDevice dev) {
        MeshLog.d("<TelinkPolicy>[notifyDeviceFound]");
        // A found device that will be uploaded or connected cancels the pending scan timeout, so
        // the scan is not stopped and the op mode not reset while onDeviceFound runs.
        if (mGattMgr.getOpMode() == MODE_SCAN_ADD_MESH
                || mLocalDeviceManager.getDeviceById(dev.getDeviceId()) != null) {
            mHander.removeMessages(MSG_SCAN_TIMEOUT);
        }
        Message msg = Message.obtain(mHander, MSG_FOUND_DEVICE, dev);
        mHander.sendMessage(msg);
    }
    /**
     * Reports every offline or invalid device as offline with brightness 0. Each report goes
     * through notifyOnlineStateChange, which skips devices that are not bonded. Always returns 0.
     */
    @Override
    public int OfflineDevNotify() {
        MeshLog.d("<TelinkPolicy>[OfflineDevNotify]");
        Iterator<Map.Entry<String, IoTDeviceBase>> it = mLocalDeviceManager.getDeviceList().entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, IoTDeviceBase> item = it.next();
            BTDevice dev = (BTDevice)item.getValue();
            if(dev.getDeviceStatus() == IoTDeviceBase.device_status_t.DEV_STATUS_OFFLINE || dev.getDeviceStatus() == IoTDeviceBase.device_status_t.DEV_STATUS_INVALID){
                // The stored two-byte address is converted back to an int so that the device can
                // be found again by mesh address.
                notifyOnlineStateChange( BTDevice.toInt(dev.getMeshAddr()),false, (byte)0 );
            }
        }
        return 0;
    }

    /**
     * Status 0 means success. On success the list is made to hold this exact object. Bond status
     * is updated either way, a token is built, and a bound record is uploaded. A null device is
     * only logged.
     */
    @Override
    public void notifyBondResult(BTDevice dev, int status) {
        MeshLog.d("<TelinkPolicy>[notifyBondResult]"+" this thread is :"+ Thread.currentThread().getName()+ " id is : "+Thread.currentThread().getId());
        if(dev == null){
            MeshLog.e("<TelinkService>[notifyBondResult]error:dev is null");
            return;
        }
        boolean isBonded = (status == 0);
        if(isBonded) {
            BTDevice device = (BTDevice)(mLocalDeviceManager.getDeviceById(dev.getDeviceId()));
            if(device == null){
                MeshLog.e("<TelinkService>[notifyBondResult]warning:device not in devicelist: " + dev.getDeviceId() + "devmeshaddr: " + BTDevice.toInt(dev.getMeshAddr()));
                mLocalDeviceManager.addDevice(dev.getDeviceId(), dev);
            }
            else if(device == dev){
                MeshLog.e("<TelinkService>[notifyBondResult]warning:dev is already in devicelist");
            }
            else{
                MeshLog.d("<TelinkService>[notifyBondResult]warning:replace new bond device(" + dev.getDeviceId()+",meshAddr="+dev.getMeshAddr()+")");
                mLocalDeviceManager.removeDevice(device.getDeviceId());
                mLocalDeviceManager.addDevice(dev.getDeviceId(), dev);
            }
        }

            // Called for failures too, so a failed bond marks an existing entry as not bonded.
            mLocalDeviceManager.updateDeviceBondStatus(dev.getDeviceId(), isBonded);

        MeshLog.d("<TelinkService>[notifyBondResult]pop 2 "+BTDevice.toInt(dev.getMeshAddr()));

        // The token must be rebuilt after bonding because its tail is the mesh address, which
        // bondDevice may have changed.
        String token = createToken(dev.getDeviceId(), dev.getMeshAddr());
        dev.setDeviceToken(token);

        MeshLog.d("<TelinkService>[notifyBondResult]pop 3 "+BTDevice.toInt(dev.getMeshAddr()));

        String error_str = "";
        if(!isBonded) {
            error_str = "SERVICE_ERROR";
        }

        String brightness = "";
        // Property 1 adds brightness and property 2 adds color, so the list never has both. For
        // example, property 2 gives ["TurnOn","TurnOff", "SetColor"], with backslash-escaped
        // quotes for embedding in a JSON string.
        if(dev.getProperty() == 1) {
            brightness = ", \\\"SetBrightness\\\"";
        }
        String color = "";
        if(dev.getProperty() == 2) {
            color = ", \\\"SetColor\\\"";
        }
        String dev_prop = "[\\\"TurnOn\\\",\\\"TurnOff\\\""+brightness +color+"]";

        MeshLog.d("<TelinkService>[notifyBondResult]pop 4 "+BTDevice.toInt(dev.getMeshAddr()));

        DevBoundInfo info = new DevBoundInfo();
        info.bindsuccess = isBonded ? "true" : "false";
        info.error = error_str;
        info.dev_id = dev.getDeviceId();
        info.dev_type = dev.getDeviceTypeString();
        info.dev_brand = "示例品牌";
        info.dev_model = "示例品牌智能灯L"+BTDevice.toInt(dev.getMeshAddr());
        info.dev_icon = "https://img.example/icons/light-140-140.jpg";
        info.dev_token = dev.getDeviceToken();
        info.dev_prop = dev_prop;
        info.dev_platform = "telink";
        uploadDevBoundInfo(info);

        MeshLog.d("<TelinkService>[notifyBondResult]pop 5 "+BTDevice.toInt(dev.getMeshAddr()));
    }
    /**
     * Looks up the device by mesh address and records its online and power state. Unknown or
     * unbonded devices are ignored. A state-change record is then uploaded.
     */
    @Override
    public void notifyOnlineStateChange(int meshAddr, boolean bOnline, byte brightness ) {
        MeshLog.e("<TelinkService>[notifyOnlineStateChange]meshAddr:(" + meshAddr + ")");
        BTDevice dev = getDeviceByMeshAddr(meshAddr);
        if(dev == null){
            MeshLog.e("<TelinkService>[notifyOnlineStateChange]error: dev is NULL(" + meshAddr + ")");
            return;
        }
        if(!dev.getBonded()){
            MeshLog.e("<TelinkService>[notifyOnlineStateChange]error: dev not bonded(" + dev.getDeviceToken() +","+ dev.getMeshAddr()+ ")");
            return;
        }
        dev.updateState(bOnline, brightness);
        if(!bOnline){
            dev.setDeviceStatus(IoTDeviceBase.device_status_t.DEV_STATUS_OFFLINE);
        }
        else{
            // An online device with brightness 0 is treated as switched off; any other brightness
            // as switched on.
            if(brightness == 0){
                dev.setDeviceStatus(IoTDeviceBase.device_status_t.DEV_STATUS_TURN_OFF);
            }
            else{
                dev.setDeviceStatus(IoTDeviceBase.device_status_t.DEV_STATUS_TURN_ON);
            }
        }

        String online = bOnline? "online" : "offline";
        // Example: online at brightness 50 gives {"onlinestate":"online",
        // "powerstate":"on","brightness":"50"}, with escaped quotes. An offline device always
        // reports "off".
        String dev_status ="{\\\"onlinestate\\\":\\\""+online+"\\\", "
                +"\\\"powerstate\\\":\\\""+ (dev.getDeviceStatus()==IoTDeviceBase.device_status_t.DEV_STATUS_TURN_ON ? "on" : "off")
                +"\\\","+"\\\"brightness\\\":\\\""+brightness+"\\\"}";

        DeviceStateChangeInfo info = new DeviceStateChangeInfo();

        info.dev_id = dev.getDeviceId();
        info.dev_status = dev_status;

        MeshLog.d("<TelinkService>[notifyOnlineStateChange]"+" DeviceStateChangeInfo ("+info.dev_id+","+info.dev_status+")");
        uploadDevStateChangeInfo(info);
    }

    /**
     * Lets the GATT manager post its own message codes onto this handler; those messages return to
     * mGattMgr.HandlerMessage on the handler thread. A delay of 0 or less posts at once.
     */
    @Override
    public void notifySendMessage(int what, int arg1, int arg2, Object data, int delay) {
        MeshLog.d("<TelinkService>[notifySendMessage] what :"+what);
        Message msg = Message.obtain(mHander, what, arg1, arg2, data);
        if(delay > 0){
            mHander.sendMessageDelayed(msg, delay);
        }
        else{
            MeshLog.d("<TelinkService>[notifySendMessage] sendMessage "+ msg.toString());
            mHander.sendMessage(msg);
        }
    }

    @Override
    public void notifyRemoveMessage(int what) {
        MeshLog.d("<TelinkService>[notifyRemoveMessage] removeMessages "+what);
        mHander.removeMessages(what);
    }

    /**
     * When the master device logs in, the handler removes devices that were left unbonded while no
     * master was available.
     */
    @Override
    public void notifyMasterDeviceLogined() {
        mHander.sendMessage(Message.obtain(mHander, MSG_CMD_CHECK_NEED_UNBOND_DEVICES, 0, 0, null));
    }

    /**
     * Runs on the handler thread. In add-mesh mode every found device is uploaded as a candidate.
     * Otherwise only devices already in the list are reconnected, and others are ignored.
     */
    private void onDeviceFound(BTDevice dev){
        int opmode = mGattMgr.getOpMode();
        MeshLog.d("<TelinkService>[onDeviceFound]"+" mDeviceId="+dev.getDeviceId() +",OpMode="+opmode);
        if(opmode == MODE_SCAN_ADD_MESH){
            uploadScanResult(dev);
        }
        else{
            BTDevice device = (BTDevice)(mLocalDeviceManager.getDeviceById(dev.getDeviceId()));
            if(device == null){
                MeshLog.d("[onDeviceFound]mDeviceId="+dev.getDeviceId()+" not in list");
                return;
            }
            // A changed address is only logged. copyDevice then brings the stored entry up to date
            // with what was found.
            if(BTDevice.toInt(dev.getMeshAddr()) != BTDevice.toInt(device.getMeshAddr())){
                MeshLog.e("[onDeviceFound]error:device["+dev.getDeviceId()+"]meshAddr not match(" +
                        BTDevice.toInt(dev.getMeshAddr()) + "," +
                        BTDevice.toInt(device.getMeshAddr()) + ")"
                );
            }

            // The found data is copied into the stored object instead of replacing it, so other
            // references to the listed device stay valid. The scan is stopped before the GATT
            // connection starts.
            device.copyDevice(dev);
            mGattMgr.stopScan();
            mGattMgr.connectGatt(device);
        }
    }

    /**
     * Ends any scan and returns the manager to auto-connect mode. The next auto-connect scan is
     * scheduled 20 s later only if devices are stored and it is not the case that a master device
     * exists without a GATT connection.
     */
    private void onScanTimeout(int mode){
        mGattMgr.stopScan();
        int size = mLocalDeviceManager.getDevicelistSize();
        MeshLog.d("<TelinkService>[onScanTimeout]devicelist size=" + size);
        mGattMgr.setOpMode(MODE_AUTO_CONNECT);
        if(size > 0) {
            BTDevice masterDev = mGattMgr.getMasterDevice();
            if(masterDev != null && masterDev.gatt == null){
                MeshLog.e("<TelinkService>[onScanTimeout]masterDevivce no need scan");
            }
            else{
                mHander.sendMessageDelayed(Message.obtain(mHander,MSG_CMD_SCAN_AUTO_CONNECT),LE_AUTO_CONNECT_SCAN_INTERVAL_MS);
            }

        }
    }

    /**
     * With a null device an empty info record is still uploaded. A non-zero result from the upload
     * disconnects the device being bonded.
     */
    private void uploadScanResult(BTDevice dev){
        DeviceFoundInfo info = new DeviceFoundInfo();
        MeshLog.d("<TelinkService>[uploadScanResult]");
        if(dev != null){
            info.dev_id = dev.getDeviceId();
            info.dev_type = dev.getDeviceTypeString();
            info.dev_brand = "示例品牌";
            info.dev_platform = "telink";
            MeshLog.d("<TelinkService>[uploadScanResult] "+info.dev_id);
        }
        int ret = uploadDevFoundInfo(info);
        if(ret != 0){
            MeshLog.d("<TelinkService>[uploadScanResult] denied by serviceManager,ret="+ret);
            BTDevice bondDevice = mGattMgr.getBondDevice();
            if(bondDevice != null){
                mGattMgr.disconnectGatt(bondDevice);
            }
        }
    }
    /**
     * Maps a color name to 0x00RRGGBB. For example, "Orange" gives 0x00FF9D1C. A null or unknown
     * name gives 0xFFFFFFFF, which is -1 as an int.
     */
    private int toRgbValue(String colorString)
    {
        int rgb = 0xFFFFFFFF;
        if(colorString != null){
            switch (colorString){
                case "Red":
                    rgb = 0x00FF0000;
                    break;
                case "Yellow":
                    rgb = 0x00FFFF00;
                    break;
                case "Blue":
                    rgb = 0x000000FF;
                    break;
                case "White":
                    rgb = 0x00FFFFFF;
                    break;
                case "Black":
                    rgb = 0x00010101;
                    break;
                case "Cyan":
                    rgb = 0x0000FFFF;
                    break;
                case "Purple":
                    rgb = 0x009900FF;
                    break;
                case "Orange":
                    rgb = 0x00FF9D1C;
                    break;
                case "Pink":
                    rgb = 0x00FF26AC;
                    break;
                case "Green":
                    rgb = 0x0000FF00;
                    break;
                default:
                    break;
            }
        }
        return rgb;
    }

    // Token format is "<bd address>-<mesh address in hex>"
    private int getMeshAddrFromToken(String token){
        int meshaddr = 0;
        String smashaddr = token.substring("00:11:22:33:44:55-".length());
        MeshLog.d("<TelinkService>[getMeshAddrFromToken] smashaddr "+smashaddr);
        int imashaddr = Long.valueOf(Long.parseLong(smashaddr,16)).intValue();
        MeshLog.d("<TelinkService>[getMeshAddrFromToken] imashaddr "+imashaddr);
        meshaddr = imashaddr;
        return meshaddr;
    }

    /**
     * Only addresses 1 to 255 are searched, so the broadcast 0xFFFF and 0 both return null.
     * Otherwise returns the first listed device whose stored address matches.
     */
    private BTDevice getDeviceByMeshAddr(int meshAddr){
        if(meshAddr == 0 || meshAddr > 0xFF){
            MeshLog.e("<TelinkService>[getDeviceByMeshAddr]Invalid meshAddr=null");
            return null;
        }
        MeshLog.d("<TelinkService>[getDeviceByMeshAddr]meshAddr :"+meshAddr);
        Iterator<Map.Entry<String, IoTDeviceBase>> it = mLocalDeviceManager.getDeviceList().entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, IoTDeviceBase> item = it.next();
            BTDevice value = (BTDevice) item.getValue();
            if(value != null && BTDevice.toInt(value.getMeshAddr()) ==  meshAddr){
                return value;
            }
        }
        return null;
    }

    /**
     * The id is only logged. The device bonded is whichever one the GATT manager currently holds,
     * posted to the handler after any pending server bond timeout is cancelled.
     */
    private void bondDev(String deviceId){
        mHander.removeMessages(MSG_SERVER_BOND_TIMEOUT);
        MeshLog.d("<TelinkService>[bondDev]("+deviceId+")");
        Message msg = Message.obtain(mHander, MSG_CMD_BOND_DEVICE, 0, 0, mGattMgr.getBondDevice());
        mHander.sendMessage(msg);
    }

    private void cancelBondDevice(String deviceId){
        BTDevice bondDevice = mGattMgr.getBondDevice();
        if(bondDevice == null){
            MeshLog.e("<TelinkService>[cancelBondDevice]error bondDevice is null");
            return;
        }
        // Disconnects only when the held bond device is connected and has the requested id; in
        // every other case the cancel is just logged.
        if(bondDevice.gatt != null && deviceId.equals(bondDevice.getDeviceId())){
            MeshLog.d("<TelinkService>[cancelBondDevice]("+deviceId+")");
            mGattMgr.disconnectGatt(bondDevice);
        }
        else{
            MeshLog.e("<TelinkService>[cancelBondDevice]invalid bondDevice(" + bondDevice.getDeviceId() + ")");
        }
    }

    /**
     * Marks the device unbonded, then chooses by role. The master device is popped from the list
     * and unbonded on the mesh. If the master is absent or unbonded, the entry stays for
     * checkUnbondDevices. Otherwise the entry is removed and unbonded.
     */
    private synchronized void unbondDev(String deviceId, String token){
        BTDevice masterDevInlist = null;
        BTDevice dev = (BTDevice)mLocalDeviceManager.getDeviceById(deviceId);
        if(dev == null){
            MeshLog.d("<TelinkService>[unbondDev]error:%s not in devicelist "+deviceId);
            return;
        }
        BTDevice masterDevice = mGattMgr.getMasterDevice();
        if(masterDevice != null)
            masterDevInlist = (BTDevice) (mLocalDeviceManager.getDeviceById(masterDevice.getDeviceId()));
        byte[] meshAddr = dev.getMeshAddr();
        // Rebuilds the little-endian address. For example, {0x1A, 0x00} gives 26.
        int meshaddress = ((meshAddr[0] & 0xFF) | (meshAddr[1] & 0xFF) << 8);
        MeshLog.d("<TelinkService>[unbondDev]("+dev.getDeviceToken()+")");
        mLocalDeviceManager.updateDeviceBondStatus(deviceId, false);

        if(dev.equals(masterDevice)){
            MeshLog.d("<TelinkService>[unbondDev]unbond mMasterDevice,popFromDevicelist");
            mLocalDeviceManager.popDevice(deviceId, token);
            mHander.sendMessage(Message.obtain(mHander, MSG_CMD_UNBOND_DEVICE, meshaddress, 0, null));
        }
        else if (masterDevInlist == null || !masterDevInlist.getBonded()){
            MeshLog.d("<TelinkService>[unbondDev]keep need unbond Device when master device is ready("+ dev.getDeviceToken()+")");
        }
        else{
            MeshLog.d("<TelinkService>[unbondDev]unbond other devices("+ dev.getDeviceToken()+")");
            mLocalDeviceManager.removeDevice(deviceId);
            mHander.sendMessage(Message.obtain(mHander, MSG_CMD_UNBOND_DEVICE, meshaddress, 0, null));
        }
    }

    /**
     * The device must be the one the GATT manager is bonding; otherwise, or if no address in 1 to
     * 255 is found, failure is reported through notifyBondResult. On success the new address is
     * set and the mesh update is handed to the GATT manager.
     */
    private void bondDevice(BTDevice dev){
        MeshLog.d("<TelinkService>[bondDevice]" +" dev is ");
        if(dev == null || !dev.equals(mGattMgr.getBondDevice())){
            MeshLog.e("<TelinkService>[bondDevice]error:dev is null");
            notifyBondResult(dev, -1);
            return;
        }
        int meshAddr = generateMeshAddr(dev.getDeviceId());
        if(meshAddr == 0 || meshAddr > 0xFF){
            MeshLog.e("<TelinkService>[bondDevice]generateMeshAddr Failed,meshAddr="+meshAddr);
            notifyBondResult(dev, -1);
            return;
        }
        byte[] newMeshAddr = new byte[2];
        newMeshAddr[0] = (byte)(meshAddr &0xFF);
        newMeshAddr[1] = (byte)(meshAddr >> 8 &0XFF);
        MeshLog.d("<TelinkService>[bondDevice]"+ " oldMeshaddr=" + Arrays.bytesToHexString(dev.getMeshAddr(),",")
                + ",meshAddr= " + Arrays.bytesToHexString( newMeshAddr, ":" ));
        dev.setNewMeshAddr(newMeshAddr);
        mGattMgr.updateMesh(dev);
    }

    /**
     * Tries addresses 1 to 254 and returns the first one no listed device uses. For example, used
     * addresses {1, 2, 4} give 3. If a bonded entry with the same id is reached while checking,
     * its address is returned so that it is reused. Returns 1 if all 254 addresses are taken.
     */
    private int generateMeshAddr(String deviceid){
        int meshaddr = 1;
        MeshLog.d("<TelinkService>[generateMeshAddr]" +" device list size:"+mLocalDeviceManager.getDeviceList().size());
        for(int i = 1; i< 0xFF; i++){
            boolean exist = false;
            Iterator<Map.Entry<String, IoTDeviceBase>> it = mLocalDeviceManager.getDeviceList().entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String, IoTDeviceBase> item = it.next();
                BTDevice btDevice = (BTDevice) item.getValue();
                if(btDevice.getBonded() && deviceid.equals(btDevice.getDeviceId())){
                    MeshLog.d("<TelinkService>[generateMeshAddr]"+" meshAddr is " + Arrays.bytesToHexString(btDevice.getMeshAddr(), ","));
                    meshaddr = BTDevice.toInt(btDevice.getMeshAddr());
                    return meshaddr;
                }
                if(BTDevice.toInt(btDevice.getMeshAddr()) == i){
                    exist = true;
                    break;
                }
            }
            if(!exist){
                meshaddr = i;
                break;
            }
        }
        MeshLog.d("<TelinkService>[generateMeshAddr]"+" return meshaddr :"+meshaddr);
        return meshaddr;
    }

    /**
     * Builds "<bd address>-<mesh address in hex>", the format getMeshAddrFromToken reads back. For
     * example, address 26 gives tail "1a". Returns null for a null id.
     */
    private String createToken(String device_id,byte[] meshAddr){
        String res = null;
        MeshLog.d("<TelinkService>[createToken]"+" meshAddr : "+Arrays.bytesToHexString(meshAddr,","));
        if(device_id == null)return res;
        String bdAddr = getBdAddrFromDeviceId(device_id);
        int meshaddr = BTDevice.toInt(meshAddr);
        res = bdAddr +"-"+ String.format("%02x",meshaddr);
        MeshLog.d("<TelinkService>[createToken]"+" Token is :"+res);
        return res;
    }
    /**
     * Drops the seven-character prefix held in the local constant, leaving the Bluetooth address
     * part of the id.
     */
    private String getBdAddrFromDeviceId(String deviceId){
        String TELINK_DEVICEID_PRE = "Telink-";
        String add = null;
        if(deviceId == null) return add;
        add = deviceId.substring(TELINK_DEVICEID_PRE.length());
        MeshLog.d("<TelinkService>[getBdAddrFromDeviceId]"+" add is :"+add);
        return add;
    }

    /**
     * Schedules an auto-connect scan 500 ms later, then asks the GATT manager to unbond the
     * address, so scanning resumes after the unbond request.
     */
    private void unbondDevice(int meshAddr){
        mHander.sendMessageDelayed(Message.obtain(mHander,MSG_CMD_SCAN_AUTO_CONNECT,0,0),500);
        mGattMgr.unbondDevice(meshAddr);
    }

    /**
     * Runs after the master device logs in. Each unbonded non-master entry is removed from the
     * list and unbonded on the mesh. The master is handled last, because unbonding it pops it from
     * the list.
     */
    private void checkUnbondDevices(){
        MeshLog.e("<TelinkPolicy>[checkUnbondDevices]"+" begin");
        BTDevice masterDevice = mGattMgr.getMasterDevice();
        if(masterDevice == null){
            MeshLog.e("<TelinkPolicy>[checkUnbondDevices]error: mMasterDevice is null");
            return;
        }
        Iterator<Map.Entry<String, IoTDeviceBase>> it = mLocalDeviceManager.getDeviceList().entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, IoTDeviceBase> item = it.next();
            BTDevice dev = (BTDevice) item.getValue();
            MeshLog.e("<TelinkPolicy>[checkUnbondDevices]"+" dev meshadd: "+BTDevice.toInt(dev.getMeshAddr())+" Bonded is :"+dev.getBonded());
            if(dev.equals(masterDevice) || dev.getBonded())
                continue;
            MeshLog.d("<TelinkPolicy>[checkUnbondDevices]"+" warning: add unbondDevice("+dev.getDeviceToken()+","+Arrays.bytesToString(dev.getMeshAddr())+")");
            int meshAddr = BTDevice.toInt(dev.getMeshAddr());
            mLocalDeviceManager.removeDevice(dev.getDeviceId());
            mGattMgr.unbondDevice(meshAddr);
        }
        if(!masterDevice.getBonded()){
            MeshLog.d("<TelinkPolicy>[checkUnbondDevices]"+" warning: add unbondDevice("+masterDevice.getDeviceToken()+","+Arrays.bytesToString(masterDevice.getMeshAddr())+")");
            mLocalDeviceManager.popDevice(masterDevice.getDeviceId(),masterDevice.getDeviceToken());
            mGattMgr.unbondDevice(BTDevice.toInt(masterDevice.getMeshAddr()));
        }
    }

    private int controlLightColor(int meshAddr, int rgb){
        return mGattMgr.controlColor(meshAddr, rgb);
    }

    /**
     * Positive values above 100 are capped at 100 before sending.
     */
    private int controlBrightness(int meshAddr, byte brightness){
        if(brightness > 100)
            brightness = 100;
        MeshLog.d("[controlBrightness]("+meshAddr+","+brightness+")");
        return mGattMgr.controlBrightness(meshAddr, brightness);
    }

    /**
     * Called when the server's bond confirmation does not arrive in time; the device being bonded
     * is disconnected.
     */
    private  void onServerBondTimeout(){
        BTDevice dev = mGattMgr.getBondDevice();
        if(dev != null){
            MeshLog.d("<TelinkService>[onServerBondTimeout]disconnect bond device");
            mGattMgr.disconnectGatt(dev);
        }
        else{
            MeshLog.e("<TelinkService>[onServerBondTimeout]error:bondDevice is null");
        }
    }
}
