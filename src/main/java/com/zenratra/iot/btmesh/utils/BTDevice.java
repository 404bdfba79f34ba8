/*
 * Holds one mesh node's state: the platform device and gatt handle, 2-byte mesh address and vendor
 * id, mesh name and password, product id, property, brightness, online flag and RSSI. Byte arrays
 * handed in through setters, constructors or copyDevice are stored by reference, so the sender and
 * this object share them. equals matches devices by Bluetooth address string, and copyDevice
 * merges data into a matched entry. updateState reports whether an online or brightness
 * notification changed anything.
 */
package com.zenratra.iot.btmesh.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.zenratra.iot.core.IoTDeviceBase;
import com.zenratra.iot.core.IoTServiceBase;
import com.zenratra.iot.utils.Arrays;

@SuppressWarnings("deprecation")
public class BTDevice  extends IoTDeviceBase {

	public static final int MESH_NAME_LEN = 12;
	public static final int BTDEVICE_MESHNAME_MAX_LEN = 16;
	public static final int MESH_PASSWD_LEN = 4;
	public static final int MESH_RAMDOM_LEN = 8;
	public static final int BTDEVICE_PASSWORD_MAX_LEN = 16;
	public static final int BTDEVICE_LTK_MAX_LEN = 16;
	public static final int BTDEVICE_BDADDR_LEN = 17;
	public static final int MAC_BYTE_LEN = 6;
	public static final int AES_BYTE_16 = 16;
	public static final int IVM_IVS_LEN = 8;

	// operating modes of BTGattManager, the values of TelinkService's MODE_AUTO_CONNECT and MODE_SCAN_ADD_MESH
	public static final int MODE_AUTO_CONNECT = 2;
	public static final int MODE_BOND_LOGIN = 4;

	public BluetoothGatt gatt;
	public BluetoothDevice device;    
	private IoTServiceBase mService;
	private byte[] mVendorId = new byte[2];             // add vendor id 2 bytes
	/**
	 * Defaults to 0xFFFF (toInt gives 65535); the int constructor writes into this array in place.
	 */
	private byte[] mMeshAddr = {(byte)0xFF, (byte)0xFF};// mesh address
	private byte[] mNewMeshAddr = new byte[2];          // new mesh address
    				
	private BluetoothGattCallback mGattCallBack;		// gatt callback
	private int mProdUuid = 0;						// production id
	private int mProperty;							// device property
	private byte[] mMeshName = new byte[BTDEVICE_MESHNAME_MAX_LEN];			// mesh name
	private byte[] mMeshPassword = new byte[BTDEVICE_PASSWORD_MAX_LEN];		// mesh password

	public byte[] mBdAddr = new byte[BTDEVICE_BDADDR_LEN + 1];
	private byte mBrightness;
	private boolean mIsOnline;
	private int mRssi;

	public BTDevice() {
		mService = null;
		mProperty = 0;

		mBrightness = 0;
		mIsOnline = false;
		// RSSI starts at -1000 here and in the service constructor; the BluetoothDevice
		// constructors store the measured value instead.
		mRssi = -1000;
		gatt = null;
		setDeviceType(device_type_t.DEV_TYPE_LAMP);
	}

	public BTDevice(BluetoothDevice dev, int rssi, byte[] name, int addr) {
		device = dev;
		mRssi = rssi;
		mMeshName = name;
		// Splits addr little-endian, so 0x1234 becomes {0x34, 0x12}; bits above 16 are dropped.
		mMeshAddr[0] = (byte)(addr & 0xFF);
		mMeshAddr[1] = (byte)((addr >> 8) & 0xFF);
		MeshLog.d("<BTDevice>[BTDevice] mMeshAddr:" + Arrays.bytesToHexString(mMeshAddr, ":"));

		mService = null;
		mProperty = 0;
		mBrightness = 0;
		mIsOnline = false;
		gatt = null;
		setDeviceType(device_type_t.DEV_TYPE_LAMP);
	}

	public BTDevice(BluetoothDevice dev, int rssi, byte[] name, byte[] addr) {
		device = dev;
		mRssi = rssi;
		mMeshName = name;
		mMeshAddr = addr;

		mService = null;
		mProperty = 0;
		mBrightness = 0;
		mIsOnline = false;
		gatt = null;
		setDeviceType(device_type_t.DEV_TYPE_LAMP);
	}

	public BTDevice(IoTServiceBase service) {
		mService = service;
		mProperty = 0;

		mBrightness = 0;
		mIsOnline = false;
		mRssi = -1000;
		setDeviceType(device_type_t.DEV_TYPE_LAMP);
	}

