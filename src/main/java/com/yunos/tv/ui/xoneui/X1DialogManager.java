/*
 * Connects the voice kernel's UI callbacks to a main dialog that is created on first use, and
 * shows the grant dialog, tip dialog and connection toasts for a remote speaker device. Recording,
 * streaming, volume and result events reach the main dialog only once it exists, and onRecordStart
 * creates it. Device status events drive the rest of the state: discovery opens the grant dialog,
 * grant results schedule its dismissal, and heartbeats keep a connected flag alive. All timing
 * goes through one main-looper handler, where removing and re-sending a message resets a timer.
 * The current device cid is kept in X1Utils and read back by getDialogCid.
 */
package com.yunos.tv.ui.xoneui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.yunos.tv.alitvasr.IAliTVASRCallback;
import com.yunos.tv.cachemanager.utils.CommUtils;
import com.yunos.tv.cachemanager.utils.MainApplication;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.kernel.session.SessionID;
import com.yunos.tv.kernel.ui.IUIListener;
import com.yunos.tv.kernel.ui.IUIManager;
import com.yunos.tv.ui.xoneui.common.dialog.GrantDialog;
import com.yunos.tv.ui.xoneui.common.dialog.TipDialog;
import com.yunos.tv.ui.xoneui.common.interfaces.IX1ManagerCallBack;
import com.yunos.tv.ui.xoneui.utils.X1Utils;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.MsgHandler;

import java.util.List;

import org.json.JSONObject;

public class X1DialogManager implements IUIManager,IX1ManagerCallBack {

    private final static String TAG = "X1DialogManager";
    /**
     * Stays null until getMainDialog runs, which happens in onRecordStart, in device status 4 or
     * 6, or when the recommend message is handled, so the forwarding callbacks below skip it until
     * then.
     */
    private X1Dialog mainDialog = null;
    private Context mContext;
    private GrantDialog mGrantDialog;
    private TipDialog mTipDialog;
    private IUIManager uiManager;

    /**
     * 15000 ms is used for two timers: the fallback grant result in grantStatus and the automatic
     * close of the tip dialog.
     */
    public final static int DURATION_CONNECT_RESULT_TIMEOUT = 15 * 1000;
    public final static int DURATION_DESTROY_GRANT_DIALOG = 8 * 1000;
    public final static int DURATION_DESTROY_DIALOG_DELAY_AFTER_TTS = 3 * 1000;

    public final static String TYPE_REMOTE_SPEAKER = "remote_speaker";
    /**
     * Read and written only inside handleMessage on the main looper, so connect and disconnect
     * broadcasts are sent only on real transitions.
     */
    private boolean isSpeakerConnect = false;

    public final static int MESSAGE_SPEAKER_CONNECT = 10000;
    public final static int MESSAGE_SPEAKER_DISCONNECT = 10001;
    /**
     * A heartbeat (status 5) must arrive within 21000 ms, or the pending disconnect message fires.
     */
    public final static int DURATION_SPEAKER_DISCONNECT_DELAY = 21 * 1000;

    private final static int MESSAGE_SPEAKER_DISMISS_GRANT_DIALOG = 10002;
    public final static int MESSAGE_SPEAKER_SHOW_RECOMMEND = 10003;
    private static final int MESSAGE_SPEAKER_GRANT_CONNECT_RESULT = 10004;
    public  static final int MESSAGE_DISMISS_TIP_DIALOG = MESSAGE_SPEAKER_GRANT_CONNECT_RESULT + 1;

