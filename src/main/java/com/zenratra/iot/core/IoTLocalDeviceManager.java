/*
 * Keeps a table of devices keyed by device id, backed by a ConcurrentHashMap so callers on
 * different threads can add, look up, update and remove entries without extra locking. Every
 * lookup except getDeviceById walks the entry set and compares keys, which matches at most one
 * entry because keys are unique. The update methods report whether the id was found. getDeviceList
 * exposes the live map, so changes made through it change the table directly.
 */
package com.zenratra.iot.core;

import com.zenratra.iot.btmesh.utils.MeshLog;
import com.zenratra.iot.utils.IoTLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IoTLocalDeviceManager {

    private Map<String, IoTDeviceBase> mDeviceList = new ConcurrentHashMap<String, IoTDeviceBase>();

    public IoTLocalDeviceManager() {
    }

    /* insert a new Device into the table */
    public boolean addDevice(String device_id, IoTDeviceBase newdevice) {
        boolean ret = false;
        MeshLog.d("<LocalDeviceManager>[addDevice] device_id : " + device_id + " device: " + newdevice.toString());
        if (device_id != null && newdevice != null) {
            // A second device with the same id replaces the first. ConcurrentHashMap rejects null
            // keys and values, which is why both are checked before the put.
            mDeviceList.put(device_id, newdevice);
            ret = true;
        } else {
            IoTLog.e("<LocalDeviceManager>[addDevice] Invalid parameters addDevice");
            ret = false;
        }
        return ret;
    }

    public IoTDeviceBase getDeviceById(String device_id) {
        if (device_id == null) {
            IoTLog.e("<LocalDeviceManager>[getDeviceById] parameters device_id null");
            return null;
        }

        MeshLog.d("<LocalDeviceManager>[getDeviceById] device_id : " + device_id);
        // Returns null when no device has this id.
        return mDeviceList.get(device_id);
    }

    /* remove a speicail device target id */
    public void removeDevice(String device_id) {
        MeshLog.d("<LocalDeviceManager>[removeDevice] device_id : " + device_id);
        // Entries are removed through the iterator, which ConcurrentHashMap allows during
        // iteration. An id that is not in the table, or a null id, removes nothing.
        Iterator itor = mDeviceList.entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<String, IoTDeviceBase> item = (Map.Entry<String, IoTDeviceBase>) itor.next();
            if (item.getKey().equals(device_id)) {
                IoTLog.d(" <LocalDeviceManager>[removeDevice] found this device_id");
                itor.remove();
            }
        }
        return;
    }

    /*
     * get a device by device id from the device table; the device stays in the table
     */
    public IoTDeviceBase popDevice(String device_id, String token) {
        // Returns null when either argument is null or when no entry has this id and token.
        IoTDeviceBase dev = null;
        if (device_id == null || token == null) {
            IoTLog.e("<LocalDeviceManager>[popDevice] device_id null or token null");
            return dev;
        }

        MeshLog.d("<LocalDeviceManager>[popDevice] device_id : " + device_id);

        Iterator itor = mDeviceList.entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<String, IoTDeviceBase> item = (Map.Entry<String, IoTDeviceBase>) itor.next();
            if (item.getKey().equals(device_id)) {
                IoTLog.d("<LocalDeviceManager>[popDevice] found this device_id" + device_id);
                // When the id matches but the token differs, the scan continues. Because ids are
                // unique, the result is then null.
                if (item.getValue().getDeviceToken().equals(token)) {
                    dev = item.getValue();
                    IoTLog.d("<LocalDeviceManager>[popDevice] found this token" + token);
                    break;
                }
            }
        }
        return dev;
    }

    public void cleanAllDevices() {
        MeshLog.d("<LocalDeviceManager>[cleanAllDevices] size :" + mDeviceList.size());
        mDeviceList.clear();
    }

    /* update the device status */
    public boolean updateDeviceStatus(String device_id, IoTDeviceBase.device_status_t status) {
        MeshLog.d("<LocalDeviceManager>[updateDeviceStatus] device_id :" + device_id);

        // Only codes strictly between INVALID (-1) and NUM (4) are accepted. DEV_STATUS_TURN_OFF,
        // code 3, passes because 3 < 4, while DEV_STATUS_NUM, code 4, is rejected without touching
        // the table.
        if (status.code <= IoTDeviceBase.device_status_t.DEV_STATUS_INVALID.code
                || status.code >= IoTDeviceBase.device_status_t.DEV_STATUS_NUM.code) {
            IoTLog.e("<LocalDeviceManager>[updateDeviceStatus] invalid device status=" + status
                    + ",update status failed, dev_id=" + device_id);
            return false;
        }

        Iterator itor = mDeviceList.entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<String, IoTDeviceBase> item = (Map.Entry<String, IoTDeviceBase>) itor.next();
            if (item.getKey().equals(device_id)) {
                IoTLog.d("<LocalDeviceManager>[updateDeviceStatus] found this device_id" + device_id);
                // The stored object is changed in place, so every holder of a reference to this
                // device sees the new status.
                item.getValue().setDeviceStatus(status);
                return true;
            }
        }
        // Reached when no entry has this id.
        return false;
    }

    /* update the device partner / bond status */
    public boolean updateDeviceBondStatus(String device_id, boolean isBonded) {
        MeshLog.d("<LocalDeviceManager>[updateDeviceBondStatus] device_id :" + device_id);
        Iterator itor = mDeviceList.entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<String, IoTDeviceBase> item = (Map.Entry<String, IoTDeviceBase>) itor.next();
            if (item.getKey().equals(device_id)) {
                IoTLog.d("<LocalDeviceManager>[updateDeviceBondStatus] found this device_id: " + device_id);
                // No range check applies here; any id that is found gets the flag and the method
                // returns true.
                item.getValue().setBonded(isBonded);
                return true;
            }
        }
        return false;
    }

    public int getDevicelistSize() {
        return mDeviceList.size();
    }

    public Map<String, IoTDeviceBase> getDeviceList() {
        return mDeviceList;
    }
}