	public void setGattCallBack(BluetoothGattCallback callback) {
	    mGattCallBack = callback;
    }

    public BluetoothGattCallback getGattCallBack() {
	    return mGattCallBack;
    }

	public void setMeshName(byte[] name){
		mMeshName = name;
	}

	public byte[] getMeshName() {
		return mMeshName;
	}

	public void setMeshPassword(byte[] password){
		mMeshPassword = password;
	}

	public byte[] getMeshPassword() {
		return mMeshPassword;
	}

	public void setRssi(int rssi) { mRssi = rssi; }

	public int getRssi() { return this.mRssi; }

	/* add vendor id:2bytes */
	public void setVendorId(byte[] vendor) { mVendorId = vendor; }
	public byte[] getVendorId() { return mVendorId; }

	public void setMeshAddr(byte[] addr) { mMeshAddr = addr; }
	public byte[] getMeshAddr() { return mMeshAddr; }
	public void setNewMeshAddr(byte[] addr) { mNewMeshAddr = addr; }
	public byte[] getNewMeshAddr() { return mNewMeshAddr; }

	public void setProdUuid(int uuid) { mProdUuid = uuid; }
	public int getProdUuid() { return mProdUuid; }
	
	public void setBrightness(byte brightness) { mBrightness = brightness; }
	public byte getBrightness() { return mBrightness; }

	/**
	 * This overloads rather than overrides Object.equals, so hash-based collections don't use it.
	 * It first fills this.device and this.gatt from dev when they are null, so a device-less
	 * BTDevice adopts dev's device and then matches.
	 */
	public boolean equals(BTDevice dev) {
		if (dev == null) {
			return false;
		}

		if (this.device == null) {
		    device = dev.device;
        }

        if (this.gatt == null) {
		    gatt = dev.gatt;
        }

		MeshLog.d("<BTDevice>[equals] this mac is :" + device.getAddress());
        MeshLog.d("<BTDevice>[equals] dev mac is :" + dev.device.getAddress());
		boolean ret = device.getAddress().equals(dev.device.getAddress());
        MeshLog.d("<BTDevice>[equals] is :" + ret);
		return ret;
	}

	public void copyDevice(BTDevice dev) {
        MeshLog.d("<BTDevice>[copyDevice] is begin");

		// Fields are copied only on a matching address; brightness, online state, new mesh
		// address, gatt callback and service stay unchanged, and the arrays are shared with dev.
		if (equals(dev)) {
            MeshLog.d("<BTDevice>[copyDevice] is ok meshaddr is :" + toInt(dev.getMeshAddr()));

            mRssi = dev.mRssi;
			mVendorId = dev.mVendorId;
			setMeshAddr(dev.mMeshAddr);
			mProdUuid = dev.mProdUuid;
			mProperty = dev.mProperty;
			mMeshName = dev.mMeshName;
			mMeshPassword = dev.mMeshPassword;
			
		}
	}

	public boolean updateState(boolean isOnline, byte brightness) {
		// Example: with stored (false, 0), calling (true, 0) sets online and returns true, and
		// repeating the same call returns false.
		boolean bChanged = false;
		if (isOnline != mIsOnline) {
			bChanged = true;
			mIsOnline = isOnline;
		}
		if (brightness != mBrightness) {
			bChanged = true;
			mBrightness = brightness;
		}
		return bChanged;
	}

	public void setProperty(int property) { mProperty = property; }
	public int getProperty() { return mProperty; }

	private byte[] macBytes;

	// little-endian bytes to int
	public static int toInt(byte[] by) {
		// Little-endian with each byte masked to 0..255: {0x34, 0x12} gives 0x34 | 0x12<<8 = 4660;
		// null or empty input gives 0.
		int res = 0;
		
		if (by != null) {
			int len = by.length;
			for (int i=0; i<len; i++) {
				res |= ((by[i] & 0xFF) << (8*i));
			}
		}

        return res;
    }

	public byte[] getMacBytes() {
		// Parsed once from device's address and cached, so later changes to device are not
		// reflected; each colon-separated pair is read as hex (for example A1 gives 0xA1) before
		// indices 0 to len - 1 go to Arrays.reverse.
		if (macBytes == null) {
			String mac = device.getAddress();
			String[] strArray = mac.split(":");
			int len = strArray.length;
			macBytes = new byte[len];
			for( int i = 0; i < len; i++) {
				macBytes[i] = (byte)(Integer.parseInt(strArray[i], 16)&0xFF);
			}

			Arrays.reverse(macBytes, 0, len - 1);
		}

		return macBytes;
	}

	@Override
	public String toString() {
		return "";
	}

}
