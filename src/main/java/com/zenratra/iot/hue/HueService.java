/*
 * Connects platform scan and command requests to Hue lights, and runs all of that work on one
 * background handler thread. scan() and command() are called from outside. They only record the
 * search type or queue the command, then post a message, so that processScan or processCommand
 * runs later on the "iot-hue" thread. The shared state is mLocalDeviceManager's map of HueLight
 * objects keyed by device id. forceScanAndUpdate refreshes it from the bridge's scan JSON, and the
 * bind and bind-list commands mark lights bonded in it. Results go back through request() as
 * discovery, bind and status-change reports, each built as a JSON string.
 */
package com.zenratra.iot.hue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenratra.iot.core.IoTDeviceBase;
import com.zenratra.iot.core.IoTServiceBase;
import com.zenratra.iot.hue.utils.HueLog;
import com.zenratra.iot.utils.DevBindListInfo_t;
import com.zenratra.iot.utils.JsonParser;
import com.zenratra.iot.utils.command_t;
import com.zenratra.iot.utils.command_type_t;
import com.zenratra.iot.utils.request_t;
import com.zenratra.iot.utils.request_type_t;
import com.zenratra.iot.utils.search_type_t;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method here casts each managed device to HueLight, so anything else added to
 * mLocalDeviceManager would throw ClassCastException on the next scan, report or control.
 */
public class HueService extends IoTServiceBase {
    /**
     * Concurrent because command() adds on the caller's thread while processCommand polls on the
     * handler thread.
     */
    protected final Queue<command_t> mInputCommandQueue = new ConcurrentLinkedQueue<command_t>();
    /**
     * One bridge client serves both scanning and light control.
     */
    private HueBridge mHueBridge = new HueBridge();
    /**
     * Return codes used by every method here. request() results are passed through unchanged
     * alongside them.
     */
    public static final int HUE_OK = 0;
    public static final int HUE_ERR = -1;
    /**
     * Values for Message.what that the handler switches on.
     */
    public static final int HUE_MSG_SCAN = 0;
    public static final int HUE_MSG_COMMAND  = 1;

