/*
 * Shared base for remote servers: subclasses provide the transport and call onClientEnter,
 * onClientLeave and onClientReceive from its callbacks. The base keeps the connected client ids
 * ordered by recent activity, reports connects and disconnects with the current count, and
 * forwards named data to the registered listener. The list is guarded by mCliendLock, while the
 * listener is read and called outside that lock.
 */
package com.yunos.tv.alitvasr.remoteserver;

import android.content.Context;

import com.alibaba.ailabs.tg.rmcs.Global;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.util.LinkedList;

public abstract class BaseRemoteASRServer implements IRemoteAsrServer {
	private static final String TAG = "BaseRemoteASRServer";
	
	public static final String ASR_MODULE_NAME = "com.yunos.tv.asr:etao";
	
	protected Context mContext;
	
	private IVCServerDataReceiveListener mVCServerDataReceiveListener;
	
	/**
	 * The most recently active client is at the head; each insertion first removes the id, so ids
	 * never repeat.
	 */
	private LinkedList<Integer> mCliendList = new LinkedList<Integer>();
	private Object mCliendLock = new Object();
	
	protected int mModuleId = -1;
	
	public BaseRemoteASRServer(Context context){
		mContext = context.getApplicationContext();
	}
	
	@Override
	public void setVCServerDataReceiveListener(IVCServerDataReceiveListener cb) {
		mVCServerDataReceiveListener = cb;
	}
	
	public IVCServerDataReceiveListener getCServerDataReceiveListener(){
		return mVCServerDataReceiveListener;
	}

	
	protected void onClientEnter(int cid) throws Throwable {
		LogEx.d(TAG, "onClientEnter, cid=" + cid);
		
		IVCServerDataReceiveListener callback = getCServerDataReceiveListener();
		int lastClient = -1;
		synchronized(mCliendLock){
			// The cast selects remove(Object); without it, cid 3 would remove the element at index
			// 3.
			mCliendList.remove((Integer)cid);
			mCliendList.addFirst(cid);
			// Example: list [5, 2] and client 2 enters, giving [2, 5], and the listener gets state
			// 1 with count 2.
			lastClient = mCliendList.size();
		}
		
		if (callback != null){
			callback.onClientStateChanged(cid, 1, lastClient);
		}
	}
	
	protected void onClientLeave(int cid) throws Throwable {
		LogEx.d(TAG, "onClientLeave, cid=" + cid);
		
		IVCServerDataReceiveListener callback = getCServerDataReceiveListener();
		int lastClient = -1;
		synchronized(mCliendLock){
			mCliendList.remove((Integer)cid);
			lastClient = mCliendList.size();
		}
		
		if (callback != null){
			callback.onClientStateChanged(cid, 0, lastClient);
		}
	}
	
	protected void onClientReceive(int cid, String asrName, String data) throws Throwable {
		IVCServerDataReceiveListener callback;
		
		LogEx.d(TAG, "onClientReceive, cid="+cid+", asrName="+asrName+", data="+data);
		
		// update
		synchronized(mCliendLock){
			if (mCliendList.contains((Integer)cid)){
				mCliendList.remove((Integer)cid);
			} else {
				// Data from an id not in the list is logged, but the id is still added at the head
				// below.
				LogEx.e(TAG, "onClientReceive, no cid "+cid+", asrName="+asrName+", data="+data);
			}
			
			mCliendList.addFirst(cid);
		}
		
		// deliver
		callback = getCServerDataReceiveListener();
		// Only packets named "com.yunos.tv.asr:etao" (matched case-insensitively) are delivered;
		// the list is updated for every packet. The text is turned back into bytes with the
		// default charset.
		if (callback != null && "com.yunos.tv.asr:etao".equalsIgnoreCase(asrName)){
			callback.onReceivePackageFromClient(data.getBytes(), cid);
		}
	}
	
	@Override
	public int getModuleId(){
		return mModuleId;
	}
	
	public void onModuleEnter(int moduleId){
		mModuleId = moduleId;
		// Also publishes the id through the static Global.mModuleId.
		Global.mModuleId = moduleId;
	}

}