    /**
     * Bound to the main looper, so every case runs on the UI thread whichever thread sent the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_SPEAKER_CONNECT:
                    // 语音播放器连接
                    if(!isSpeakerConnect){
                        isSpeakerConnect = true;
                        sendClientConnectBroadcast(TYPE_REMOTE_SPEAKER, true);
                    }
                    break;

                case MESSAGE_SPEAKER_DISCONNECT:
                    // 语音播放器断开连接
                    if(isSpeakerConnect){
                        isSpeakerConnect = false;
                        sendClientConnectBroadcast(TYPE_REMOTE_SPEAKER, false);
                    }
                    break;

                case MESSAGE_SPEAKER_DISMISS_GRANT_DIALOG:
                    dismissGrantDialog();
                    break;

                case MESSAGE_SPEAKER_SHOW_RECOMMEND:
                    getMainDialog().dealExitDetailMessage();
                    break;

                // msg.obj holds a boxed Boolean; the result is applied only while a grant dialog
                // is still showing, so a late result after dismissal does nothing.
                case MESSAGE_SPEAKER_GRANT_CONNECT_RESULT:
                    if(msg.obj != null){
                        boolean isSuccess = (boolean)msg.obj;
                        if(mGrantDialog != null && mGrantDialog.isShowing()){
                            mGrantDialog.setConnectResult(isSuccess);
                        }
                    }
                    break;

                case MESSAGE_DISMISS_TIP_DIALOG:
                    dismissTipDialog();
                    break;
            }
        }
    };


    public X1DialogManager(Context mContext,IUIManager uiManager) {
    	// Registers the application context before any dialog can be built.
    	MainApplication.setApplication(mContext.getApplicationContext());
        this.mContext = mContext ;
        this.uiManager = uiManager;
    }

    @Override
    public void onRecordStart(int sesssion) {

    	getMainDialog().onRecordStart(sesssion);
        // Only for remote speaker sessions: the system info is sent to the client on MsgHandler's
        // thread, and the same info is also passed with code 99999 to each background package that
        // has an ASR listener.
        if (SessionID.isRemoteSpeakerDevices(sesssion)) {
            final CoreManager coreManager = CoreManager.getCoreManager();
            MsgHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    coreManager.sendPackageToClient(null, CommUtils.sendSystemInfoToClient(), X1Utils.getCid());
                }
            });
            // 回调通知所有监听的应用开启识别事件
            List<String> packageProcessList = coreManager.getBackgroundPackageNameList();
            if (packageProcessList != null) {
                Bundle bundle = new Bundle();
                bundle.putString("data", CommUtils.sendSystemInfoToClient());
                for (String packageName : packageProcessList) {
                    IAliTVASRCallback callback = coreManager.getASRListenner(packageName);
                    if (callback != null) {
                        // Catching Throwable keeps one failing listener from stopping delivery to
                        // the remaining packages.
                        try {
                            callback.asrToClient(99999, bundle);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


    }
    @Override
    public void onStreaming(int session, String text, boolean isFinish) {
        if (mainDialog != null) {
            mainDialog.onStreaming(session,text,isFinish);
        }
    }

    @Override
    public void onVolume(int session, int volume) {
        if(mainDialog != null) {
            mainDialog.onVolume(session,volume);
        }

    }

    @Override
    public void onRecordStop(int session) {
        if (mainDialog != null) {
            mainDialog.onRecordStop(session);
        }

    }

    @Override
    public void onRecognizeResult(int session ,ProtocolData data) {
        if (mainDialog != null) {
            mainDialog.onRecognizeResult(session,data);
        }
    }

    @Override
    public void initMainDialog() {
        if (mainDialog != null) {
            mainDialog.initMainDialog();
        }
    }


    @Override
    public void hideMainDialog() {
        if (mainDialog != null) {
            mainDialog.hideMainDialog();
        }
        // Hiding the main dialog also closes the tip and grant dialogs, even when no main dialog
        // exists.
        dismissTipDialog();
        dismissGrantDialog();

    }

    @Override
    public void onLowMemory() {
        if (mainDialog != null) {
            mainDialog.onLowMemory();
        }
        dismissGrantDialog();
        dismissTipDialog();
    }


    @Override
    public boolean isOnLowMemory() {
        // Returns false whatever onLowMemory has done.
        return false;
    }

    @Override
    public boolean isMainDialogShowing() {
        if (mainDialog != null) {
            return mainDialog.isShowing();
        }
        return false;

    }

    @Override
    public void setUIListener(IUIListener uiListener) {

    }

    public void showGrantDialog(IX1ManagerCallBack mainDialogManager , Object data, int cid) {
        AppLog.d(TAG, "showGrantDialog.");
        // Clearing the pending dismiss and connect-result messages stops a timer left by an
        // earlier grant dialog from closing or updating the new one.
        if(mHandler != null){
            mHandler.removeMessages(MESSAGE_SPEAKER_DISMISS_GRANT_DIALOG);
            mHandler.removeMessages(MESSAGE_SPEAKER_GRANT_CONNECT_RESULT);
        }
        // An existing grant dialog is replaced, so the branch below always builds a new one.
        if(mGrantDialog != null){
            mGrantDialog.dismiss();
            mGrantDialog = null;
        }

        if(mGrantDialog == null){
            mGrantDialog = new GrantDialog(mContext);
            mGrantDialog.setMainDialogManager(mainDialogManager);
            mGrantDialog.setCid(cid);
            if(data != null && data instanceof JSONObject){
                String pkUID = "";
                // optString gives an empty string when the key is absent, and that value is passed
                // to the dialog unchanged.
                pkUID = ((JSONObject) data).optString("pk_deviceuid");
                mGrantDialog.setTestText(pkUID);
            }
            mGrantDialog.show();
        }
    }


    public void showConnectDialog(boolean isConnect){
        final Context context = mContext;
        Resources resources = context.getResources();
        final String text = isConnect? resources.getString(R.string.already_connect)
                : resources.getString(R.string.already_disconnect);
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTipsDialog(String title, List<String> content) {
        AppLog.d(TAG, "showTipDialog.");
        // Dismissing first leaves mTipDialog null, so each call builds a fresh tip dialog and
        // restarts its 15 s close timer.
        dismissTipDialog();
        if(mTipDialog == null){
            mTipDialog = new TipDialog(mContext);
            mTipDialog.setTitleText(title);
            mTipDialog.setContentText(content);
            mTipDialog.show();

            if(mHandler != null){
                mHandler.removeMessages(MESSAGE_DISMISS_TIP_DIALOG);
                mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS_TIP_DIALOG, DURATION_CONNECT_RESULT_TIMEOUT);
            }
        }
    }


    public void dismissTipDialog(){
        if(mTipDialog != null){
            mTipDialog.destory();
            mTipDialog = null;
        }
    }

    public void dismissGrantDialog(){
        if(mGrantDialog != null){
            mGrantDialog.dismiss();
            mGrantDialog = null;
        }
    }


    /** 发送广播通知设备的连接和断开*/
    private void sendClientConnectBroadcast(String remoteType, boolean isConnect){
        AppLog.d(TAG, "sendClientConnectBroadcast. type = " + remoteType + " ;connect = " + isConnect);

        // The status travels as a boolean extra and is also saved in preferences named after the
        // action, so the last state can be read after the broadcast.
        Intent intent = new Intent(CLIENT_CONNECT_BROADCAST_NAME);
        intent.putExtra(REMOTE_CONNECT_STATUS, isConnect);
        Context context = mContext;
        if(context != null){
            context.sendBroadcast(intent);
        }

        SharedPreferences sp = context.getSharedPreferences(CLIENT_CONNECT_BROADCAST_NAME,
                Context.MODE_PRIVATE);
        if(sp != null){
            SharedPreferences.Editor share = sp.edit();
            share.putBoolean(REMOTE_CONNECT_STATUS,isConnect);
            share.commit();
        }
    }

