/*
 * Handles both pair and switch commands. It clears media output, sets the device state to 4 and,
 * when Bluetooth is supported, posts a start-pair message and turns Bluetooth on if it is off. It
 * does not call the base filter, so the state and request id checks do not apply; only the pairing
 * permission gate does.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.BluetoothSinkBridge;
import com.alibaba.ailabs.genisdk.bridge.BluetoothWakeupEngineBridge;
import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class BluetoothPairCommand extends BaseCommand {
    public BluetoothPairCommand(JSONObject rawJsonObject) {
        super(rawJsonObject);
    }

    @Override
    public boolean deal(int state) {
        if (!BluetoothWakeupEngineBridge.getInstance().isBtPairedPermit()) {
            LogUtils.e("BT paired is not permitted!");
            return true;
        }

        MediaOutputBridge.getInstance().clean();

        // The state is set before the support check, so it changes even when Bluetooth is
        // unsupported.
        DeviceState.getInstance().setState(4);
        if (BluetoothSinkBridge.getInstance().isBluetoothSupported()) {
            DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_BLUETOOTH_START_PAIR);

            if (BluetoothSinkBridge.getInstance().isBluetoothEnabled()) {
                LogUtils.w("Bluetooth already enabled!", BluetoothPairCommand.class);
            } else if (BluetoothSinkBridge.getInstance().turnOnBluetooth()) {
                LogUtils.w("Turn on bluetooth success!", BluetoothPairCommand.class);
            }

        } else {
            LogUtils.w("Bluetooth not Supported", BluetoothPairCommand.class);
        }

        return true;
    }
}
