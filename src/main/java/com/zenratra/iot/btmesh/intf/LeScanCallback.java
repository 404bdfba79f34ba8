/*
 * Receives LeBluetooth's scan events: advertisements with RSSI and raw record, scan start, stop,
 * and failure codes.
 */
package com.zenratra.iot.btmesh.intf;

import android.bluetooth.BluetoothDevice;

public interface LeScanCallback {
	
	public void onLeScan(BluetoothDevice dev, int rssi, byte[] scanRecord);
	
	public void onStartedScan();
	
	public void onStoppedScan();

	public void onScanFail(final int errorCode);
}
