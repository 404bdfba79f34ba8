/*
 * Singleton that owns the protocol services (TelinkService, HueService, HilinkService) in a map
 * keyed by service name and fans JSON commands out to them. command() parses the JSON and then
 * acts by type: it broadcasts a search, splits a control or bind-list payload per service, or
 * routes a bind or unbind to the named platform. A search sets SCANNING and starts a 60-second
 * guard timer on a background HandlerThread. request() lets at most one discovery report through
 * per scan, and when the timer fires it reports an empty result if none came. init() must run
 * before requests can reach the core, because it stores the core and then loads the services with
 * it.
 */
package com.zenratra.iot.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenratra.iot.btmesh.TelinkService;
import com.zenratra.iot.hilink.HilinkService;
import com.zenratra.iot.hue.HueService;
import com.zenratra.iot.utils.CommandBase;
import com.zenratra.iot.utils.IoTLog;
import com.zenratra.iot.utils.command_t;
import com.zenratra.iot.utils.command_type_t;
import com.zenratra.iot.utils.request_t;
import com.zenratra.iot.utils.request_type_t;
import com.zenratra.iot.utils.search_type_t;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IoTServiceManager {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile IoTServiceManager singleInstance = null;
    private Context context;

    /* store all services, keyed by service name */
    private Map<String, IoTServiceBase> mServiceList = new ConcurrentHashMap<>();
    /**
     * Set only by init(); while it is null, request() returns -1 for every request.
     */
    private IoTCore mIoTCore = null;

    /* statstic info and status for scan  */
    public enum ScanStatus {
        IDLE(0),
        SCANNING(1),
        ;

        /**
         * Compared in request() to decide whether a discovery report may pass.
         */
        int code;
        ScanStatus(int c) {
            code = c;
        }
    };
    private ScanStatus mScanStatus = ScanStatus.IDLE;
    /**
     * Reset to 0 by each new search; set to 1 when a discovery report passes request(), so later
     * reports for the same scan are denied.
     */
    private int mScanResultReportFlag = 0;          //whether the scan result has reported for
                                                    // the previous scan.
    private HandlerThread mTimerThread;
    private Handler       mTimerHander;
    /**
     * Stays SEARCH_INVLID until a search names "audio" or "app"; any other source keeps the type
     * of the previous scan.
     */
    private search_type_t mSearchType = search_type_t.SEARCH_INVLID;
    private static final int SCANTIMECASE = 1;
    // scan guard timeout in ms; the scan is ended when it expires
    private static final int SCANTIME = 60000;
    /**
     * The context of the first call is kept; contexts passed on later calls are ignored.
     */
    public static IoTServiceManager getInstance(Context context) {
        if (singleInstance == null) {
            synchronized (IoTServiceManager.class) {
                if (singleInstance == null) {
                    singleInstance = new IoTServiceManager(context);
                }
            }
        }
        return singleInstance;
    }

    private IoTServiceManager( Context mContext) {
        context = mContext;
        // Timer messages are handled on this thread, so scanTimer runs apart from callers; the
        // shared scan state is guarded by synchronized on this instance.
        mTimerThread = new HandlerThread("iot-timer");
        mTimerThread.start();
        mTimerHander = new Handler(mTimerThread.getLooper()) {

            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                IoTLog.d("<IoTServiceManager>[handleMessage] msg " + msg.toString());
                // Only SCANTIMECASE is acted on; other messages are just logged.
                switch (msg.what) {
                    case SCANTIMECASE:
                        scanTimer();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void init(IoTCore core) {
        mIoTCore = core;
        loadVendorModules();
    }

    /**
     * A service with the same name as an existing one replaces it.
     */
    public void addService(IoTServiceBase newservice) {
        mServiceList.put(newservice.getServiceName(), newservice);
    }

    /**
     * Matches by service name, not object identity, so any service registered under that name is
     * removed; returns false if none.
     */
    public boolean removeService(IoTServiceBase service) {
        Iterator<Map.Entry<String, IoTServiceBase>> it;
        it = mServiceList.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, IoTServiceBase> item;
            item = it.next();
            if (item.getKey().equals(service.getServiceName())) {
                IoTLog.d("<IoTServiceManager>[removeService] : found this device_id");
                it.remove();
                return true;
            }
        }
        return false;
    }

    public void cleanAllServices() {
        mServiceList.clear();
    }

    /**
     * A discovery report passes only while SCANNING and unreported; it then flips to IDLE with
     * flag 1, so a second report in the same scan gets -1. Other request types go straight to the
     * core.
     */
    public synchronized int request(request_t req) {
        int ret = -1;
        if (mIoTCore != null) {

            if (req.type == request_type_t.REQ_DISCOVERY_INFO) {
                if (mScanStatus.code == ScanStatus.SCANNING.code &&
                        mScanResultReportFlag == 0) {
                    mScanResultReportFlag = 1;
                    mScanStatus = ScanStatus.IDLE;
                } else {
                    IoTLog.d("<IoTServiceManager>[request]: denied cause("+mScanStatus.code+","+mScanResultReportFlag+")");
                    return ret;
                }
            }

            ret = mIoTCore.request(req);
        }
        return ret;
    }

    /**
     * Returns -1 on bad JSON or when nothing is routed; otherwise the result of the last service
     * the command reached.
     */
    public int command(command_t cmd) {
        int ret = -1;
        String final_string = null;
        JSONObject command_obj = null;
        boolean operateall_flag = false;

        IoTLog.d("<IoTServiceManager>[command] command= " + cmd.cmd);

        try {
            command_obj = new JSONObject(cmd.cmd);
        } catch (JSONException e) {
            IoTLog.e("<IoTServiceManager>[command] command json exception" + e.getMessage());
            return ret;
        }

        if (command_obj == null) {
            IoTLog.e("<IoTServiceManager>[command] failed to parse json token!");
            return ret;
        }

        Iterator<Map.Entry<String, IoTServiceBase>> it;
        switch (cmd.type) {
            case CMD_SEARCH:
                // Same lock as request() and reportScanResult(), so the state change and timer
                // restart happen together.
                synchronized (this) {
                // A search while already scanning returns 0 and does not restart the guard timer.
                if (mScanStatus == ScanStatus.SCANNING) {
                    IoTLog.d("<IoTServiceManager>[command] Service in scanning, just skip this scan command");
                    ret = 0;
                    return ret;
                }

                mScanStatus = ScanStatus.SCANNING;
                // add a guard timer
                String search_type = command_obj.optString("source");
                if (search_type.equals("audio")) {
                    mSearchType = search_type_t.SEARCH_TYPE_AUDIO;
                } else if (search_type.equals("app")) {
                    mSearchType = search_type_t.SEARCH_TYPE_APP;
                }

                IoTLog.d("<IoTServiceManager>[command] start scanning, search type= "+search_type);

                mScanResultReportFlag = 0;
                // the guard timer of an earlier scan would end this one early
                mTimerHander.removeMessages(SCANTIMECASE);
                mTimerHander.sendMessageDelayed(Message.obtain(mTimerHander, SCANTIMECASE),
                        SCANTIME);
                }

                // reach here, we send out scan request to all service modules
                it = mServiceList.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, IoTServiceBase> item;
                    item = it.next();
                    IoTServiceBase service = (IoTServiceBase) item.getValue();
                    service.scan(mSearchType);
                }
                break;

            case CMD_CONTROL:
                // Example: {"operateAll":true,"deviceType":"lamp","action":{"on":1}} becomes {
                // "operateAll" : "true", "deviceType" : "lamp", "action" : {"on":1} }. The action
                // is inserted raw, so it must be JSON text, while operateAll becomes a string; the
                // same string goes to every service.
                operateall_flag = command_obj.optBoolean("operateAll");
                IoTLog.d("<IoTServiceManager>[command] operateall is :"+operateall_flag);
                if (operateall_flag) {
                    String dev_type_string = command_obj.optString("deviceType");
                    IoTLog.d("<IoTServiceManager>[command] deviceType is :"+dev_type_string);
                    String action_string = command_obj.optString("action");
                    String operate_flag = "";

                    operate_flag = (operateall_flag ? "true" : "false");
                    final_string = "{  \"operateAll\" : \""+operate_flag+
                            "\", \"deviceType\" : \""+dev_type_string+
                            "\", \"action\" : "+action_string+" }";

                    IoTLog.d("<IoTServiceManager>[command]:operateAll, command type="+cmd.type+
                            " final_string="+final_string);
                    IoTLog.d("<IoTServiceManager>[command] mServiceList size:"+mServiceList.size());
                    it = mServiceList.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, IoTServiceBase> item;
                        item = it.next();
                        if (item != null) {
                            IoTLog.d("<IoTServiceManager>[command] item :"+item.getKey());
                            ret = routeCmdToService(item.getKey(), cmd.type, final_string);
                        }
                    }
                    break;
                } else {
                    // Falls through into the per-service split below, using the top-level keys of
                    // the command.
                    IoTLog.d("<IoTServiceManager>[command] get operateAll=false!.");
                    // fall through
                }

            // For control, each service takes the value under its own name; for a bind list, it
            // takes it from "subDevices". Example: {"hue":{"id":3}} is sent to the hue service as
            // {  "hue": {"id":3}  }.
            case CMD_BIND_LIST_INFO:
                JSONObject subdevice_obj = null;
                String platform_string = "";
                if (cmd.type == command_type_t.CMD_BIND_LIST_INFO) {
                    subdevice_obj = command_obj.optJSONObject("subDevices");
                }
                it = mServiceList.entrySet().iterator();
                while(it.hasNext() && !(cmd.type == command_type_t.CMD_CONTROL && operateall_flag)) {
                    Map.Entry<String, IoTServiceBase> item;
                    item = it.next();
                    if (cmd.type == command_type_t.CMD_BIND_LIST_INFO) {
                        platform_string = (subdevice_obj == null) ? "" : subdevice_obj.optString(item.getKey());
                    } else {
                        platform_string = command_obj.optString(item.getKey());
                    }

                    IoTLog.d("<IoTServiceManager>[command]command: item.getKey() "+item.getKey()+" \n" +
                            "platform_string="+platform_string);

                    // optString yields "" for a missing key, so services the command does not
                    // address are skipped.
                    if (platform_string == null || platform_string.isEmpty()) {
                        IoTLog.e("<IoTServiceManager>[command] failed to get platform info! skip.");
                        continue;
                    }
                    final_string = "{  \"" + item.getKey() + "\": " + platform_string + "  }";

                    ret = routeCmdToService(item.getKey(), cmd.type, final_string);
                }
                break;

            case CMD_BIND:
            case CMD_UNBIND:
                // The name is matched case-insensitively, and the whole original command text is
                // forwarded unchanged.
                String platform_obj = command_obj.optString("subDevicePlatform");
                IoTLog.d("<IoTServiceManager>[command] subDevicePlatform:"+platform_obj);
                if (platform_obj != null) {
                    IoTLog.d("<IoTServiceManager>[command] mServiceList size :"+mServiceList.size());
                    it = mServiceList.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, IoTServiceBase> item;
                        item = it.next();
                        if (item != null && item.getKey().equalsIgnoreCase(platform_obj)) {
                            IoTLog.d("<IoTServiceManager>[command] item :"+item.getKey());
                            ret = routeCmdToService(item.getKey(), cmd.type, cmd.cmd);
                        }
                    }
                }
                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * Wraps the string in a new command_t via CommandBase; returns -1 if that yields null or no
     * service is registered under the name.
     */
    private int routeCmdToService(String service_type, command_type_t cmd_type, String cmd_string) {
        int ret = -1;
        command_t cmd_to_service = CommandBase.createNewCmdByContent(cmd_type, cmd_string);
        if (cmd_to_service != null) {
            IoTServiceBase sb;
            sb = (IoTServiceBase) mServiceList.get(service_type);
            if (sb != null) {
                ret = sb.command(cmd_to_service);
            } else {
                IoTLog.e("<IoTServiceManager>[routeCmdToService] failed to find service, type="+service_type+" cmd="+cmd_string);
            }
        }
        return ret;
    }

    /**
     * Each service is initialised with this manager and the core before it is registered; init()
     * sets mIoTCore first, so the services receive the core.
     */
    private void loadVendorModules() {
        IoTServiceBase telink = new TelinkService(context);
        telink.init(this, mIoTCore);
        addService(telink);

        IoTServiceBase hue = new HueService();
        hue.init(this, mIoTCore);
        addService(hue);

        IoTServiceBase hilink = new HilinkService();
        hilink.init(this, mIoTCore);
        addService(hilink);
    }

    /**
     * Runs when the scan timer expires. If nothing was reported, sends a bare "searchSource"
     * result straight to the core, bypassing the gate in request(). Either way the scan is then
     * set back to IDLE, unless a newer scan has already rescheduled the timer.
     */
    private synchronized void reportScanResult() {
        if (mTimerHander.hasMessages(SCANTIMECASE)) {
            return;
        }
        // Any search type other than SEARCH_TYPE_APP, including the initial SEARCH_INVLID, is
        // reported as "audio".
        if (mScanResultReportFlag == 0) {
            // no one device is discovered.
            String scan_result = "{ \"searchSource\": \"" +
                    (search_type_t.SEARCH_TYPE_APP == mSearchType ? "app" : "audio") +
                    "\" }";
            request_t req = new request_t();
            req.type = request_type_t.REQ_DISCOVERY_INFO;
            req.request = scan_result;
            if (mIoTCore != null) {
                mIoTCore.request(req);
            }
            IoTLog.d("<IoTServiceManager>[reportScanResult]: no device found during scanning, report="+scan_result
                    +" to server");
        }
        mScanStatus = ScanStatus.IDLE;
        IoTLog.d("<IoTServiceManager>[reportScanResult] scan end, mScanResultReportFlag="+mScanResultReportFlag);
    }

    /**
     * Called on the timer thread from handleMessage when the guard delay expires.
     */
    private void scanTimer() {
        reportScanResult();
    }
}
