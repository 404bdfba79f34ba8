/*
 * Singleton wrapper around the device Bluetooth adapter that can make the device a discoverable
 * sink. turnOnBluetooth enables the adapter and waits briefly for it. It then makes the adapter
 * connectable and discoverable through hidden methods called by reflection, renames it and caches
 * its address for getBtMac. Most methods look up the default adapter on each call rather than
 * using the one captured at construction.
 */
package com.alibaba.ailabs.genisdk.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;

import java.lang.reflect.Method;
import java.time.Duration;

public class BluetoothSinkBridge {

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BluetoothSinkBridge INSTANCE;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    /**
     * Keeps its initial value until turnOnBluetooth reads the adapter address.
     */
    private String btMac = "00:00:00:00:00";

    /**
     * SystemInfo's context must be set before the first getInstance call; on a device without
     * Bluetooth, getAdapter gives null and mBluetoothAdapter stays null.
     */
    private BluetoothSinkBridge() {
        mBluetoothManager =
                (BluetoothManager) SystemInfo.getContext()
                        .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    public static BluetoothSinkBridge getInstance() {
        if (INSTANCE == null) {
            synchronized (BluetoothSinkBridge.class) {
                if (INSTANCE == null) INSTANCE = new BluetoothSinkBridge();
            }
        }
        return INSTANCE;
    }

    public boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * enable() only starts the switch, so the loop polls isEnabled up to 10 times at 200 ms each,
     * about 2 seconds at most. After that, the setup below runs whether or not the adapter came
     * on.
     */
    public boolean turnOnBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {

            LogUtils.d("set Name Genie Union");
            bluetoothAdapter.enable();
            int cnt = 0;
            while (!bluetoothAdapter.isEnabled() && cnt < 10) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                cnt++;
            }
            // The discoverable timeout of 300 and the scan mode only take once the adapter is on.
            setDiscoverableTimeout(300);
            bluetoothAdapter.setName("Tmall Genie");
            // 更新自己的BTmac
            btMac = bluetoothAdapter.getAddress();
        } else {
            LogUtils.d("bluetoothAdapter is null");
        }
        return false;
    }

    // 通过反射调用的方法，隐藏的系统方法
    private void setDiscoverableTimeout(int timeout) {
        // The int-based hidden signatures are tried first, and only a NoSuchMethodException
        // switches to the Duration form; any other failure is printed and ignored. With a timeout
        // of 300, the adapter is asked to stay connectable and discoverable for 300 seconds.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Method setDiscoverableTimeout =
                    BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode =
                    BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);

            setDiscoverableTimeout.invoke(adapter, timeout);
            setScanMode.invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, timeout);
        } catch (NoSuchMethodException e) {
            // Android 13 and later take the timeout as a Duration and the scan mode alone.
            try {
                BluetoothAdapter.class.getMethod("setDiscoverableTimeout", Duration.class)
                        .invoke(adapter, Duration.ofSeconds(timeout));
                BluetoothAdapter.class.getMethod("setScanMode", int.class)
                        .invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns what disable() reports, or false when the device has no adapter.
     */
    public boolean turnOffBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = false;
        if (bluetoothAdapter != null) {
            isEnabled = bluetoothAdapter.disable();
        }
        return isEnabled;
    }

    public String getBtMac() {
        return btMac;
    }
}
