/*
 * Connects a gateway server, found by multicast discovery, to the upstream service, and runs
 * scanning, binding, control commands and status reports as messages on one HandlerThread. scan()
 * and command() only post messages. MSG_SCAN sends a probe, and 5 s later MSG_SCAN_REPORT picks
 * the server and queues MSG_GET_STATUS and then MSG_GET_LIST, whose handlers query the server over
 * HTTP and forward the results with request(). mLocalDeviceManager is the shared state: bind-list
 * commands seed it with bound devices, listReport adds discovered ones, bind and unbind commands
 * bond or remove entries, and status reports include only bonded devices. A separate thread,
 * started in the constructor, passes the service to the discovery's multicast handler.
 */
package com.zenratra.iot.hilink;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenratra.iot.core.IoTDeviceBase;
import com.zenratra.iot.core.IoTServiceBase;
import com.zenratra.iot.hilink.util.HilinkLog;
import com.zenratra.iot.utils.DevBindListInfo_t;
import com.zenratra.iot.utils.HttpRespone;
import com.zenratra.iot.utils.JsonParser;
import com.zenratra.iot.utils.command_t;
import com.zenratra.iot.utils.command_type_t;
import com.zenratra.iot.utils.request_t;
import com.zenratra.iot.utils.request_type_t;
import com.zenratra.iot.utils.search_type_t;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HilinkService extends IoTServiceBase {
    public static final String platform                         = "hilink";

    /**
     * Message codes for mHander; they are handled one at a time, in queue order, on the iot-hilink
     * HandlerThread.
     */
    public static final int     MSG_SCAN                        = 1000;
    public static final int     MSG_COMMAND                     = 1001;
    public static final int     MSG_INIT_SCAN                   = 1002;
    public static final int     MSG_SCAN_REPORT                 = 1003;
    public static final int     MSG_GET_STATUS                  = 1004;
    public static final int     MSG_GET_LIST                    = 1005;
    public static final int     MSG_CMD_BOND_DEVICE             = 1006;

    /**
     * Return codes for this class's own methods; command() returns HILINK_OK whatever later
     * happens to the command.
     */
    public static final int     HILINK_OK                       = 0;
    public static final int     HILINK_ERR                      = -1;

    /**
     * Set by scanReport from the discovery result and null until a scan report finds a server; the
     * HTTP paths test it, or isFound, before use.
     */
    protected IoTServer         mHlinkServer                    = null;
    /**
     * Used from the handler thread (send_mcast, getServerList, getServer, init) and from
     * mStatusUpdateThread (handl_mcast).
     */
    protected ServerDiscovery   mDiscovery                      = ServerDiscovery.create();

    /**
     * Binds a device that is already in the local manager: it creates a token from the user
     * account id, marks the device bonded, reports bind info built from the device profile plus
     * the token, and queues a status report. An unknown id is logged and nothing changes.
     */
    private void bondDev(String device_id) {

        HilinkDevice device = (HilinkDevice) mLocalDeviceManager.getDeviceById(device_id);
        if (null == device) {
            HilinkLog.e("<HilinkService>[bondDev] failed to find the device to be bound, device_id ="
                    + device_id);
            return;
        }

        String token = device.createToken(getUserAccountId());
        device.setToken(token);
        // The token is read back through getDeviceToken after setToken, so the report carries the
        // value the device holds.
        token = device.getDeviceToken();
        // Bonded must be set before the status report queued below, because updateDeviceStatus
        // includes only bonded devices.
        device.setBonded(true);
        String type;
        // The search source comes from the last scan() call; any other value, including null
        // before any scan, is reported as app.
        if (mSearchType == search_type_t.SEARCH_TYPE_AUDIO) {
            type = "audio";
        } else {
            type = "app";
        }

        JSONObject bind_obj = new JSONObject();
        JSONObject element_obj;

        try {
            bind_obj.put("bindSuccess", true);
            bind_obj.put("error", "");
            bind_obj.put("searchSource", type);
            // The profile must parse as JSON; if it does not, the catch skips both the bind report
            // and the status request, but the device stays bonded with its new token.
            element_obj = new JSONObject(device.getProfile());
            element_obj.put("subDeviceToken", token);
            bind_obj.put("subDevice", element_obj);

            String scan_repo = bind_obj.toString();
            request_t request = createNewRequest(request_type_t.REQ_BIND_INFO, scan_repo);

            request(request);

            // Queued rather than called, so the status report runs after the current message
            // finishes on the same handler thread.
            mHander.sendMessage(Message.obtain(mHander, MSG_GET_STATUS));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a control command JSON. When operateAll is true and deviceType is all or light, the
     * single action object is sent for every local device; otherwise each entry of the device
     * value, whether an array or one object, goes through operateOne. A status refresh is then
     * scheduled 2 s later. With no found server it sends an empty command response and returns
     * HILINK_ERR.
     */
    private int processControlCommand(String cmdStr) {
        if (null == mHlinkServer || false == mHlinkServer.isFound()) {
            HilinkLog.e("<HilinkService>[processControlCommand] not available hilink server or server ip is empty");
            statusReport();
            // An empty REQ_CMD_RESPONSE is the only reply sent for a command that could not be
            // forwarded.
            sendNullRequest(request_type_t.REQ_CMD_RESPONSE);
            return HILINK_ERR;
        }

        try {
            JSONObject control_obj = new JSONObject(cmdStr);
            boolean operateAll = control_obj.optBoolean("operateAll", false);
            String deviceType = control_obj.optString("deviceType", "Unknow device");

            // Example: {operateAll:true, deviceType:"light", action:{...}} sends one HTTP command
            // per device in the local manager, bonded or not. A missing deviceType defaults to a
            // placeholder that matches neither value.
            if (operateAll && (deviceType.equals("all") || deviceType.equals("light"))) {
                HilinkLog.d("<HilinkService>[processControlCommand] OperateAll ");
                JSONObject operateObj_status = control_obj.optJSONObject("action");
                if (null == operateObj_status) {
                    HilinkLog.e("<HilinkService>[processControlCommand] cannot find action tag");
                    // Returning here also skips the delayed status refresh at the end.
                    return HILINK_ERR;
                }

                IoTDeviceBase device;
                String deviceId;
                for (Iterator iterator = mLocalDeviceManager.getDeviceList().values().iterator(); iterator
                        .hasNext();) {
                    device = (IoTDeviceBase) iterator.next();
                    HilinkDevice tmpDevice = (HilinkDevice) device;
                    deviceId = tmpDevice.getDeviceId();

                    // Each device gets its own payload {action, device:{subDeviceId}}, sent
                    // form-style as content=<json>.
                    JSONObject infoComposeObj = new JSONObject();
                    JSONObject infoDeviceObj = new JSONObject();
                    infoComposeObj.put("action", operateObj_status);
                    infoDeviceObj.put("subDeviceId", deviceId);
                    infoComposeObj.put("device", infoDeviceObj);

                    String payload_cmd = "content=" + infoComposeObj.toString();
                    HilinkLog.d("<HilinkService>[processControlCommand] Operate All: "
                            + payload_cmd);
                    String op_type_name = new String();
                    String device_name = new String();
                    if (null != mHlinkServer) {
                        mHlinkServer.sendOperation("command", payload_cmd);
                    } else {
                        statusReport();
                    }
                }
            } else {
                HilinkLog.d("<HilinkService>[processControlCommand] Operate Not All");
                // Array elements are each cast to JSONObject and handled on their own;
                // operateOne's result is ignored, so a rejected device does not stop the rest.
                Object deviceObj = control_obj.opt("huawei");
                if (null == deviceObj) {
                    HilinkLog.e("<HilinkService>[processControlCommand] cannot find huawei device");
                    return HILINK_ERR;
                }
                if (deviceObj instanceof JSONArray) {
                    HilinkLog.d("<HilinkService>[processControlCommand] huaweiObj is array");
                    int array_cnt = ((JSONArray) deviceObj).length();
                    for (int array_idx = 0; array_idx < array_cnt; array_idx++) {

                        JSONObject control_device_obj = (JSONObject) ((JSONArray) deviceObj).get(array_idx);
                        operateOne(control_device_obj);
                    }
                } else {
                    HilinkLog.d("<HilinkService>[processControlCommand] huaweiObj is one JSONObject");
                    operateOne((JSONObject) deviceObj);
                }
            }

            // Reached only when parsing succeeded; the JSONException path skips this refresh but
            // still returns HILINK_OK.
            Message msg = Message.obtain(mHander);
            msg.what = MSG_GET_STATUS;
            mHander.sendMessageDelayed(msg, 2000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return HILINK_OK;
    }

    /**
     * Fetches the server's status array over HTTP, keeps it to bonded devices, adds offline
     * entries for bonded devices the server left out, and sends REQ_STATUS_CHANGE. It returns
     * without sending when there are no local devices, no found server, an empty body, or nothing
     * to report.
     */
    public void statusReport() {
        HttpRespone res;

        HilinkLog.d("<HilinkService>[statusReport] begin");

        if (mLocalDeviceManager.getDevicelistSize() <= 0) {
            HilinkLog.e("<HilinkService>[statusReport] device list size <= 0 ");
            return;
        }

        res = null;

        if (null != mHlinkServer && true == mHlinkServer.isFound()) {
            res = mHlinkServer.getStatus("status");
        } else {
            HilinkLog.d("<HilinkService>[statusReport] not hlink server");
        }

        if (null == res) {
            HilinkLog.e("<HilinkService>[statusReport] response is null");
            return;
        }

        String responseBody = res.getResponseBody();

        if (null == responseBody || true == responseBody.isEmpty()) {
            HilinkLog.e("<HilinkService>[statusReport]response body is null");
            return;
        }

        // Example: with A and B bonded and the server returning only [{subDeviceId:A,...}], the
        // array is [{subDeviceId:B, status offline}, A's object]; offline entries always come
        // first.
        JSONArray updateStatusObj = updateDeviceStatus(responseBody);
        if (null == updateStatusObj || updateStatusObj.length() < 1) {
            HilinkLog.e("<HilinkService>[statusReport] updateStatusObj is null");
            return;
        }

        // status is always reported with fullData set as false
        String strReq = "{\"fullData\" : false," + "\"subDeviceStatuses\":" + updateStatusObj + "}";
        HilinkLog.d("<HilinkService>[statusReport] strReq" + strReq);
        request_t request = createNewRequest(request_type_t.REQ_STATUS_CHANGE, strReq);
        request(request);
    }

    /**
     * Reads the servers found since the last probe. If the named server is present and found, it
     * is stored in mHlinkServer, a status report is queued and HILINK_OK is returned; the
     * MSG_SCAN_REPORT handler uses that result to decide whether to fetch the device list.
     */
    protected int scanReport() {
        List<IoTServer> mServers = null;

        HilinkLog.e("<HilinkService>[scanReport] begin");
        int ret = HILINK_ERR;

        mServers = mDiscovery.getServerList();

        // With no servers, statusReport still runs, but it only reports if mHlinkServer from an
        // earlier scan is still set and found.
        if (mServers.isEmpty()) {
            HilinkLog.e("<HilinkService>[scanReport] server list is empty");

            // report device status
            statusReport();
            return ret;
        }

        // Overwrites any earlier server, possibly with null, which blocks later commands until a
        // new scan finds one.
        mHlinkServer = mDiscovery.getServer("hilink");

        if (null == mHlinkServer || false == mHlinkServer.isFound()) {
            HilinkLog.e("<HilinkService>[scanReport] Hilink server null");
            statusReport();
            return ret;
        }

        Message msg = Message.obtain(mHander);
        msg.what = MSG_GET_STATUS;

        mHander.sendMessage(msg);
        ret = HILINK_OK;

        return ret;
    }

    /**
     * Builds the array to report: first an offline entry for each bonded local device missing from
     * the response, then each response object whose subDeviceId names a bonded local device. An
     * empty response marks every bonded device offline; unparsable JSON or a null device map
     * returns null.
     */
    protected JSONArray updateDeviceStatus(String response) {
        JSONArray status_obj = null;
        HilinkLog.d("<HilinkService>[updateDeviceStatus] response :" + response);
        if (null == response || response.equalsIgnoreCase("")) {
            HilinkLog.d("<HilinkService>[updateDeviceStatus] hilink server status responseBody empty");
            status_obj = new JSONArray();
        } else {
            try {
                status_obj = new JSONArray(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null == status_obj) {
            HilinkLog.e("<HilinkService>[updateDeviceStatus] status_obj is null ");
            return null;
        }

        Map<String, IoTDeviceBase> tmpMap = mLocalDeviceManager.getDeviceList();

        if (null == tmpMap) {
            HilinkLog.e("<HilinkService>[updateDeviceStatus] deviceList null");
            return null;
        }

        JSONArray arr = new JSONArray();
        IoTDeviceBase device;

        for (Iterator iterator = tmpMap.values().iterator(); iterator.hasNext();) {
            device = (IoTDeviceBase) iterator.next();
            HilinkDevice hDevice = (HilinkDevice) device;
            String deviceId = hDevice.getDeviceId();

            if (hDevice.getBonded() && !containsDeviceId(status_obj, deviceId)) {
                JSONObject subDeviceStatusObj = new JSONObject();
                try {
                    subDeviceStatusObj.put("subDeviceId", deviceId);
                    // The status value is put as a JSON string, not a nested object, so it is
                    // serialized with escaped quotes.
                    subDeviceStatusObj.put("status", "{\"onlinestate\":\"offline\"}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arr.put(subDeviceStatusObj);
            }
        }

        int elem_num = status_obj.length();
        for (int i = 0; i < elem_num; i++) {
            JSONObject oneObj;
            try {
                // A non-object element throws JSONException, which the catch below logs, so that
                // element is skipped and the loop goes on.
                oneObj = status_obj.getJSONObject(i);

                if (null == oneObj) {
                    continue;
                }

                String deviceIdStr = oneObj.optString("subDeviceId");
                // optString gives an empty string for a missing key, so entries without an id are
                // dropped.
                if (deviceIdStr.equals("")) {
                    HilinkLog.d("<HilinkService>[updateDeviceStatus] cant not find subDeviceID");
                    continue;
                } else {
                    HilinkLog.d("<HilinkService>[updateDeviceStatus] deviceIdStr " + deviceIdStr);
                }

                HilinkDevice targetDev = (HilinkDevice) mLocalDeviceManager
                        .getDeviceById(deviceIdStr);

                if (null == targetDev || false == targetDev.getBonded()) {
                    HilinkLog.e("<HilinkService>[updateDeviceStatus] device null or device no bonded");
                    continue;
                }

                arr.put(oneObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arr;
    }

    /**
     * Linear search comparing each object's subDeviceId and ignoring non-object elements; it is
     * called once per local device, so the cost is devices times entries.
     */
    private static boolean containsDeviceId(JSONArray statusArr, String deviceId) {
        for (int i = 0; i < statusArr.length(); i++) {
            JSONObject obj = statusArr.optJSONObject(i);
            if (null != obj && deviceId.equals(obj.optString("subDeviceId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the server's device list. Each entry that is not already a bonded local device is
     * tagged with the search source, registered as a new HilinkDevice under its subDeviceId, and
     * sent as REQ_DISCOVERY_INFO. With no found server or an empty body it calls statusReport
     * instead.
     */
    protected void listReport() {
        String serchType = null;

        HilinkLog.d("<HilinkService>[listReport] begin");

        if (null == mHlinkServer || false == mHlinkServer.isFound()) {
            statusReport();
            HilinkLog.d("<HilinkService>[listReport] mHlinkServer.isFound() "
                    + mHlinkServer.isFound());
            HilinkLog.e("<HilinkService>[listReport] not available hilink server");
            return;
        }

        HttpRespone respone = mHlinkServer.getStatus("list");
        String responseBody = (null == respone) ? null : respone.getResponseBody();

        if (null == responseBody || responseBody.isEmpty()) {
            statusReport();
            HilinkLog.e("<HilinkService>[listReport] hilink server list responseBody empty");
            return;
        }

        HilinkLog.d("<HilinkService>[listReport] respone header: " + respone.Header2String()
                + " responseBody :" + responseBody);

        // serchType stays null if mSearchType is neither audio nor app, and org.json's put with a
        // null value removes the key, so no searchSource is sent in that case.
        if (mSearchType == search_type_t.SEARCH_TYPE_AUDIO) {
            serchType = "audio";
        } else if (mSearchType == search_type_t.SEARCH_TYPE_APP) {
            serchType = "app";
        }

        try {
            Object resNode = new JSONTokener(responseBody).nextValue();
            JSONArray arr = null;
            // Anything other than a top-level JSON array is dropped without any report.
            if (null != resNode && resNode instanceof JSONArray) {
                arr = (JSONArray) resNode;
            } else {
                return;
            }

            JSONObject oneObj;
            for (int i = 0; i < arr.length(); i++) {
                oneObj = (JSONObject) arr.get(i);
                HilinkDevice newDev = new HilinkDevice(oneObj);

                // add search source "app/audio"
                oneObj.put("searchSource", serchType);

                HilinkDevice device = (HilinkDevice) mLocalDeviceManager.getDeviceById(newDev
                        .getDeviceId());

                // Only bonded devices are skipped; unknown or unbound ones are added and reported
                // again on each list fetch.
                if (null != device && true == device.getBonded()) {
                    HilinkLog.d("<HilinkService>[listReport] existing device online");
                    continue;
                }

                String subDeviceId = oneObj.optString("subDeviceId", "");
                HilinkLog.d("<HilinkService>[listReport] subDeviceId is" + subDeviceId);
                // add device to device manager
                newDev.setDeviceId(subDeviceId);
                mLocalDeviceManager.addDevice(newDev.getDeviceId(), newDev);

                // send device scan report
                String scanReport = oneObj.toString();
                HilinkLog.d("<HilinkService>[listReport] scan report:" + scanReport);
                request_t request = createNewRequest(request_type_t.REQ_DISCOVERY_INFO, scanReport);
                request(request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a request of the given type with an empty body and returns request()'s result.
     */
    private int sendNullRequest(request_type_t request) {
        String blankStr = "";
        request_t req = createNewRequest(request, blankStr);
        int ret = request(req);
        return ret;
    }

    /**
     * Dispatches a queued command on the handler thread; CMD_SEARCH does nothing here, because
     * scans start through scan().
     */
    private void processCommand(command_t cmd) {
        switch (cmd.type) {
            case CMD_CONTROL:
                processControlCommand(cmd.cmd);
                break;
            case CMD_SEARCH:
                break;
            case CMD_BIND:
                // CMD_BIND carries a match flag and can also unbind; CMD_UNBIND parses the id
                // through JsonParser instead.
                bindDev(cmd.cmd);
                break;
            case CMD_UNBIND:
                unbindDev(cmd.cmd);
                break;
            case CMD_BIND_LIST_INFO:
                processBindList(cmd.cmd);
                break;
            default:
                HilinkLog.d("<HilinkService>[processCommand] unknow cmd");
                break;
        }
    }

    /**
     * Runs the discovery's multicast handler off the handler thread; the constructor starts it
     * before mHander is created.
     */
    protected Thread mStatusUpdateThread = new Thread() {
        public void run() {
            super.run();

            mDiscovery.handl_mcast(HilinkService.this);
        };
    };

    /**
     * Starts the discovery thread, then the iot-hilink HandlerThread, and binds mHander to that
     * thread's looper so all message handling below runs in order on it.
     */
    public HilinkService() {
        super("huawei");

        mStatusUpdateThread.start();

        mHanderThread = new HandlerThread("iot-hilink");
        mHanderThread.start();

        mHander = new Handler(mHanderThread.getLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                command_t cmd;

                switch (msg.what) {
                    case MSG_SCAN:
                        processScan();
                        break;
                    case MSG_INIT_SCAN:
                        scanReport();
                        break;
                    case MSG_SCAN_REPORT:
                        // The list is fetched only when a server was found. scanReport has already
                        // queued MSG_GET_STATUS, so status is reported before the list.
                        if (HILINK_OK != scanReport()) {
                            break;
                        }

                        msg = Message.obtain(mHander);
                        HilinkLog.d("<HilinkService>[handleMessage] MSG_GET_LIST");
                        msg.what = MSG_GET_LIST;
                        mHander.sendMessage(msg);
                        break;
                    case MSG_COMMAND:
                        cmd = (command_t) msg.obj;
                        processCommand(cmd);
                        break;
                    case MSG_GET_STATUS:
                        statusReport();
                        break;
                    case MSG_GET_LIST:
                        listReport();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Sends a multicast probe and checks the discovered servers 5 s later through MSG_SCAN_REPORT.
     */
    protected void processScan() {
        mDiscovery.send_mcast();
        Message msg = Message.obtain(mHander);
        msg.what = MSG_SCAN_REPORT;
        mHander.sendMessageDelayed(msg, 5000);
    }

    /**
     * Seeds the device manager with already-bound devices from the device array, then initializes
     * discovery and schedules MSG_INIT_SCAN 5 s later. A non-array value skips seeding but still
     * initializes; a non-object element or malformed top-level JSON aborts the rest, including the
     * init.
     */
    private void processBindList(String cmdStr) {
        HilinkLog.d("<HilinkService>[processBindList]" + cmdStr);
        JSONObject list_obj;
        Object insideDevices;

        try {
            list_obj = new JSONObject(cmdStr);
            insideDevices = list_obj.opt("huawei");
            JSONObject element_obj;

            if (insideDevices instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) insideDevices).length(); i++) {
                    element_obj = ((JSONArray) insideDevices).getJSONObject(i);
                    if (HILINK_OK == bindOneFromSeverList(element_obj)) {
                        HilinkLog.d("<HilinkService>[processBindList] bindOnefrom server list success: element_obj"
                                + element_obj.toString());
                    } else {
                        HilinkLog.e("<HilinkService>[processBindList] bindOnefrom server list failed: element_obj"
                                + element_obj.toString());
                    }
                }
            }
            mDiscovery.init();
            // schedule an initial scan report
            Message msg = Message.obtain(mHander);
            // MSG_INIT_SCAN only runs scanReport, so it picks up a server but does not fetch the
            // device list.
            msg.what = MSG_INIT_SCAN;
            mHander.sendMessageDelayed(msg, 5000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a bonded HilinkDevice from subDeviceId and subDeviceToken. getString throws when
     * either key is missing, so nothing is added and HILINK_ERR is returned.
     */
    private int bindOneFromSeverList(JSONObject element_obj) {
        try {
            String subDeviceId = element_obj.getString("subDeviceId");
            String subDeviceToken = element_obj.getString("subDeviceToken");
            HilinkLog.d("<HilinkService>[bindOneFromSeverList] ubDeviceId is " + subDeviceId
                    + " token is " + subDeviceToken);
            HilinkDevice device = new HilinkDevice();
            device.setToken(subDeviceToken);
            device.setDeviceId(subDeviceId);
            device.setBonded(true);
            mLocalDeviceManager.addDevice(subDeviceId, device);
        } catch (JSONException e) {
            e.printStackTrace();
            return HILINK_ERR;
        }

        return HILINK_OK;
    }

    /**
     * Forwards one device's control object after checking that the device exists locally, accepts
     * the given token and is bonded; any failed check returns HILINK_ERR without sending. The
     * whole object, action included, is sent as content=<json>.
     */
    private int operateOne(JSONObject device_obj) {
        int ret = HILINK_ERR;

        JSONObject infoDeviceObj = (JSONObject) device_obj.opt("device");
        if (null == infoDeviceObj) {
            HilinkLog.e("<HilinkService>[bindOneFromSeverList]operateOne device tag not found");
            return ret;
        }

        // A missing id or token falls back to a placeholder string instead of throwing, and the
        // checks below then decide.
        String subDeviceToken = infoDeviceObj.optString("subDeviceToken", "unkown token");
        String subDeviceId = infoDeviceObj.optString("subDeviceId", "unknow device id");
        HilinkLog.d("<HilinkService>[bindOneFromSeverList] operateOne device id is " + subDeviceId);
        HilinkLog.d("<HilinkService>[bindOneFromSeverList] operateOne device token "
                + subDeviceToken);

        HilinkDevice targetDev = (HilinkDevice) mLocalDeviceManager.getDeviceById(subDeviceId);

        if (null == targetDev) {
            HilinkLog.e("<HilinkService>[bindOneFromSeverList] operateOne targetDev not found ");
            return ret;
        }

        if (false == targetDev.validateToken(subDeviceToken)) {
            HilinkLog.e("<HilinkService>[bindOneFromSeverList] operateOne token not validate");
            return ret;
        }

        if (false == targetDev.getBonded()) {
            HilinkLog.e(" <HilinkService>[bindOneFromSeverList] operateOne device is not bound");
            return ret;
        }

        String payload = "content=" + device_obj.toString();
        HilinkLog.e("<HilinkService>[bindOneFromSeverList] operateOne payload is: " + payload);
        String op_type_name = new String();
        String device_name = new String();

        // With no server the operation is dropped and a status report is tried, yet HILINK_OK is
        // still returned.
        if (null != mHlinkServer) {
            mHlinkServer.sendOperation("command", payload);
        } else {
            statusReport();
        }

        return HILINK_OK;
    }

    /**
     * Only the parsed device id is used: the device is removed from the manager and nothing is
     * sent upstream.
     */
    private void unbindDev(String cmdStr) {
        JsonParser cmd = new JsonParser(cmdStr, command_type_t.CMD_CONTROL);
        DevBindListInfo_t info = cmd.getDeviceIdAndToken();
        if (null == info) {
            HilinkLog.e("<HilinkService>[unbindDev] failed to get subDeviceId or subDeviceToken");
            return;
        }

        HilinkLog.d("<HilinkService>[unbindDev] type is " + mSearchType);
        mLocalDeviceManager.removeDevice(info.dev_id);
    }

    /**
     * Parses {subDeviceId, match}: match true binds through bondDev, while false or absent removes
     * the device. Only unparsable JSON returns HILINK_ERR; a missing id is passed on as an empty
     * string.
     */
    protected int bindDev(String cmdStr) {
        HilinkLog.d("<HilinkService>[bindDev] Cmd:" + cmdStr);
        int ret = HILINK_OK;
        JSONObject cmdObj = null;
        try {
            cmdObj = new JSONObject(cmdStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == cmdObj) {
            HilinkLog.e("<HilinkService>[bindDev] invalid cmd");
            return HILINK_ERR;
        }

        String deviceId = cmdObj.optString("subDeviceId", "");

        HilinkLog.d("<HilinkService>[bindDev] subDeviceId is" + deviceId);
        boolean match = cmdObj.optBoolean("match", false);

        if (match) {
            // bind dev
            bondDev(deviceId);
        } else {
            // unbind, remove device from device manager
            mLocalDeviceManager.removeDevice(deviceId);
        }

        return ret;
    }

    /**
     * Records the search type used by later bind and list reports, then posts MSG_SCAN and returns
     * before the scan runs.
     */
    @Override
    public void scan(search_type_t type) {
        mSearchType = type;
        Message msg = Message.obtain(mHander);
        msg.what = MSG_SCAN;
        mHander.sendMessage(msg);
        HilinkLog.d("<HilinkService>[scan] type is " + mSearchType);
    }

    /**
     * Queues the command for the handler thread and returns HILINK_OK at once; any failure shows
     * up only in logs or in later requests.
     */
    @Override
    public int command(command_t cmd) {
        Message msg = Message.obtain(mHander);
        msg.what = MSG_COMMAND;
        msg.obj = cmd;
        mHander.sendMessage(msg);
        return HILINK_OK;
    }
}
