/*
 * Wraps a name and a text payload as a packet for the inter-device connection interface. A sender
 * sets both fields, calls pre_encode to serialize them as JSON bytes, then length to size a buffer
 * and encode to copy the bytes into it. decode reverses this, parsing JSON bytes back into the two
 * public fields. The bytes are cached in mBytePackage, so length reports 0 and encode copies
 * nothing until pre_encode has run.
 */
package com.yunos.tv.alitvasr.remoteserver;

import android.os.RemoteException;

import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class ASRDataPacket extends IIdcVConnPacket.Stub {

	public String mASRName;
	public String mData;
	/**
	 * Serialized form; only pre_encode sets it, so later changes to the fields are not seen until
	 * pre_encode runs again.
	 */
	private byte[] mBytePackage;

	private static final String TAG = "ASRDataPacket";
	private static final String ASR_NAME = "asr_name";
	private static final String ASR_DATA = "asr_data";
	
	public ASRDataPacket()
	{
		
	}
	
	public ASRDataPacket(String commandType, byte[] data)
	{
		this.mASRName = commandType;
		// The bytes are turned into text with the platform default charset, and pre_encode turns
		// the text back into bytes with the same charset.
		this.mData = new String(data);
		
	}
	
	@Override
	public void pre_encode() throws RemoteException {
		String jsonStr;
		
		LogEx.d(TAG, "pre_encode,  mData:" + this.mData);
		
		JSONObject jsonObject = new JSONObject();
		try {
			// A null field is left out of the JSON object, so decode rejects that output because
			// it needs both keys.
			jsonObject.put(ASR_NAME, this.mASRName);
			jsonObject.put(ASR_DATA, this.mData);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		jsonStr = jsonObject.toString();
		if (jsonStr != null){
			this.mBytePackage = jsonStr.getBytes();
		}
		
		LogEx.d(TAG, "pre_encode, jsonStr=" + jsonStr);
		
	}

	@Override
	public int length() throws RemoteException {
		int iLen = 0;
		
		if (this.mBytePackage != null){
			iLen = this.mBytePackage.length;
			LogEx.d(TAG, "length: " + this.mBytePackage.length);
		}
		
		return iLen;
	}

	@Override
	public void encode(byte[] buf) throws RemoteException {
		int pktLength = this.length();
		int i;
		
		// buf must hold at least length() bytes; any extra capacity is left as it was.
		for (i=0; i<pktLength; ++i){
			buf[i] = this.mBytePackage[i];
		}
		
		LogEx.d(TAG, "encode, buf=" + buf);
	}

	@Override
	public boolean decode(byte[] buf) throws RemoteException {
		boolean bGet = false;
		String jsonStr;
		
		LogEx.d(TAG, "decode, buf=" + buf);
		
		// A null or empty buffer returns false and leaves both fields unchanged.
		if (buf!= null && buf.length>0){
			jsonStr = new String(buf);
			LogEx.d(TAG, "decode, jsonStr=" + jsonStr);
			
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				this.mASRName = jsonObject.getString(ASR_NAME);
				// getString throws when a key is missing, so decode returns false; if only
				// asr_data is missing, mASRName has already been overwritten.
				this.mData = jsonObject.getString(ASR_DATA);
				bGet = true;
				
				LogEx.d(TAG, "decode, mAsrName:"+this.mASRName+", mData:"+this.mData);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return bGet;
	}
	
	public String toString(){
		return ASR_NAME+" = " + this.mASRName + ", " + ASR_DATA + " = " + this.mData;
	}

}