    public final static String CLIENT_CONNECT_BROADCAST_NAME = "com.yunos.tv.asr.CLIENT_CONNECT";
    public final static String REMOTE_CONNECT_STATUS = "remote_connect_status";


    /**
     *  设置授权状态
     */
    @Override
    public void grantStatus(boolean isSuccess) {
        // On success a failure result is queued for 15 s later; device status 3 cancels it when
        // the real outcome arrives, so with no answer within 15 s the grant dialog shows failure.
        if(isSuccess && mHandler != null){
            Message msg = Message.obtain();
            msg.what = MESSAGE_SPEAKER_GRANT_CONNECT_RESULT;
            msg.obj = false;
            mHandler.sendMessageDelayed(msg, DURATION_CONNECT_RESULT_TIMEOUT);
        }

        final CoreManager coreManager = CoreManager.getCoreManager();
        // The bind outcome is sent to the client on both success and failure.
        coreManager.sendPackageToClient(null, CommUtils.sendBindOkToClient(isSuccess), X1Utils.getCid());
    }

    /**
     * Creates the main dialog on first use and gives it this manager both in the constructor and
     * as its callback.
     */
    private X1Dialog getMainDialog() {
        if (mainDialog == null) {
            mainDialog = new X1Dialog(mContext,this);
            mainDialog.setCallBack(this);
        }

        return mainDialog;
    }

