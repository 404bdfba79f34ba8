/*
 * Base vendor policy for a GATT mesh link in which every operation has an inert default. The
 * mesh-name and password getters give null and matchFilter gives no device. Each control, login,
 * update, unbond and notify-enable call returns -1, the characteristic and discovery handlers
 * return 0, and discovery always counts as successful. A subclass can override any of these. The
 * object keeps the manager it was built with, the master and bond devices, a sequence number and
 * an IOemPolicyCallback; the devices and callback stay null, and the sequence number 0, until
 * their setters run.
 */
package com.zenratra.iot.btmesh;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.zenratra.iot.btmesh.intf.IOemPolicyCallback;
import com.zenratra.iot.btmesh.utils.BTDevice;
import com.zenratra.iot.core.IoTDeviceBase;

import java.util.List;
import java.util.UUID;

public class BTGattOemPolicy {

	protected BTGattManager mGattManager;
	protected BTDevice mMasterDevice;	    // current master device object
	protected BTDevice mBondDevice;         // device being bonded

	protected BluetoothDevice device;
	protected BluetoothGatt gatt;
    IOemPolicyCallback mCallback;
	public boolean mBMaterDeviceUnBonded = false;
	/**
	 * Starts at 0 and only setSeqNumber changes it in this class.
	 */
	protected int mSeqNumber = 0;	// seq number

	public void setSeqNumber(int number) { mSeqNumber = number; }

	public BTGattOemPolicy(BTGattManager manager) {
		mGattManager = manager;
		mMasterDevice = null;
		mBondDevice = null;
        mCallback = null;
	}
	
	public byte[] getDefaultMeshName() {
		return null;
	}

	public byte[] getDefaultMeshName2() {
		return null;
	}

	public byte[] getDefaultPassword() {
		return null;
	}
	
	public boolean isDefaultMeshName(byte[] meshname) {
		return false;
	}
	
	/** 
	 * @ func: match filter
	 * @ param: dev, rssi, scanRecord
	 * @ return: IoTDeviceBase Object
	 */
	public IoTDeviceBase matchFilter(BluetoothDevice dev, int rssi, byte[] scanRecord) {
		return null;
	}
	
	public int controlOnOff(int meshAddr, int on) {
		return -1;
	}
	
	public int controlColor(int meshAddr, int rgb) {
		return -1;
	}
	
	public int controlBrightness(int meshAddr, byte brightness) {
		return -1;
	}
	
	public int login(BTDevice dev) { 
		return -1;
	}
	
	public int updateMesh(BTDevice olddev, byte[] meshname, byte[] password) {
		return -1;
	}
	
	public int unbondDevice(int meshAddr) {
		return -1;
	}
	
	public int enableOnlineStateNotify() {
		return -1;
	}
	
	public int onCharacteristicChanged(byte[] data, UUID serviceuuid, UUID characuuid, Object obj) {
		return 0;
	}
	
	/**
	 * Because the default returns true, a caller relying on it accepts any service list, including
	 * an empty one.
	 */
	public boolean checkServiceDiscoverySuccess(List<BluetoothGattService> serviceList) {
		return true;
	}

	public int onDiscoverService(List<BluetoothGattService> serviceList) {
		return 0;
	}
	
	public void setMasterDevice(BTDevice dev) {
		mMasterDevice = dev;
	}
	
	public void setBondDevice(BTDevice dev) {
		mBondDevice = dev;
	}
	
	public void setCallback(IOemPolicyCallback callback) {
		mCallback = callback;
	}

	protected byte[] getUserAccountId() {return null; }
}
