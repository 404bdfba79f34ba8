/*
 * Acts as a process-wide singleton holding the controller, lazily created input devices, the
 * AsrServerManager, an AdapterManager, and lazily created handlers and a thread pool. The
 * constructor links the controller's session manager back to this instance. Per-client ASR
 * properties are read through oprClientProp using integer operation codes, and each result comes
 * back under the "data" key of a Bundle. The two-argument getCoreManager must run before the
 * others, because the no-argument accessor and the static helpers return null until then.
 */
package com.yunos.tv.kernel;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.yunos.tv.alitvasr.IAliTVASRCallback;
import com.yunos.tv.alitvasr.IAliTVASRTTSCallback;
import com.yunos.tv.alitvasr.sdk.AsrServerManager;
import com.yunos.tv.kernel.adapter.AdapterManager;
import com.yunos.tv.kernel.ctrl.Controller;
import com.yunos.tv.kernel.ctrl.IController;
import com.yunos.tv.kernel.input.devices.BaseDevice;
import com.yunos.tv.kernel.input.devices.FarDevice;
import com.yunos.tv.kernel.input.devices.RemoteControlDevice;
import com.yunos.tv.kernel.input.devices.TvAssistantDevice;
import com.yunos.tv.kernel.session.SessionManager;
import com.yunos.tv.kernel.ui.IUIManager;
import com.yunos.tv.kernel.voice.IVoiceListener;
import com.yunos.tv.kernel.voice.VoiceCallback;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.AppUtils;
import com.yunos.tv.utils.StrUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreManager {
	private static final String TAG = "CoreManager";

	public static final String ASR_MODULE_NAME = "com.yunos.tv.asr:etao";

	/**
	 * Volatile so that the double-checked creation in getCoreManager publishes a fully constructed
	 * instance.
	 */
	private static volatile CoreManager gCoreManager = null;
	/**
	 * Static, so one pool serves the whole process.
	 */
	private static volatile ExecutorService mExecutorService = null;
	private Controller mIController;
	/**
     * 设备模块
     */
	private Map<Integer, BaseDevice> mDevices = new HashMap<Integer, BaseDevice>();
	/**
     * 消息发送模块
     */
	private AsrServerManager mAsrServerManager;
    private AdapterManager mAdapterManager;

	private Handler mMainHandler;
	private volatile HandlerThread mThreadQueue;


	private Context mContext;
	private Handler mBackgroundHandler;

	/**
	 * Keeps the application context rather than the context passed in, so the singleton does not
	 * hold on to the caller.
	 */
	private CoreManager(Context context, Controller controller) {
		this.mContext = context.getApplicationContext();
		mAsrServerManager =  AsrServerManager.getInstance(mContext);
		mIController = controller;
		SessionManager sessionManager = controller.getSessionManager();
		sessionManager.setCoreManager(this);
		sessionManager.setController(controller);
		mAdapterManager = new AdapterManager();
	}

	/**
	 * Double-checked locking: only the first call creates the instance, and later calls ignore
	 * their arguments and return that same instance.
	 */
	public static CoreManager getCoreManager(Context context, Controller control) {
		if (gCoreManager == null) {
			synchronized (CoreManager.class) {
				if (gCoreManager == null) {
					gCoreManager = new CoreManager(context, control);
				}
			}
		}
		return gCoreManager;
	}

	public static CoreManager getCoreManager(){
		return gCoreManager;
	}
	/**
	 * 取device
	 * @param devId 传进来的设备Id
	 * @param <T> 自己指定的类型
	 * @return 设备
	 */
	@SuppressWarnings("unchecked")
	public <T> T getDevice(int devId) {
		// 设备 2 与设备 1 共用同一个实例
		if(devId == 2){
			devId = 1;
		}
		// Locking on the map means concurrent callers asking for the same id get one shared
		// instance.
		synchronized (mDevices) {
			BaseDevice device = mDevices.get(devId);
			if (device == null) {
				switch (devId) {
					case 0:
						device = new RemoteControlDevice(mIController);
						break;
					case 1:
						device = new TvAssistantDevice(mIController);
						break;
					case 4:
						device = new FarDevice(mIController);
						break;
					default:
						// Unknown ids such as 3 return null and are not cached, so every call with
						// such an id returns null again.
						return null;
				}
				mDevices.put(devId, device);
			}
			// The cast is unchecked; asking for the wrong T surfaces as a ClassCastException at
			// the caller's assignment.
			return (T) device;
		}
	}
	public static SessionManager getSessionManager(){
		CoreManager coreManager = CoreManager.getCoreManager();
		if(coreManager != null) {
			IController control = coreManager.getControl();
			if(control != null){
				return control.getSessionManager();
			}
		}
		return null;
	}
	public Controller getControl(){
		return mIController;
	}
	public static Controller getIController(){
		CoreManager coreManager = CoreManager.getCoreManager();
		if(coreManager != null){
			return coreManager.getControl();
		}
		return null;
	}
	public AdapterManager getAdapterManager() {
		return mAdapterManager;
	}

	/**
	 * Returns true as soon as the request is handed to the controller; it does not report whether
	 * playback itself succeeds.
	 */
	public boolean onProcessPlayTTS(String text, IVoiceListener listener) {
		boolean success = false;
		IController control = getControl();
		if(control != null){
			control.playVoice(text, new VoiceCallback(listener));
			success = true;
		}
		return success;
	}

	public boolean onProcessPlayTTS(String text, IAliTVASRTTSCallback listener) {
		boolean success = false;
		IController control = getControl();
		if(control != null){
			control.playVoice(text, new VoiceCallback(listener));
			success = true;
		}
		return success;
	}
	public void onProcessStopTTS() {
		IController control = getControl();
		if(control != null){
			control.stopVoice(0);
		}
	}

	public void removeASRListener(String packageName) {
		mAsrServerManager.oprClientProp(packageName, 5, null);
	}
	public IAliTVASRCallback getASRListenner(String packageName) {
		return mAsrServerManager.getClientCallback(packageName);
	}
	public boolean getASRShowUI(String packageName) {
		Bundle bundle = mAsrServerManager.oprClientProp(packageName, 0, null);
		String value = null;
		if (bundle != null) {
			value = bundle.getString("data", null);
		}
		// A missing bundle or missing value defaults to true. Otherwise Boolean.valueOf yields
		// true only for "true", ignoring case, so any other text gives false.
		return value != null ? Boolean.valueOf(value) : true;
	}
	public int getASRListennerMode(String packageName) {
		Bundle bundle = mAsrServerManager.oprClientProp(packageName, 1, null);
		String value = null;
		if (bundle != null) {
			value = bundle.getString("data", null);
		}
		// A missing bundle or value is passed to StrUtils.toInt together with a default of 0.
		return StrUtils.toInt(value, 0);
	}
	public int getASRListennerServerMode(String packageName) {
		Bundle bundle = mAsrServerManager.oprClientProp(packageName, 2, null);
		String value = null;
		if (bundle != null) {
			value = bundle.getString("data", null);
		}
		return StrUtils.toInt(value, 0);
	}
	public List<String> getBackgroundPackageNameList(){
		Bundle data = mAsrServerManager.oprClientProp(null, 7, null);
		// Returns null when the server manager returns no bundle.
		return data == null ? null : data.getStringArrayList("data");
	}
	public List<String> getNluPackageNameList(){
		Bundle data = mAsrServerManager.oprClientProp(null, 8, null);
		return data == null ? null : data.getStringArrayList("data");
	}
	public void hide() {
		// The catch also covers a null controller or UI manager, so hide never throws.
		try{
			IController control = getControl();
			IUIManager uiManager = control.getUiManager();
			uiManager.hideMainDialog();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**通知客户端语言的变化*/
	public void notifyLanguageChanged(String language, int cid) {
		AppLog.d(TAG, "notifyLanguageChanged: "+language);
		JSONObject jObjParam = new JSONObject();
		try {
			jObjParam.put("pk_type", "asr_language");
			jObjParam.put("pk_content", language);
			// A cid of -1 sends the language packet to every client; any other value targets only
			// that one client.
			if (cid == -1) {
				broadcastPackageToClient("ASR_COMMAND", jObjParam.toString());
			} else {
				sendPackageToClient("ASR_COMMAND", jObjParam.toString(), cid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void sendPackageToClient(String packageName, String data, int cid){
		AppLog.d(TAG, "sendPackageToClient: " + packageName + " ;cid = " + cid + " ;data = " + data);
		String moduleName = getModuleName(packageName);
		mAsrServerManager.sendPackageToClient(moduleName, data, cid);
	}
	private String getModuleName(String packageName){
		// A null or empty package name falls back to ASR_MODULE_NAME, so sends and broadcasts
		// always carry a module name.
		return TextUtils.isEmpty(packageName) ? ASR_MODULE_NAME : packageName;
	}
	public void broadcastPackageToClient(String packageName, String data){
        AppLog.d(TAG, "broadcastPackageToClient: " + packageName + " ;data = " + data);
        mAsrServerManager.broadcastPackageToClient(getModuleName(packageName), data);
	}
	public String getTopPackageName() {
		String packageName = null;
		// Below API 21 the name comes from AppUtils directly. On newer versions the server manager
		// is asked first with operation 6, and AppUtils is used when that throws or gives an empty
		// result.
		if (Build.VERSION.SDK_INT < 21) {
			packageName = AppUtils.getTopPackageName(mContext);
		} else {
			try {
				Bundle bundle = mAsrServerManager.oprClientProp(null, 6, null);
				if (bundle != null) {
					packageName = bundle.getString("data", null);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(packageName)) {
				packageName = AppUtils.getTopPackageName(mContext);
			}
		}
		AppLog.e(TAG, " getTopPackageName : " + packageName);
		return packageName;
	}
	public Handler getMainHandler(){
		if(mMainHandler == null){
			synchronized (BaseApplication.class) {
				if(mMainHandler == null){
					// The handler is bound to the main looper, so anything posted to it runs on
					// the UI thread.
					mMainHandler = new Handler(Looper.getMainLooper());
				}
			}
		}
		return mMainHandler;
	}	
    
	public HandlerThread getHandlerThread() {
		if(mThreadQueue == null){
			synchronized (this) {
				if(mThreadQueue == null){
					// The thread is named after this class and started before it is published.
					// getLooper waits until the looper is ready, so callers never see an unstarted
					// queue.
					HandlerThread thread = new HandlerThread(this.getClass().toString());
					thread.start();
					thread.getLooper();
					mThreadQueue = thread;
				}
			}
		}
        return mThreadQueue;
    }
    
    public Handler getBackgroundHandler() {
    	HandlerThread background = null;
    	if(mBackgroundHandler == null){
    		background = getHandlerThread();
	    	synchronized (this) {
				if(mBackgroundHandler == null){
					// Posts to this handler run one at a time on the single background
					// HandlerThread.
					mBackgroundHandler = new Handler(background.getLooper());
				}
			}
    	}
        return mBackgroundHandler;
    }

    public ExecutorService getExecutorService() {
        if (mExecutorService == null) {
            synchronized (BaseApplication.class) {
                if (mExecutorService == null) {
                    // Five fixed threads; extra tasks wait in the pool's queue instead of creating
                    // more threads.
                    mExecutorService = Executors.newFixedThreadPool(5);
                }
            }
        }
        return mExecutorService;
    }
}