    @Override
    public ReturnCode onPretreatedResult(int sessionId, ProtocolData data, String type, String cmd, JSONObject jsonobj, String text) {
       // Without a main dialog the kernel gets CONTINUE.
       return mainDialog != null ? mainDialog.onPretreatedResult(sessionId,data,type,cmd,jsonobj,text) : ReturnCode.CONTINUE;
    }

    /**
     * 设备状态
     *
     * @param status 状态码
     * @param data 返回的数据
     * @param cid 设备CID
     */
    @Override
    public void onDeviceStatus(int status, Object data, int cid) {
        switch (status) {
            // Device found: the grant dialog opens with this manager as its callback, and the cid
            // is recorded.
            case 0:
                // 发现设备
                showGrantDialog(this,data,cid);
                X1Utils.setCid(cid);
                break;

            case 1:
                /**
                 * 设备连接断开
                 */
                if (data != null && data instanceof JSONObject) {
                    String type;
                    type = ((JSONObject) data).optString("pk_connect_status");
                   // Any value other than "disconnect", including a missing key, counts as
                   // connected; a disconnect resets the cid to -1.
                   if("disconnect".equals(type)){
                       X1Utils.setCid(-1);
                       showConnectDialog(false);
                   }else{
                       X1Utils.setCid(cid);
                       showConnectDialog(true);
                   }
                }
                break;

            case 3:
                // 授权结果
                if (data != null && data instanceof JSONObject) {
                    boolean result = false;
                    String type = "";
                    type = ((JSONObject) data).optString("pk_extenddata");
                    AppLog.d(TAG, "onDeviceStatus STATUS_BIND_SUCCESS: bindStatus = " + type);
                    // On success the client hears a TTS notice, the guide counters and first-use
                    // flags are reset, the 15 s fallback is cancelled, and the recommend screen
                    // and grant-dialog close are both scheduled 8 s later.
                    if("success".equals(type)){
                        result = true;
                        String text = mContext.getString(R.string.grant_tips_tts);
                        CoreManager coreManager = CoreManager.getCoreManager();
                        coreManager.sendPackageToClient(null, CommUtils.sendNoticeToClient(text,false), cid);
                        //授权成功重置引导次数
                        X1Utils.resetSharedPreferencesGuideCount();
                        X1Utils.loadEnterCountFromSharePreferences();
                        //第一次识别提示
                        X1Utils.setFirstGrant(true);
                        X1Utils.setFirstGrantTts(true);
                        X1Utils.setFirstSearch(true);

                        //8秒后显示引导界面
                        if(mHandler != null){
                            mHandler.removeMessages(MESSAGE_SPEAKER_GRANT_CONNECT_RESULT);
                            mHandler.removeMessages(MESSAGE_SPEAKER_DISMISS_GRANT_DIALOG);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_SPEAKER_SHOW_RECOMMEND, DURATION_DESTROY_GRANT_DIALOG);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_SPEAKER_DISMISS_GRANT_DIALOG, DURATION_DESTROY_GRANT_DIALOG);
                        }
                    }else{
                        // On failure the fallback and any pending close are cancelled, so the
                        // grant dialog stays open to show the failure.
                        result = false;
                        if(mHandler != null){
                            mHandler.removeMessages(MESSAGE_SPEAKER_GRANT_CONNECT_RESULT);
                            mHandler.removeMessages(MESSAGE_SPEAKER_DISMISS_GRANT_DIALOG);
                        }
                    }
                    // The real result reaches the grant dialog at once through the handler, after
                    // the timers above were rearranged.
                    if(mHandler != null){
                        Message msg = Message.obtain();
                        msg.what = MESSAGE_SPEAKER_GRANT_CONNECT_RESULT;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                }
                break;

            case 4:
                // 应用场景
                getMainDialog().onDeviceStatus(status, data, cid);
                break;

            // Heartbeat: the client gets a success reply, and the cid is adopted only if none is
            // set.
            case 5:
                // 心跳信息
                if (data != null && data instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) data;
                    final CoreManager coreManager = CoreManager.getCoreManager();
                    coreManager.sendPackageToClient(null,
                            CommUtils.sendHeartbeatToClient(jsonData, "success", 0), cid);
                    if (X1Utils.getCid() == -1) {
                        X1Utils.setCid(cid);
                    }
                }
                
