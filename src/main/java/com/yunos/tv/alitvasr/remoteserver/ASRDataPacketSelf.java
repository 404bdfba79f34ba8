/*
 * Packs a name and a text payload into the same JSON format as ASRDataPacket, but for the SDK's
 * packet interface and without logging. pre_encode must run before length and encode, which read
 * the cached bytes. decode fills both fields from a JSON buffer and reports whether both keys were
 * found.
 */
package com.yunos.tv.alitvasr.remoteserver;

import android.os.RemoteException;

import com.alibaba.ailabs.tg.sdk.aidl.IIdcVConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class ASRDataPacketSelf extends IIdcVConnPacket.Stub {

	public String mASRName;
	public String mData;
	/**
	 * Cached JSON bytes; stays null until pre_encode, so length returns 0 before that.
	 */
	private byte[] mBytePackage;

	private static final String TAG = "ASRDataPacket";
	private static final String ASR_NAME = "asr_name";
	private static final String ASR_DATA = "asr_data";
	
	public ASRDataPacketSelf()
	{
		
	}
	
	public ASRDataPacketSelf(String commandType, byte[] data)
	{
		this.mASRName = commandType;
		this.mData = new String(data);
		
	}

	@Override
	public void pre_encode() throws RemoteException {
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(ASR_NAME, this.mASRName);
			jsonObject.put(ASR_DATA, this.mData);
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		final String jsonStr = jsonObject.toString();
		if (jsonStr != null){
			this.mBytePackage = jsonStr.getBytes();
		}
	}

	@Override
	public int length() throws RemoteException {
		return this.mBytePackage != null ? this.mBytePackage.length : 0;
	}

	@Override
	public void encode(byte[] buf) throws RemoteException {
		final int pktLength = this.length();
		// Copies exactly length() bytes, so buf must be at least that large.
		for (int i=0; i<pktLength; ++i){
			buf[i] = this.mBytePackage[i];
		}
	}

	@Override
	public boolean decode(byte[] buf) throws RemoteException {
		boolean bGet = false;

		// Null or empty input returns false and leaves the fields unchanged.
		if (buf!= null && buf.length>0){
			final String jsonStr = new String(buf);
			try {
				final JSONObject jsonObject = new JSONObject(jsonStr);
				this.mASRName = jsonObject.getString(ASR_NAME);
				// A missing key throws, is caught, and decode returns false; mASRName may already
				// have been replaced by then.
				this.mData = jsonObject.getString(ASR_DATA);
				bGet = true;
			} catch (final JSONException e) {
				e.printStackTrace();
			}

		}

		return bGet;
	}
	
	public String toString(){
		return ASR_NAME+" = " + this.mASRName + ", " + ASR_DATA + " = " + this.mData;
	}

}
