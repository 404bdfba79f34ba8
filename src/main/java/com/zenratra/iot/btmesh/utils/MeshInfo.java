package com.zenratra.iot.btmesh.utils;

import com.zenratra.iot.utils.Arrays;

/**
 * Pairs a mesh name with its password, both stored as given; toString prints each as
 * comma-separated hex inside Meshinfo(...).
 */
public class MeshInfo {
	public byte[] meshname; 
	public byte[] meshpasswd;
	
	public MeshInfo(byte[] name, byte[] password) {
		meshname = name;
		meshpasswd = password;
	}
	
	public String toString() {
		return "Meshinfo("+Arrays.bytesToHexString(meshname, ",")+","+Arrays.bytesToHexString(meshpasswd, ",")+")";
	}
}
