package com.zenratra.iot.btmesh.utils;

import android.util.Log;

/**
 * Writes debug and error messages under one shared tag, each prefixed with -MESH:.
 */
public class MeshLog {
	private static final String TAG = "ZenraTraSDK-IoT";

	public static void d(String msg) {
		Log.d(TAG, "-MESH: " + msg);
    }
	
	public static void e(String msg) {
		Log.e(TAG, "-MESH: " + msg);
    }
}
