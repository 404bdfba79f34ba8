/*
 * Remote server that binds to the inter-device communicator service by intent action, creates and
 * publishes a module named ASR_MODULE_NAME, and passes client events to the base class. start
 * builds the ServiceConnection once and posts a bind request. Each bind attempt schedules a retry
 * a minute later until a connection cancels it, and a disconnect schedules a rebind after 15
 * seconds. Outgoing data is wrapped in ASRDataPacket and sent through the module, and
 * CliendListener decodes incoming data from the same format. stop ends the module and unbinds,
 * clearing the connection so pending bind requests do nothing until start runs again.
 */
package com.yunos.tv.alitvasr.remoteserver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.alibaba.ailabs.tg.sdk.Utils;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener;
import com.yunos.tv.app.remotecontrolserver.aidl.IIdcModule;
import com.yunos.tv.app.remotecontrolserver.aidl.IIdcService;

/**
 * 远程ASR服务
 *
 */
public class RemoteASRServer extends BaseRemoteASRServer{

	private static final String TAG = "RemoteASRServer";
	public static final boolean REMOTE_SERVER_SYNC_ENABLE = false;

	private static final String REMOTE_SERVICE_ACTION = "com.yunos.tv.intent.InterDeviceCommunicatorService.ACTION_BIND";

	/**
	 * 60 000 ms between bind retries; the rebind after a disconnect uses a quarter of it, 15 000
	 * ms.
	 */
	public static final int BIND_SERVICE_REQUEST_INTERVIAL = 1 * 60 * 1000;
	private static final int MESSAGE_BIND_SERVICE_REQUEST = 0x0;


	private ServiceConnection mIIdcServiceConn = null;
	private IIdcService mIIdcService = null;
	private IIdcModule mIIdcModule = null;
	/**
	 * Created with no Looper argument, so bind requests run on the Looper of the thread that
	 * constructs this server.
	 */
	private Handler mHandler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_BIND_SERVICE_REQUEST:
				bindService(mContext);
				break;

			default:
				break;
			}
		};
	};

	public RemoteASRServer(Context context) {
		super(context);
	}

	@Override
	public void start() {

		// 打开远程服务
		if(mIIdcServiceConn == null){
			// Created only once, so repeated start calls reuse the same connection object.
			mIIdcServiceConn = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
					LogEx.d(TAG, "onServiceDisconnected " + name );
					// Clearing the service lets the next bind request pass the null check in
					// bindService.
					mIIdcService = null;
					// 重新与remoteserver建立连接
					mHandler.sendEmptyMessageDelayed(MESSAGE_BIND_SERVICE_REQUEST,
							BIND_SERVICE_REQUEST_INTERVIAL/4);
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					// Connected, so the pending retry from bindService is cancelled.
					mHandler.removeMessages(MESSAGE_BIND_SERVICE_REQUEST);
					LogEx.d(TAG, "onServiceConnected " + name );

					mIIdcService = IIdcService.Stub.asInterface(service);
					initIIdcModule();
				}
			};
		}

		// The first bind attempt runs on the handler thread, not inside start.
		mHandler.sendEmptyMessage(MESSAGE_BIND_SERVICE_REQUEST);
	}

	@Override
	public void stop() {

		LogEx.d(TAG, "stop, context=" + mContext);
		if (mContext != null){

			try {
				if (mIIdcModule != null){
					mIIdcModule.terminateIf();
				}
			} catch (RemoteException e) {
				LogEx.e(TAG, "stop: " + e.getLocalizedMessage());
			}

			// Sets mIIdcServiceConn to null, so any retry still queued finds no connection and
			// does nothing.
			unbindService(mContext);
		}
	}

	private void initIIdcModule()
	{
		try {
			mIIdcModule = mIIdcService.createModule();
			// Module info and listener are set before publish.
			mIIdcModule.setModuleInfo(ASR_MODULE_NAME, Utils.getAppVersionCode(mContext));
			mIIdcModule.setClientListener(new CliendListener());

			mIIdcModule.publish();
		} catch (Exception e) {
			LogEx.e(TAG, "initIIdcModule: " + e.getLocalizedMessage());
		}
	}

	private void bindService(Context context)
	{
		LogEx.d(TAG, "bindService, mIIdcServiceConn="+mIIdcServiceConn);

		// Binds only when not yet connected and after start has created the connection.
		if (mIIdcService == null && mIIdcServiceConn != null){
			try{
				Intent intent = new Intent();
				intent.setAction(REMOTE_SERVICE_ACTION);
				intent.putExtra("idc_module_name", ASR_MODULE_NAME);
				
				// The retry is posted before binding, so a failed or never-completed bind is tried
				// again a minute later.
				mHandler.sendEmptyMessageDelayed(MESSAGE_BIND_SERVICE_REQUEST, BIND_SERVICE_REQUEST_INTERVIAL);
				
				if (!context.bindService(intent, mIIdcServiceConn, Context.BIND_AUTO_CREATE)) {
					LogEx.e(TAG, "bindService failed");
				}
			}catch(Exception e){
				LogEx.e(TAG, e.getMessage());
			}
		}
	}

	private void unbindService(Context context){
		LogEx.d(TAG, "unbindService, mIIdcServiceConn="+mIIdcServiceConn);

		if (mIIdcServiceConn != null){
			try {
				// unbindService throws IllegalArgumentException when the connection is not bound;
				// that case is logged and the state is still cleared.
				context.unbindService(mIIdcServiceConn);
			} catch (IllegalArgumentException e) {
				LogEx.e(TAG, "unbindService: " + e.getLocalizedMessage());
			}
			mIIdcService = null;
			mIIdcServiceConn = null;
		}
	}


	@Override
	public void onSendPackageToClient(String commandType, byte[] pktData, int cid) {
		// commandType becomes asr_name and pktData becomes the asr_data text.
		ASRDataPacket msgPacku = new ASRDataPacket(commandType, pktData);
		LogEx.d(TAG, "send client, to send data: " + msgPacku);

		try {
			// Before the service connects, mIIdcModule is null; the resulting exception is caught
			// and printed.
			mIIdcModule.sendVConnData(msgPacku, cid);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBroadcastPackageToClient(String commandType, byte[] pktData) {
		ASRDataPacket msgPacku = new ASRDataPacket(commandType, pktData);
		LogEx.d(TAG, "broadcast client, to send data: " + msgPacku);

		try {
			mIIdcModule.broadcastVConnData(msgPacku);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bridges module callbacks to the base class and catches every Throwable so that none reaches
	 * the binder caller.
	 */
	class CliendListener extends IIdcClientListener.Stub
	{

		@Override
		public void onClientEnter(int cid) throws RemoteException {
			try {
				RemoteASRServer.this.onClientEnter(cid);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onClientLeave(int cid) throws RemoteException {
			try {
				RemoteASRServer.this.onClientLeave(cid);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClientData(int cid, byte[] buf) throws RemoteException {
			try {
				ASRDataPacket msgPack = new ASRDataPacket();

				// Packets that fail to decode are dropped without a log entry.
				if (msgPack.decode(buf)){
					RemoteASRServer.this.onClientReceive(cid, msgPack.mASRName, msgPack.mData);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

}