                // 发送远程播放器连接的指令；
                if(mHandler != null){
                    // Watchdog restart, which runs even when data is not JSON: with heartbeats
                    // every 10 s the disconnect message is always replaced before it fires, and
                    // after 21 s of silence it broadcasts a disconnect.
                    mHandler.removeMessages(MESSAGE_SPEAKER_DISCONNECT);
                    mHandler.sendEmptyMessage(MESSAGE_SPEAKER_CONNECT);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_SPEAKER_DISCONNECT, DURATION_SPEAKER_DISCONNECT_DELAY);
                }
                break;

            case 6:
                // TTS播放状态
                String type = "";
                if (data != null && data instanceof JSONObject) {
                    type = ((JSONObject) data).optString("pk_tts_status");
                   if("start".equals(type)){

                       // 移除自动消失的操作，并适配对应的播放出错；
                       getMainDialog().setSoundState(6);
                       if(mHandler != null){
                           getMainDialog().removeDisappearMessage();
                           mHandler.removeMessages(100002);
                           mHandler.removeMessages(MESSAGE_DISMISS_TIP_DIALOG);
                       }
                    }else if("stop".equals(type)){

                        // 增加自动消失的操作，并适配对应的播放结束；
                        getMainDialog().setSoundState(0);
                        getMainDialog().dealAutoDismissAfterResult();

                        if(mHandler != null){
                            // Removing before re-sending leaves only one pending close; for
                            // example, a tip shown at t=0 whose TTS stops at t=5 s closes at t=8 s
                            // instead of t=15 s.
                            mHandler.removeMessages(MESSAGE_DISMISS_TIP_DIALOG);
                        }

                        // 提示dialog在TTS播放完毕3s后才消失
                        AppLog.d(TAG,"onDeviceStatus STATUS_TTS_PLAY. sendEmptyMessageDelayed MESSAGE_DISMISS_TIP_DIALOG.");
                        if(mHandler != null){
                            mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS_TIP_DIALOG, DURATION_DESTROY_DIALOG_DELAY_AFTER_TTS);
                        }
                   }
                }
                break;
        }
    }

    @Override
    public int getDialogCid() {
        // Shared through X1Utils, so the value is -1 after a disconnect until a later status event
        // sets a cid.
        return X1Utils.getCid();
    }

}
