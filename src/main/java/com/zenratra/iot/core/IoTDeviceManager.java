/*
 * Lazily creates one shared instance with double-checked locking over a volatile field, and holds
 * no state or behavior beyond that.
 */
package com.zenratra.iot.core;

public class IoTDeviceManager {

	private static volatile IoTDeviceManager singleInstance = null;

	private IoTDeviceManager() {
	}

	public static IoTDeviceManager getInstance() {
		if (singleInstance == null) {
			synchronized (IoTDeviceManager.class) {
				if (singleInstance == null) {
					singleInstance = new IoTDeviceManager();
				}
			}
		}
		return singleInstance;
	}

}
