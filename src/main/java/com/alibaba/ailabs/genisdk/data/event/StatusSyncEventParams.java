/*
 * Produces the "system"/"statusSync" payload as a snapshot of device state taken when getPayload
 * is called. Each call rebuilds the system, microphone, speaker, power, network, bluetooth and
 * feature-list objects from their sources before inserting them, so two calls can differ. Only
 * player is not rebuilt; it is whatever setPlayerJson last stored. The payload has three keys:
 * reason, contexts (holding the seven device objects) and featureList.
 */
package com.alibaba.ailabs.genisdk.data.event;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.ailabs.genisdk.bridge.audio.AudioController;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StatusSyncEventParams extends BaseEventParams{
    private String reason;
    private JSONObject system;
    private JSONObject micphone;
    private JSONObject speaker;
    private JSONObject player;
    private JSONObject power;
    private JSONObject network;
    private JSONObject bluetooth;

    private JSONObject featureList;

    @Override
    public String getEventNs() {
        return "system";
    }

    @Override
    public String getEventName() {
        return "statusSync";
    }

    @Override
    public Map<String, Object> getPayload() {
        Map<String,Object> payloadMap = new HashMap<>();
        payloadMap.put("reason",reason);

        JSONObject contexts = new JSONObject();
        setSystemJson();
        contexts.put("system", system);
        setMicphoneJson();
        contexts.put("micphone", micphone);
        setSpeakerJson();
        contexts.put("speaker", speaker);
        // player is stored as given, with no copy. If setPlayerJson was never called, the "player"
        // value is null.
        contexts.put("player", player);
        setPowerJson();
        contexts.put("power", power);
        setNetworkJson();
        contexts.put("network", network);
        setBluetoothJson();
        contexts.put("bluetooth", bluetooth);
        payloadMap.put("contexts", contexts);

        setFeatureListJson();
        payloadMap.put("featureList", featureList);

        return payloadMap;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    private void setSystemJson() {
        system = new JSONObject();
        //TODO should make this dynamically
        system.put("status", "normal");
        // Only version is read live from the running app; status and cfgVersion are constants.
        system.put("version", SystemInfo.getAppVersionName());
        system.put("cfgVersion", "20170609.2100");
    }

    private void setMicphoneJson() {
        micphone = new JSONObject();
        //TODO should make this dynamically
        micphone.put("status", "normal");
    }

    private void setSpeakerJson() {
        speaker = new JSONObject();
        //TODO should make this dynamically
        speaker.put("volume", AudioController.getInstance().getVolume());
        speaker.put("isMute", false);
    }

    public void setPlayerJson(JSONObject json) {
        player = json;
    }

    private void setPowerJson() {
        power = new JSONObject();
        //TODO should make this dynamically
        power.put("quantity", 0);
        power.put("status", "electricity");
    }

    private void setFeatureListJson(){
        featureList = new JSONObject();
        // Eight feature flags are copied from the feature-list config on every payload build, so a
        // config change shows up in the next sync.
        featureList.put("askCmdQueue", Config.getInstance().getFeatureListConfig().getAskCmdQueue());
        featureList.put("clockTimer",  Config.getInstance().getFeatureListConfig().getClockTimer());
        featureList.put("countDown", Config.getInstance().getFeatureListConfig().getCountDown());
        featureList.put("deviceSetting",  Config.getInstance().getFeatureListConfig().getDeviceSetting());
        featureList.put("iotSubDevice",  Config.getInstance().getFeatureListConfig().getIotSubDevice());
        featureList.put("otaUpdate",  Config.getInstance().getFeatureListConfig().getOtaUpdate());
        featureList.put("utpControl",  Config.getInstance().getFeatureListConfig().getUtpControl());
        featureList.put("voiceMessage",  Config.getInstance().getFeatureListConfig().getVoiceMessage());

    }

    private void setNetworkJson() {
        network = new JSONObject();
        NetworkInfo activeNetworkInfo = SystemInfo.getActiveNetworkInfo(SystemInfo.getContext());
        // A missing or unconnected network reports quantity 0 with an empty name and MAC. Any
        // connected network reports 100.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            network.put("quantity", 100);
            // Only Ethernet and Wi-Fi fill in name and MAC. Another connected type, such as mobile
            // data, leaves both keys out, so the object holds just quantity.
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                network.put("name", "eth0");
                network.put("macAddress", SystemInfo.getEthernetMac());
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                network.put("name",SystemInfo.getSSID());
                network.put("macAddress", SystemInfo.getWifiMac());
            }
        } else {
            network.put("quantity", 0);
            network.put("name", "");
            network.put("macAddress", "");
        }
    }

    private void setBluetoothJson() {
        bluetooth = new JSONObject();

        // Scan-mode and adapter-state constants share one lookup table that maps each code to a
        // readable name.
        Map<Integer, String> stateCodeMapName = new HashMap<>();
        stateCodeMapName.put(BluetoothAdapter.SCAN_MODE_CONNECTABLE, "SCAN_MODE_CONNECTABLE");
        stateCodeMapName.put(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, "SCAN_MODE_CONNECTABLE_DISCOVERABLE");
        stateCodeMapName.put(BluetoothAdapter.SCAN_MODE_NONE, "SCAN_MODE_NONE");
        stateCodeMapName.put(BluetoothAdapter.STATE_CONNECTED, "STATE_CONNECTED");
        stateCodeMapName.put(BluetoothAdapter.STATE_CONNECTING, "STATE_CONNECTING");
        stateCodeMapName.put(BluetoothAdapter.STATE_DISCONNECTED, "STATE_DISCONNECTED");
        stateCodeMapName.put(BluetoothAdapter.STATE_DISCONNECTING, "STATE_DISCONNECTING");
        stateCodeMapName.put(BluetoothAdapter.STATE_OFF, "STATE_OFF");
        stateCodeMapName.put(BluetoothAdapter.STATE_ON, "STATE_ON");
        stateCodeMapName.put(BluetoothAdapter.STATE_TURNING_OFF, "STATE_TURNING_OFF");
        stateCodeMapName.put(BluetoothAdapter.SCAN_MODE_NONE, "SCAN_MODE_NONE");

        BluetoothAdapter mBta = BluetoothAdapter.getDefaultAdapter();
        // Without a default adapter, the bluetooth object stays empty, so the context carries {}
        // rather than null.
        if (mBta != null) {
            //bluetoothAdapter status
            int status = mBta.getState();
            // A state code with no entry in the table is stored as null under status.
            bluetooth.put("status", stateCodeMapName.get(status));
            //bluetoothAdapter name
            String bluetoothName = mBta.getName();
            bluetooth.put("name", bluetoothName);
            //first paired bluetooth device
            Set<BluetoothDevice> bondedDevices = mBta.getBondedDevices();
            if (bondedDevices != null && bondedDevices.size() > 0) {
                // Takes whichever bonded device the set's iterator yields first. The set has no
                // defined order, so with several paired devices the reported name may vary between
                // calls.
                BluetoothDevice pairBluetooth = bondedDevices.iterator().next();
                String pairName = pairBluetooth.getName();
                bluetooth.put("pairName", pairName);
            } else {
                bluetooth.put("pairName", "");
            }
            //bluetoothAdapter macAddress
            String macAddress = mBta.getAddress();
            bluetooth.put("macAddress", macAddress);
        }
    }

}
