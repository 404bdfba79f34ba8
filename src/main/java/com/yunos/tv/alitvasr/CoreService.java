/*
 * Long-running service that hosts the voice-assistant binders: it registers client apps with their
 * callbacks and per-client settings, forwards TTS and scene calls to AsrClientManager, bridges a
 * network data channel to clients, and turns start intents and broadcasts into function-key
 * registrations or simulated voice-button presses. onCreate builds the three binder
 * implementations and warms the two singletons; onBind hands out the public binder for one action
 * and the internal one for another, unless the base class already returned a binder. The internal
 * IServer binder reads the client state kept by IAliTVASRImpl and can return the other two binders
 * by type code. That client state is guarded by IAliTVASRImpl's own lock.
 */
package com.yunos.tv.alitvasr;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.ailabs.tg.rmcs.service.AssistantService;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.PkgUtil;
import com.yunos.tv.alitvasr.remoteserver.IRemoteAsrServer;
import com.yunos.tv.alitvasr.remoteserver.IVCServerDataReceiveListener;
import com.yunos.tv.alitvasr.remoteserver.RemoteASRServer;
import com.yunos.tv.alitvasr.remoteserver.RemoteASRServerLocal;
import com.yunos.tv.alitvasr.sdk.AsrClientManager;
import com.yunos.tv.alitvasr.sdk.ClientInfo;
import com.yunos.tv.alitvasr.sdk.FnKeyInfo;
import com.yunos.tv.alitvasr.sdk.ISendData;
import com.yunos.tv.alitvasr.sdk.IServer;
import com.yunos.tv.alitvasr.sdk.VKeyEvent;
import com.yunos.tv.alitvasrsdk.CommonData;
import com.yunos.tv.alitvasrsdk.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CoreService extends AssistantService {
    private static final String TAG = "CoreService";
    /**
     * A caller may hold this instead of matching its claimed package when registering; it is also
     * one of the two permissions that allow enabling or disabling a client.
     */
    public static final String ASR_CONTROL_PERMISSION = "com.yunos.tv.alitvasr.permission.CONTROL";
    public static final String PCM_ACCESS_PERMISSION = "com.aliyun.permission.PCM_ACCESS";
    /**
     * Broadcast action whose voice_control extra, START or STOP, simulates pressing or releasing
     * the voice button.
     */
    private static final String SIMULATE_VOICE_BUTTON_ACTION = "com.yunos.tv.alitvasr.action.VOICE_CONTROL";

    private IServerImp mIServerBinder;
    private ISendDataImpl mTvAssistantImpl;
    private IAliTVASRImpl mAliTVASRBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        mIServerBinder = new IServerImp();
        // Constructing this starts the network data server when the service is created.
        mTvAssistantImpl = new ISendDataImpl();
        mAliTVASRBinder = new IAliTVASRImpl();
        // Creates both singletons early so later binder calls and broadcasts find them ready.
        getAsrClientManager();
        CoreAppManager.getCoreAppManager(this);
    }
    
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null) {
            // A systemInfo extra is relayed unchanged to the UI package's client service;
            // otherwise a positive keyCode extra is treated as a function-key registration.
            String data = intent.getStringExtra("systemInfo");
            if (!TextUtils.isEmpty(data)) {
                try{
                    Intent ii = new Intent("com.yunos.tv.alitvasr.client");
                    ii.setPackage (CommonData.ASR_UI_PACKAGE_NAME);
                    ii.putExtra("systemInfo", intent.getStringExtra("systemInfo"));
                    startService(ii);
                } catch(Throwable t) {
                    // A failed relay is only printed; the service still returns sticky.
                    t.printStackTrace();
                }
            } else {
                int keyCode = intent.getIntExtra("keyCode", -1);
                if (keyCode > 0) {
                    FnKeyInfo info = new FnKeyInfo(intent);
                    getCoreAppManager().oprFnKey(info);
                }
            }
        }
        
        // START_STICKY asks the system to restart the service after it is killed, with a null
        // intent, which the null check above handles.
        return START_STICKY;
    }
   
    @Override
    protected boolean isStartBindPort() {
        // The base class opens its bind port only when the remote-control server package is
        // absent; when it is present, ISendDataImpl uses RemoteASRServer instead of the local
        // server.
        PackageInfo pi = PkgUtil.getPkgInfo(this, "com.yunos.tv.app.remotecontrolserver");
        if (pi != null) {
            return false;
        } else {
            return true;
        }
    }   
    
    @Override
    public IBinder onBind(Intent intent) {        
        // The base class gets the first chance; only if it returns null does the action choose
        // between the public client binder and the internal IServer binder, and any other action
        // yields null.
        IBinder ib = super.onBind(intent);
        if (ib == null) {
            String action = (intent != null) ? intent.getAction() : null;
            if(TextUtils.equals(action,"com.yunos.tv.alitvasr.service")){
                ib = (IBinder) getIAliTVASR();
            }else if(TextUtils.equals(action,"com.yunos.tv.alitvasr.inner.service")){
                ib = (IBinder) getIServerBinder();
            }
        }
        return ib;
    }

    public CoreAppManager getCoreAppManager() {
        return CoreAppManager.getCoreAppManager(this);
    }

    public AsrClientManager getAsrClientManager() {
        return AsrClientManager.getInstance(this);
    }

    private IServerImp getIServerBinder() {
        return mIServerBinder;
    }

    private IAliTVASRImpl getIAliTVASR() {
        return mAliTVASRBinder;
    }
    
    private boolean checkPermissionIsGranted(String permission) {
        // checkCallingPermission checks the process of the binder call now being handled and
        // reports denied when no incoming IPC is in progress.
        int auth = checkCallingPermission(permission);
        boolean ret =  auth == PackageManager.PERMISSION_GRANTED;
        LogEx.e(TAG,"caller pid " + Binder.getCallingPid() + " permission= " + permission + " auth = " + ret);
        return ret;
    }

    /**
     * Accepts the caller if it runs under this app's own uid, if a package sharing its uid equals
     * the claimed name, or else if it holds ASR_CONTROL_PERMISSION. For example, an app that
     * claims another app's package name passes only with the permission.
     */
    private boolean isCallerPackage(String caller) {
        int uid = Binder.getCallingUid();
        if (uid == android.os.Process.myUid()) {
            return true;
        }
        String[] pkgs = getPackageManager().getPackagesForUid(uid);
        if (pkgs != null) {
            for (String p : pkgs) {
                if (TextUtils.equals(p, caller)) {
                    return true;
                }
            }
        }
        return checkPermissionIsGranted(ASR_CONTROL_PERMISSION);
    }

    /**
     * Internal binder that reads the client state held by IAliTVASRImpl and hands out the other
     * binders.
     */
    private class IServerImp extends IServer.Stub {

        @Override
        public ClientInfo getClientInfo(String caller) throws RemoteException {
            IAliTVASRImpl impl = getIAliTVASR();
            ClientInfo info = impl.getClientInfo(caller);
            return info;
        }

        /**
         * Type codes: 4 gives the enabled flag, 5 unregisters and returns null, 6 gives the
         * foreground client's package, 7 and 8 give package lists filtered by a result-mode bit,
         * and 0 to 3 give the caller's showUI flag, result mode, ASR mode and extra. The value
         * goes under the key data as a String or a string list; an unknown type or an unregistered
         * caller yields an empty Bundle.
         */
        @Override
        public Bundle oprClientProp(String caller, int type, String data)
                throws RemoteException {
            IAliTVASRImpl impl = getIAliTVASR();
            Object value = null;
            
            if (type == 4) {
                value = String.valueOf(impl.isEnable(caller));
            } else if (type == 5) {
                impl.unregisterCallback(caller);
                return null;
            } else if (type == 6) {
            	value = impl.getTopPackageName();
            }  else if (type==7){
            	// 131072 is bit 17 and 65536 is bit 16; a client is listed when its result mode
            	// has that bit set.
            	value = impl.getPackageNameList(131072);
            } else if (type==8) {
            	value = impl.getPackageNameList(65536);
            } else {
                ClientInfo info = impl.getClientInfo(caller);
                if (info != null) {
                    switch(type) {
                        case 0:
                            value = String.valueOf(info.isShowUI());
                        break;
                        
                        case 1:
                            value = String.valueOf(info.getResultMode());
                        break;
                        
                        case 2:
                            value = String.valueOf(info.getAsrMode());
                        break;
                                                
                        case 3:
                            value = info.getExtra();
                        break;
                    }
                }
            }

            Bundle data2 = new Bundle();
            if (value != null) {
            	if (value instanceof String) {
            		 data2.putString("data",(String) value);
            	} else if (value instanceof ArrayList<?>) {
            		  data2.putStringArrayList("data",(ArrayList<String>)value);
            	}
             
            }

            return data2;
        }

        @Override
        public IAliTVASRCallback getClientCallback(String caller)
                throws RemoteException {
            IAliTVASRImpl impl = getIAliTVASR();
            ClientInfo info = impl.getClientInfo(caller);
            IAliTVASRCallback cb = null;
            if (info != null) {
                cb = info.getCallback();
            }

            return cb;
        }

        /**
         * Type 0 gives the public client binder and type 1 the data-channel binder; any other type
         * returns null.
         */
        @Override
        public IBinder getIBinder(int type) throws RemoteException {
            IBinder ib = null;

            switch(type) {
                case 0:
                    ib = getIAliTVASR().asBinder();
                break;

                case 1:
                    ib = mTvAssistantImpl.asBinder();
                break;

                default:
                break;
            }
            return ib;
        }
    }

    /**
     * Bridges the network data server and its clients: outgoing packets from binder callers go to
     * the server, with a default command head when none is given, and server events go to
     * AsrClientManager.
     */
    private class ISendDataImpl extends ISendData.Stub implements IVCServerDataReceiveListener {
        private IRemoteAsrServer mIRemoteAsrServer;

        public ISendDataImpl() {
            IRemoteAsrServer server = null;
            PackageInfo pi = PkgUtil.getPkgInfo(CoreService.this, "com.yunos.tv.app.remotecontrolserver");
            // This mirrors isStartBindPort: RemoteASRServer when the remote-control server package
            // is installed, otherwise the in-process server.
            if (pi != null) {
                server = new RemoteASRServer(CoreService.this);
            } else {
                server = new RemoteASRServerLocal(CoreService.this);
            }

            server.setVCServerDataReceiveListener(this);
            server.start();
            mIRemoteAsrServer = server;
        }

        @Override
        public void sendKeyEvent(VKeyEvent keyEvent) throws RemoteException {
        }

        @Override
        public void onSendPackageToClient(String commandType, byte[] data, int socketID) throws RemoteException {
            String head = null;
            // A null or empty command type falls back to the fixed default head; the broadcast
            // below does the same.
            if (commandType != null && commandType.length() > 0) {
                head = commandType;
            } else {
                head = "com.yunos.tv.asr:etao";
            }

            mIRemoteAsrServer.onSendPackageToClient(head, data, socketID);
        }
        
        @Override
        public void onBroadcastPackageToClient(String commandType, byte[] data) throws RemoteException {
            String head = null;
            if (commandType != null && commandType.length() > 0) {
                head = commandType;
            } else {
                head = "com.yunos.tv.asr:etao";
            }

            mIRemoteAsrServer.onBroadcastPackageToClient(head, data);
        }

        /**
         * Connection status changes and incoming packets are forwarded, with the client id, to
         * AsrClientManager.
         */
        @Override
        public void onClientStateChanged(int status, int client_id, int client_count) {
            getAsrClientManager().onAssistantStateChanged(status, client_id, client_count);
        }

        @Override
        public void onReceivePackageFromClient(byte[] result, int client_id) {
            getAsrClientManager().onAssistantReceive(result, client_id);
        }
    }

    /**
     * Public binder for client apps. It keeps registrations keyed by package name in insertion
     * order, plus a set of disabled packages, both guarded by mSyn.
     */
    private class IAliTVASRImpl extends IAliTVASR.Stub {
        /**
         * LinkedHashMap keeps insertion order, and putting an existing key again keeps its
         * original position, so getTopPackageName's reverse scan follows each package's first
         * registration.
         */
        private final LinkedHashMap<String, ClientInfo> mClientInfoList = new LinkedHashMap<String, ClientInfo>();
        private final HashSet<String> mDisableList = new HashSet<String>();
        private final Object mSyn = new Object();

        public IAliTVASRImpl() {   
        }
        
        /**
         * A null or empty caller returns null without taking the lock.
         */
        public ClientInfo getClientInfo(String caller) {
            ClientInfo info = null;
            if (!TextUtils.isEmpty(caller)) {
                synchronized(mSyn) {
                    info = mClientInfoList.get(caller);
                }
            }

            return info;
        }
        
        /**
         * Clients count as enabled unless listed as disabled; an empty caller also counts as
         * enabled.
         */
        public boolean isEnable(String caller) {
            boolean isEnable = true;
            if (!TextUtils.isEmpty(caller)) {
                synchronized(mSyn) {
                    isEnable = !mDisableList.contains(caller);
                }
            }
            
            return isEnable;
        }
        
        /**
         * Returns a copy taken under the lock, or null when nothing is registered, so callers
         * iterate without holding mSyn.
         */
        public List<ClientInfo> getClientInfoList() {            
            List<ClientInfo> b = null;
            synchronized(mSyn) {
                if (!mClientInfoList.isEmpty()) {
                    b = new ArrayList<ClientInfo>();
                    Set<Map.Entry<String, ClientInfo>> r = mClientInfoList.entrySet();
                    for (Map.Entry<String, ClientInfo> i : r) {
                        b.add(i.getValue());
                    }
                }
            }
            
            return b;
        }

        /**
         * Scans from the most recently inserted client back to the oldest and returns the first
         * whose callback CommonUtils reports as foreground, or null if none is. For example, with
         * A, B and C registered and only A in front, C and B are checked first and A is returned.
         */
        public String getTopPackageName() {
        	String packageName = null;
        	List<ClientInfo> infos = getClientInfoList();
        	if (infos != null && !infos.isEmpty()) {
        		for (int i = infos.size() - 1; i >= 0; i --) {
        			ClientInfo c = infos.get(i);
        			LogEx.d(TAG, "getTopPackageName callback =" + c.toString());
        			if (CommonUtils.isForeground(c.getCallback())) {
        				packageName = c.getPackageName();
        				break;
        			}
        		}
        	}
        	
        	LogEx.d(TAG, "getTopPackageName packageName=" + packageName);
        	return packageName;
        }

		/**
		 * Collects the package names whose result mode shares any bit with res, in registration
		 * order; returns null, not an empty list, when none match. For example, mode 0x30000
		 * matches both 65536 and 131072.
		 */
		public ArrayList<String> getPackageNameList(int res) {			
			int mode = 0;
            ArrayList<String> b = null;
            synchronized(mSyn) {
 
            	Set<Map.Entry<String, ClientInfo>> r = mClientInfoList.entrySet();
                for (Map.Entry<String, ClientInfo> i : r) {
                	ClientInfo c = i.getValue();
                	mode=  c.getResultMode();
                	if( (mode & res) != 0){
                		if (b == null) {
                			b = new ArrayList<String>();
                		}

                		b.add(c.getPackageName());
                	}
                }
             
            }
            
            return b;
		}

        /**
         * Ignored when isCallerPackage rejects the caller; otherwise a fresh ClientInfo replaces
         * any earlier one for the same package, discarding modes set on it.
         */
        @Override
        public void registerCallback(String caller, IAliTVASRCallback callback, boolean uiCapable) throws RemoteException   {
            if (!TextUtils.isEmpty(caller) && isCallerPackage(caller)) {
                ClientInfo info = new ClientInfo(caller, callback, uiCapable, 0, 0);
                synchronized(mSyn) {
                    mClientInfoList.put(caller, info);
                }

                LogEx.d(TAG, "registerCallback: " + info.toString());
            }
        }

        /**
         * Uses the same caller check as registration, and an unknown name is a no-op. When reached
         * through oprClientProp type 5, the check runs against the caller of the internal binder.
         */
        @Override
        public void unregisterCallback(String caller) throws RemoteException {            
            LogEx.d(TAG, "packageName=" + caller);
            if (!TextUtils.isEmpty(caller) && isCallerPackage(caller)) {
                synchronized(mSyn) {
                    mClientInfoList.remove(caller);
                }
            }
        }

        /**
         * Only the binder caller's permissions are checked, not the named package, and nothing
         * changes when neither permission is held.
         */
        @Override
        public void setAliTVASREnable(String caller, boolean enable) throws RemoteException   {
            LogEx.d(TAG, "packageName=" + caller + ", enable=" + enable);
            if (!TextUtils.isEmpty(caller)) {
                if (checkPermissionIsGranted(ASR_CONTROL_PERMISSION) || checkPermissionIsGranted(PCM_ACCESS_PERMISSION)) {
                    synchronized(mSyn) {
                        if (enable) {
                            mDisableList.remove(caller);
                        } else {
                            mDisableList.add(caller);
                        }
                    }
                }
            }
        }

        /**
         * Updates only an existing registration and ignores an unknown package; setASRMode and
         * showASRUI below behave the same way.
         */
        @Override
        public void setResultMode(String caller, int mode) throws RemoteException  {
            LogEx.d(TAG, "packageName=" + caller + ", resultMode=" + mode);
            synchronized(mSyn) {
                ClientInfo info = mClientInfoList.get(caller);
                if (info != null) {
                    info.setResultMode(mode);
                }
            }
        }

        @Override
        public void setASRMode(String caller, int mode) throws RemoteException  {
            LogEx.d(TAG, "packageName=" + caller + ", asrMode=" + mode);
            synchronized(mSyn) {
                ClientInfo info = mClientInfoList.get(caller);
                if (info != null) {
                    info.setAsrMode(mode);
                }
            }
        }

        @Override
        public void showASRUI(String caller, boolean showUI) throws RemoteException  {
            LogEx.d(TAG, "packageName=" + caller + ", showUI=" + showUI);
            synchronized(mSyn) {
                ClientInfo info = mClientInfoList.get(caller);
                if (info != null) {
                    info.setShowUI(showUI);
                }
            }
        }

        /**
         * The TTS, scene and data calls below go straight to AsrClientManager without any client
         * lookup.
         */
        @Override
        public boolean playTTS(String text) throws RemoteException {
            return getAsrClientManager().playTTS(text);
        }

        @Override
        public void stopTTS() throws RemoteException {
            getAsrClientManager().stopTTS();
        }

        @Override
        public boolean playTTSWithCallback(String text, IAliTVASRTTSCallback callback) throws RemoteException {
            return getAsrClientManager().playTTSWithCallback(text, callback);
        }

        @Override
        public Bundle updateAppScene(Bundle property) throws RemoteException {
            return getAsrClientManager().updateAppScene(property);
        }

        @Override
        public Bundle onFarDeviceData(Bundle data) throws RemoteException {
            return getAsrClientManager().onFarDeviceData(data);
        }

        @Override
        public Bundle clientToAsr(int type, Bundle data) throws RemoteException {
            return getAsrClientManager().clientToAsr(type, data);
        }
    }


    /*
     * 模拟开启或关闭语音识别
     */
    @Override
    protected void onReceive(Context context, Intent intent) {
        // The network change, which the LAN server's receiver also takes, announces it again.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        // Only the simulate action is handled here; every other action is left to the base class.
        if (SIMULATE_VOICE_BUTTON_ACTION.equals(action)) {
            final String command = intent.getStringExtra("voice_control");
            if (!TextUtils.isEmpty(command)) {
                // Runs on the shared background thread so the broadcast callback returns at once;
                // the command is matched case-insensitively, and anything other than START or STOP
                // is ignored.
                Handler handle = getCoreAppManager().getBackgroundHandler();
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("START".equalsIgnoreCase(command)) {
                            getAsrClientManager().onRemoteControlReceive(true);
                        } else if ("STOP".equalsIgnoreCase(command)) {
                            getAsrClientManager().onRemoteControlReceive(false);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void registerBroadcast() {
        super.registerBroadcast();

        // Adds the voice-button action, the screensaver start and stop broadcasts and the
        // close-system-dialogs broadcast to the base class's receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SIMULATE_VOICE_BUTTON_ACTION);
        filter.addAction(Intent.ACTION_DREAMING_STARTED);
        filter.addAction(Intent.ACTION_DREAMING_STOPPED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        try {        
            registerReceiver(mBroadcastReceiver, filter);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }	
}