    /**
     * The handler is bound to the looper of its own started thread, so scans and commands run one
     * at a time in the order they were posted.
     */
    public HueService() {
        super("philips");
        mHanderThread = new HandlerThread("iot-hue");
        mHanderThread.start();
        mHander = new Handler(mHanderThread.getLooper()){
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                HueLog.d("<HueService>[handleMessage] msg : " + msg);
                // Unknown message codes are ignored.
                switch(msg.what){
                    case HUE_MSG_SCAN:
                        processScan();
                        break;
                    case HUE_MSG_COMMAND:
                        processCommand();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void clear(){
        // Drops every tracked light, bonded or not. Bond state kept only in these objects is lost
        // until a bind list or bind command restores it.
        mLocalDeviceManager.cleanAllDevices();
    }

    @Override
    public void scan(search_type_t type) {
        HueLog.d("<HueService>[scan] type :" + type);
        if(this.mHueBridge == null){
            HueLog.e("<HueService>[scan] HueBridge is not initialized.");
            return ;
        }
        this.mSearchType = type;
        //noinspection ResourceType
        mHander.sendMessage(Message.obtain(mHander, HUE_MSG_SCAN));
    }

    @Override
    public int command(command_t cmd) {
        HueLog.d("<HueService>[command] cmd :" + cmd.toString());
        if (this.mHueBridge == null) {
            HueLog.e("<HueService>[command] HueBridge is not initialized.");
            return HUE_ERR;
        }
        mInputCommandQueue.add(cmd);
        //noinspection ResourceType
        mHander.sendMessage(Message.obtain(mHander, HUE_MSG_COMMAND));

        return HUE_OK;
    }

    /**
     * Refreshes the light map, sends a status report if anything changed, then reports at most one
     * light per call. That light is the first unbonded, non-offline one in the map's iteration
     * order.
     */
    private int processScan(){
        int ret = HUE_OK;
        HueLight new_light = null;
        HueLog.d("<HueService>[processScan] begin");
        if (forceScanAndUpdate()){
            sendStatusReport();
        }
        // The loop stops at the first candidate. Other unbonded lights wait for later scans.
        for (Map.Entry<String, IoTDeviceBase> item : mLocalDeviceManager.getDeviceList().entrySet()){
            HueLight light = (HueLight)item.getValue();
            if (!light.getBonded() &&
                    light.getDeviceStatus() != IoTDeviceBase.device_status_t.DEV_STATUS_OFFLINE) {
                HueLog.d("<HueService>[processScan] New light is found.");
                new_light = light;
                break;
            }
        }
        if (new_light == null) {
            HueLog.e("<HueService>[processScan] No new light is found.");
            return HUE_OK;
        }
        // searchSource and the closing " }" are appended to this text below, so it is handled as a
        // JSON object left open by buildScanReport.
        String scan_report_json_obj = new_light.buildScanReport();
        if (scan_report_json_obj == null || scan_report_json_obj.equals("")) {
            HueLog.e("<HueService>[processScan] Failed to build light scan report.");
            return HUE_ERR;
        }

        // If the search type is neither audio nor app, only the closing brace is appended.
        if (mSearchType == search_type_t.SEARCH_TYPE_AUDIO) {
            scan_report_json_obj += "\"searchSource\" : \"audio\"";
        } else if (mSearchType == search_type_t.SEARCH_TYPE_APP) {
            scan_report_json_obj += "\"searchSource\" : \"app\"";
        }
        scan_report_json_obj += " }";
        HueLog.d("<HueService>[processScan] scan_report_json_str = " + scan_report_json_obj);

        request_t scan_result_req = new request_t();
        scan_result_req.request = scan_report_json_obj;
        scan_result_req.type = request_type_t.REQ_DISCOVERY_INFO;
        // The result of the discovery request becomes the scan's result.
        ret = this.request(scan_result_req);

        return ret;
    }

    /**
     * Drains every queued command in FIFO order. The return value is that of the last command
     * only. For example, a failed control (HUE_ERR) followed by a bind that succeeds returns the
     * bind's result. CMD_SEARCH keeps the previous value, and an empty queue gives HUE_OK.
     */
    public int processCommand(){
        int ret = HUE_OK;
        while (!mInputCommandQueue.isEmpty()) {
             command_t hue_command = mInputCommandQueue.poll();
             HueLog.d("<HueService>[processCommand] type = " + hue_command.type
                     + ", command = " + hue_command.cmd);

            switch (hue_command.type) {
                case CMD_CONTROL:{
                    ret = this.processControlCommand(hue_command.cmd);
                    break;
                }
                case CMD_SEARCH: {
                    break;
                }
                case CMD_BIND: {
                    ret = this.BindLight(hue_command.cmd);
                    break;
                }
                case CMD_UNBIND: {
                    ret = UnbindLight(hue_command.cmd);
                    break;
                }
                case CMD_BIND_LIST_INFO: {
                    ret = this.processBindList(hue_command.cmd);
                    break;
                }
                default: {
                    HueLog.d("<HueService>[processCommand] Invalid command.");
                    ret = HUE_ERR;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Synchronized with BindLight. Turns the bridge's scan JSON, an object keyed by light index
     * such as {"1": {..., "uniqueid": ...}}, into map updates, and returns true if any light was
     * added or changed.
     */
    private synchronized boolean forceScanAndUpdate(){
        boolean status_updated = false;
        int light_index;
        JSONObject scan_result_json_obj;
        JSONObject scan_result_element;

        String scan_result = this.mHueBridge.scanAllLights();
        Iterator it;

        // A null or empty scan result is treated as losing every light. Each light not already
        // offline is marked offline, and that counts as a change.
        if( scan_result == null || scan_result.equals("")){
            HueLog.e("<HueService>[forceScanAndUpdate] Failed to scan hue lights.");
            for (Map.Entry<String, IoTDeviceBase> item : mLocalDeviceManager.getDeviceList().entrySet()){

                HueLight target_light = (HueLight)item.getValue();
                if (target_light.getDeviceStatus() != IoTDeviceBase.device_status_t.DEV_STATUS_OFFLINE) {
                    target_light.setDeviceStatus(IoTDeviceBase.device_status_t.DEV_STATUS_OFFLINE);
                    status_updated = true;
                }
            }
            return status_updated;
        }

        HueLog.d("<HueService>[forceScanAndUpdate] scan_result :" + scan_result );

        try {
            scan_result_json_obj = new JSONObject(scan_result);
            if (scan_result_json_obj == null){
                return status_updated;
            }
            HueLog.d("<HueService>[forceScanAndUpdate] scan_result_json_obj len is: "
                    +scan_result_json_obj.length());

            // The keys are copied into a list so that key i and its element can be fetched
            // together. Each key must parse as an integer light index.
            it = scan_result_json_obj.keys();
            List keys = new ArrayList();
            while(it.hasNext()){
                keys.add(it.next());
            }


            for( int i = 0; i < scan_result_json_obj.length(); i++ ){

                light_index = Integer.parseInt((String)keys.get(i));
                HueLog.d("<HueService>[forceScanAndUpdate] light_index " + light_index);
                scan_result_element = scan_result_json_obj.optJSONObject((String)keys.get(i));
                HueLog.d("<HueService>[forceScanAndUpdate] element of scan result: key = "+ i + ","
                        + "value = " + scan_result_element);
                String uniqueid_str = scan_result_element.optString("uniqueid");

                // Lights are matched by uniqueid, not by index. An existing light is updated with
                // the possibly new index, and an unknown one is added under its own getDeviceId.
                HueLight existing_light = (HueLight)mLocalDeviceManager.getDeviceById(uniqueid_str);
                if (existing_light != null){
                    if (existing_light.UpdateStatus(light_index, scan_result_element)) {
                        status_updated = true;
                    }
                }else {
                    HueLog.d("<HueService>[forceScanAndUpdate] new light is discovered.");
                    HueLight new_light = new HueLight(light_index, scan_result_element);
                    mLocalDeviceManager.addDevice(new_light.getDeviceId(), new_light);
                    status_updated = true;
                }
            }

            if (status_updated) {
                HueLog.d("<HueService>[forceScanAndUpdate] new scan result is " + scan_result );
            }
        }catch (Exception e){
            HueLog.d("<HueService>[forceScanAndUpdate] create json object failed : " + e.getMessage());
        }
	return status_updated;
    }

    /**
     * Builds {"fullData":false,"subDeviceStatuses":[...]} from bonded lights only, offline ones
     * included. With two bonded lights the array is "[s1,s2]". With none, nothing is sent and
     * HUE_ERR is returned.
     */
    private int sendStatusReport(){
        int ret = HUE_OK;
        String subDeviceStatusPayloadObj ="{ \"fullData\" :false,"
                +"\"subDeviceStatuses\" : [";
        boolean nobondeddevice = true;

        HueLog.d("<HueService>[sendStatusReport] getDeviceList size:" + mLocalDeviceManager.getDevicelistSize());

        for (Map.Entry<String, IoTDeviceBase> item : mLocalDeviceManager.getDeviceList().entrySet()){
            HueLight light = (HueLight)item.getValue();
            if (light.getBonded()) {
                // nobondeddevice doubles as a first-entry flag, so a comma goes before every entry
                // except the first.
                if (!nobondeddevice) {
                    subDeviceStatusPayloadObj += ",";
                }
                nobondeddevice = false;
                String light_status = light.buildStatusReport();
                subDeviceStatusPayloadObj += light_status;
            }
        }


        subDeviceStatusPayloadObj += "]}";

        request_t all_lights_status_req = new request_t();
        all_lights_status_req.type = request_type_t.REQ_STATUS_CHANGE;
        all_lights_status_req.request = subDeviceStatusPayloadObj;
        if(!nobondeddevice)
        {
            ret = this.request(all_lights_status_req);
        }else {
            ret =HUE_ERR;
        }
        return ret;
    }

    /**
     * Counts bonded lights in the map, offline ones included.
     */
    private int getNumberOfBoundDevices(){
        int bound_devices_num = 0;
        for (Map.Entry<String, IoTDeviceBase> item : mLocalDeviceManager.getDeviceList().entrySet()){
            HueLight dev = (HueLight)item.getValue();
            if (dev.getBonded()){
                bound_devices_num++;
            }
        }
        return bound_devices_num;
    }

    /**
     * Accepts two payload shapes and then always rescans and reports status, unless it returns
     * early with an error. With an empty deviceType, a "philips" array of {device, action}
     * elements is applied light by light. With deviceType "light" or "all" and operateAll true,
     * one top-level action goes to every bonded online light.
     */
    private int processControlCommand(String cmd_payload){
        int ret = HUE_OK;

        // A null or empty payload fails before any parsing, rescan or report.
        if(cmd_payload == null || cmd_payload.equals("")){
            return HUE_ERR;
        }

        JSONObject control_cmd_obj;
        try {
            control_cmd_obj = new JSONObject(cmd_payload);
        } catch (Exception e) {
            HueLog.e("<HueService>[processControlCommand] new JSONObject failed " + e.getMessage());
            return HUE_ERR;
        }
        if(control_cmd_obj == null){
            HueLog.e("<HueService>[processControlCommand] failed to parse json token!");
            return HUE_ERR;
        }

        // optBoolean yields false when "operateAll" is missing, so a deviceType alone never
        // triggers the bulk branch.
        boolean operate_all_obj = control_cmd_obj.optBoolean("operateAll");
        String device_type_obj = control_cmd_obj.optString("deviceType");

        // optString yields "" for a missing deviceType, which selects the per-light array form.
        // Any other deviceType value leads straight to the rescan and report.
        if ( device_type_obj == null || device_type_obj.equals("")) {
            //step 1. read philips array
            JSONArray array_obj = control_cmd_obj.optJSONArray("philips");
            if ( array_obj == null){
                HueLog.e("<HueService>[processControlCommand] failed to get 'philips' array_obj");
                return HUE_ERR;
            }
            //step 2. read all elements in 'philips' array, and operate them(by using hue bridge)
            int elem_num = array_obj.length();
            HueLog.d("<HueService>[processControlCommand] array elements number = " + elem_num);
            // A malformed element returns HUE_ERR at once. Earlier elements have already been sent
            // to the bridge, and the rescan and status report at the end are skipped.
            for (int i = 0; i < elem_num; ++i) {
                JSONObject element_obj = array_obj.optJSONObject(i);
                if (element_obj == null) {
                    HueLog.e("<HueService>[processControlCommand] failed to get array element.");
                    return HUE_ERR;
                }
                //get device item
                JSONObject device_obj = element_obj.optJSONObject("device");
                JSONObject action_obj = element_obj.optJSONObject("action");
                if (device_obj == null || action_obj == null) {
                    HueLog.e("<HueService>[processControlCommand] device or action null");
                    return HUE_ERR;
                }
                //get device id from device item
                String device_id_str = device_obj.optString("subDeviceId");
                if (device_id_str == null){
                    HueLog.e("<HueService>[processControlCommand] failed to get subDeviceId object");
                    return HUE_ERR;
                }
                HueLog.d("<HueService>[processControlCommand] device ID is :" + device_id_str);
                //get device token
                String device_token_str = device_obj.optString("subDeviceToken");
                if (device_token_str == null){
                    HueLog.e("<HueService>[processControlCommand] failed to get subDeviceToken object");
                    return HUE_ERR;
                }
                HueLog.d("<HueService>[processControlCommand] device token is : " + device_token_str);
                //get device instance by ID
                HueLight targetlight = (HueLight)mLocalDeviceManager.getDeviceById(device_id_str);
                if (targetlight != null) {
                    HueLog.d("<HueService>[processControlCommand] device getBonded is : "
                            + targetlight.getBonded() );
                    HueLog.d("<HueService>[processControlCommand] device getDeviceStatus is : "
                            + targetlight.getDeviceStatus() );
                }
                //do bridge operation
                if (targetlight != null &&
                        targetlight.getBonded() &&
                        targetlight.getDeviceStatus() != IoTDeviceBase.device_status_t.DEV_STATUS_OFFLINE &&
                        targetlight.validateToken(device_token_str)) {

                    this.mHueBridge.controlSingleLight(targetlight, action_obj);

                    try {
                        // Leaves at least 100 ms between consecutive bridge control calls.
                        Thread.sleep(100);
                    }catch(Exception e) {
                        HueLog.e("<HueService>[processControlCommand] Sleep failed 2 "
                                + e.getMessage());
                    }
                }
            }
        }else if(operate_all_obj
                && (device_type_obj.equals("light") || device_type_obj.equals("all"))){
            //for those devices belonging to HueService
            JSONObject action_obj = control_cmd_obj.optJSONObject("action");
            // Offline and unbonded lights are skipped. The rest get the same action_obj one after
            // another, 100 ms apart.
            for (Map.Entry<String, IoTDeviceBase> item : mLocalDeviceManager.getDeviceList().entrySet()){

                HueLight target_light = (HueLight)item.getValue();
                if (!target_light.getBonded() ||
                        target_light.getDeviceStatus() == IoTDeviceBase.device_status_t.DEV_STATUS_OFFLINE) {
                    continue;
                }
                // Failures are only logged, and this ret is replaced by the status report result
                // at the end.
                ret = this.mHueBridge.controlSingleLight(target_light, action_obj);
                if (ret != HUE_OK) {
                    HueLog.e("<HueService>[processControlCommand] Failed to control light, index ="
                             + target_light.mIndex + " uuid = " + target_light.getDeviceId());
                }

                // ms = 100
                try {
                    Thread.sleep(100);
                }catch(Exception e) {
                    HueLog.e("<HueService>[processControlCommand] Sleep failed" + e.getMessage());
                }
            }
        }
        HueLog.d("<HueService>[processControlCommand] All actions are finished.");

            try {
                // The wait happens before rescanning, so the scan picks up the states the control
                // calls set.
                Thread.sleep(100);
            }catch(Exception e) {
                HueLog.e("<HueService>[processControlCommand] Sleep failed 2 " + e.getMessage());
            }

            //Status report after control cmd
            this.forceScanAndUpdate();
            // The command's result is the status report's result. A control that succeeds still
            // returns HUE_ERR when no light is bonded.
            ret = this.sendStatusReport();

            return ret;
        }

    /**
     * Binds the light named by subDeviceId when "match" is true. It creates a token from the user
     * account id, marks the light bonded, sends a bind report and then a status report. "match"
     * false or missing returns HUE_OK and sends nothing.
     */
    private synchronized int BindLight(String bind_payload){
        int ret ;
        boolean bind_result = false;
        JSONObject bind_payload_obj;
        if(bind_payload == null){
            return HUE_ERR;
        }
        try {
            bind_payload_obj = new JSONObject(bind_payload);
        }catch (Exception e) {
            HueLog.e("<HueService>[BindLight] Create json object failed  " + e.getMessage());
            return HUE_ERR;
        }

        if(bind_payload_obj == null){
            HueLog.e("<HueService>[BindLight] Failed to parse json token!");
            return HUE_ERR;
        }

        // optBoolean treats a missing "match" as false.
        boolean match = bind_payload_obj.optBoolean("match");
        if( !match ) {
            return HUE_OK;
        }

        String device_id_str = bind_payload_obj.optString("subDeviceId");
        if(device_id_str == null){
            HueLog.e("<HueService>[BindLight] failed to get subDeviceId object");
            return HUE_ERR;
        }
        HueLog.d("<HueService>[BindLight]device ID returned by json_object_get_string is: "
                + device_id_str);

        HueLight target_light = (HueLight)mLocalDeviceManager.getDeviceById(device_id_str);
        // An unknown id is not an early return. It still produces a failed bind report below.
        if (target_light == null) {
            HueLog.e("<HueService>[BindLight] failed to find the device to be bound, device_id = "
                    + device_id_str);
        } else {
            // createToken returning 0 is the only case that bonds the light.
            if (target_light.createToken(getUserAccountId())==0) {
                target_light.setBonded(true);
                bind_result = true;
            }
        }

        //send bind report request
        String error = "" ;
        if (!bind_result) {
            error = "-1" ;
        }

        // On failure with an audio search the report reads {"bindSuccess": false,"error":
        // "-1","searchSource": "audio","subDevice":{ "subDeviceId": "<id>","subDeviceToken" :
        // "","subDevicePlatform":"philips" } }.
        String bind_report_json = "{ \"bindSuccess\": " + bind_result + ","
        + "\"error\": \"" + error + "\",";
        if (search_type_t.SEARCH_TYPE_AUDIO == mSearchType) {
        bind_report_json += "\"searchSource\": \"audio\",";
        }else if (search_type_t.SEARCH_TYPE_APP == mSearchType) {
        bind_report_json += "\"searchSource\": \"app\",";
        }
        String sub_device_json ;
        // bind_result is true only when target_light was found, so buildBindReport is called only
        // on a non-null light.
        if (bind_result) {
            sub_device_json = target_light.buildBindReport() ;
        } else {
        sub_device_json = "{ \"subDeviceId\": " + "\"" + device_id_str + "\"" + ","
            + "\"subDeviceToken\" : \"\","
            + "\"subDevicePlatform\":\"philips\" }" ;

        }
        bind_report_json += "\"subDevice\":" + sub_device_json + " }" ;

        request_t bind_report_req = new request_t();
        bind_report_req.type = request_type_t.REQ_BIND_INFO;
        bind_report_req.request = bind_report_json;
        // The bind report's request result is what the command returns.
        ret = this.request(bind_report_req);
        HueLog.d("<HueService>[BindLight] bind_report_req = " + bind_report_req);

        int bound_devices_num = getNumberOfBoundDevices();
        HueLog.d("<HueService>[BindLight] bound_devices_num = " + bound_devices_num);
        // Sends the new bonded set. This call's result is discarded.
        sendStatusReport();
        return ret;
    }

    //简单删除操作
    private int UnbindLight(String unbind_payload){
        // Needs a known light and a matching token. An unknown id gives HUE_ERR. A token that
        // fails validation gives HUE_OK with nothing changed. On success the bond and token are
        // cleared, the light leaves the map and no report is sent.
        int ret = HUE_OK;
        HueLight target_light;
        JSONObject unbind_payload_obj;

        if(unbind_payload == null){
            return HUE_ERR;
        }
        try {
            unbind_payload_obj = new JSONObject(unbind_payload);
        }catch (Exception e){
            HueLog.e("<HueService>[BindLight] create json object failed");
            return HUE_ERR;
        }

        String device_id_str = unbind_payload_obj.optString("subDeviceId");
        if(device_id_str == null){
            HueLog.e("<HueService>[BindLight] failed to get subDeviceId object");
            return HUE_ERR;
        }
        HueLog.d("<HueService>[BindLight] device ID is :" + device_id_str);

        String device_token_str = unbind_payload_obj.optString("subDeviceToken");
        if(device_token_str == null){
            HueLog.e("<HueService>[BindLight] failed to get subDeviceToken object");
            return HUE_ERR;
        }

        target_light = (HueLight)mLocalDeviceManager.getDeviceById(device_id_str);
        if (target_light == null)
        {
            HueLog.e("<HueService>[BindLight] failed to find the device to be unbound, device_id = "
                    + device_id_str);
            return HUE_ERR;
        }

        // A wrong token leaves the light bonded, yet the caller still gets HUE_OK.
        if (!target_light.validateToken(device_token_str))
        {
            return HUE_OK;
        }

        target_light.setBonded(false);
        target_light.setDeviceToken("");

        HueLog.e("<HueService>[BindLight] Remove unbound device.");
        // Once removed, a light the bridge still reports is added again by the next
        // forceScanAndUpdate as a new HueLight, since its id lookup fails.
        this.mLocalDeviceManager.removeDevice(device_id_str);

        return ret;
}

    /*
    Hue处理绑定列表信息函数，负责存储获取到的设备信息
     */

    private int processBindList(String bind_list_payload){
        // Restores bonds from the platform's bind list for "philips" devices. An empty list
        // returns 0 (HUE_OK) without scanning or reporting. Otherwise every listed id ends up
        // bonded in the map and a status report follows.
        int ret = HUE_OK;
        HueLog.d("<HueService>[processBindList] bind_list_payload: " + bind_list_payload );

        JsonParser parser = new JsonParser(bind_list_payload, command_type_t.CMD_BIND_LIST_INFO);

        parser.parseCmdBindListInfo("philips");
        Vector<DevBindListInfo_t> bound_device_list= parser.getDevBindInfoList();
        if (bound_device_list.size() <= 0){
            HueLog.d("<HueService>[processBindList] bound_device_list.size() == 0.");
            return 0;
        }
        // With an empty map, for example before any scan has run, the bridge is scanned first so
        // that listed ids can match real lights before placeholders are created.
        if (mLocalDeviceManager.getDeviceList().isEmpty()) {
            forceScanAndUpdate();
        }
        for(int i = 0; i < bound_device_list.size(); i ++){
            DevBindListInfo_t bound_device_info = bound_device_list.get(i);
            HueLog.d("<HueService>[processBindList] bound_device_id = " + bound_device_info.dev_id
                    + " bound_device_token = " +bound_device_info.dev_token);
            HueLight online_light = (HueLight)mLocalDeviceManager.getDeviceById(
                    bound_device_info.dev_id);
            if(online_light != null){
                // A token already held locally is kept. The listed token is only used when the
                // local one is null or empty.
                if (online_light.getDeviceToken() == null ||
                        online_light.getDeviceToken().equals("")){
                    online_light.setDeviceToken(bound_device_info.dev_token);
                }
                online_light.setBonded(true);
            }else {
                // Placeholder for a listed light the bridge did not report. A later scan whose
                // uniqueid equals this id finds it and calls UpdateStatus on it, instead of adding
                // a duplicate.
                HueLight offline_light = new HueLight();
                offline_light.setDeviceId(bound_device_info.dev_id);
                offline_light.setDeviceToken(bound_device_info.dev_token);
                offline_light.setBonded(true);
                mLocalDeviceManager.addDevice(offline_light.getDeviceId(),offline_light);
            }
        }

        // The report's result is not used, so this method returns HUE_OK even when the report
        // fails.
        sendStatusReport();

        int bound_devices_num = getNumberOfBoundDevices();
        HueLog.d("<HueService>[processBindList] bound_devices_num = " + bound_devices_num);

        return ret;
    }

    private final class StatusPolling implements Runnable{
        @Override
        public void run() {
        }
    }

}
