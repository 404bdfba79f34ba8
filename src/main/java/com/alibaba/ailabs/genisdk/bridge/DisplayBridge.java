/*
 * Drives a TV-side speech interface by sending it JSON messages through the ASR client manager:
 * start and stop recording, streaming recognized text, volume, screen clearing and recognition
 * results. Each sender builds an outer object holding asr_name and asr_data, gets asr_data from
 * formatData, and passes the serialized bytes to onAssistantReceive. The singleton's constructor
 * registers a listener with the TV ASR manager. That listener's asrToClient callback and
 * getDeviceSystemInfo both write the shared pkInfo field. bindTvbox sends a bind event through
 * GatewayBridge and sets the flag that isTvboxBind reports.
 */
package com.alibaba.ailabs.genisdk.bridge;

import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.ailabs.genisdk.data.event.BindTvboxEventParams;
import com.alibaba.ailabs.genisdk.data.event.GatewayEvent;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSONObject;
import com.yunos.tv.alitvasr.sdk.AsrClientManager;
import com.yunos.tv.alitvasrsdk.ASRCommandReturn;
import com.yunos.tv.alitvasrsdk.AliTVASRManager;
import com.yunos.tv.alitvasrsdk.AppContextData;
import com.yunos.tv.alitvasrsdk.OnASRCommandListener;
import com.yunos.tv.cachemanager.utils.CommUtils;

public class DisplayBridge extends ServiceBridge {
    /**
     * Set to true only by bindTvbox and never reset here, so isTvboxBind stays true after the
     * first bind.
     */
    private boolean                          fakeBind          = false;
    /**
     * Created lazily by the first getInstance call; that call also runs createScreenManager
     * through the constructor.
     */
    private static DisplayBridge             INSTANCE          = null ;
    private AliTVASRManager                  mTVScreenManager  = null;
    /**
     * Written both by the asrToClient callback and by getDeviceSystemInfo, so it holds whichever
     * ran last.
     */
    private JSONObject                       pkInfo;

    /**
     * Registered in createScreenManager; only asrToClient does any work, and every callback that
     * returns a value returns null.
     */
    private OnASRCommandListener             mASRCommandListener     = new OnASRCommandListener() {
        @Override
        public ASRCommandReturn onASRResult(String text, boolean isEnd) {
            return null;
        }

        @Override
        public ASRCommandReturn onNLUResult(String s, String s1, String s2, Bundle bundle) {
            return null;
        }

        @Override
        public void onASRStatusUpdated(ASRStatus asrStatus, Bundle bundle) {

        }

        @Override
        public void onASRServiceStatusUpdated(ASRServiceStatus asrServiceStatus) {

        }

        @Override
        public Bundle getSceneInfo(Bundle bundle) {
            return null;
        }

        @Override
        public void getAppContextData(AppContextData appContextData) {

        }

        @Override
        public Bundle asrToClient(Bundle bundle){
            // Parses the JSON string under the bundle's "data" key and keeps its pk_info object; a
            // null bundle leaves pkInfo as it was.
            if(bundle != null){
                JSONObject object = JSONObject.parseObject(bundle.getString("data"));
                pkInfo = object.getJSONObject("pk_info");
                LogUtils.d(">>>>>asrToClient"+pkInfo.toJSONString(), DisplayBridge.class);
            }
            return null;
        }
    };

    private DisplayBridge() {
        // enable must be true, or initBridge does nothing.
        enable = true;
        createScreenManager();
    }

    public static DisplayBridge getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DisplayBridge ();
        }
        return INSTANCE;
    }

    @Override
    public void initBridge() {
        // Does not call super.initBridge, so this bridge never binds the control service and its
        // getLocalBinder is not used here.
        if (enable) {
            LogUtils.d("initBridge", DisplayBridge.class);
            AsrClientManager.getInstance(SystemInfo.getContext());
        }

    }

    public boolean isTvboxBind(){
        return fakeBind;
    }

    /**
     * The event goes through sendSysTextFrame, which sends only when the gateway socket is open;
     * fakeBind is set to true either way.
     */
    public void bindTvbox() {
        LogUtils.d( "send fake bind tv box!" );
        BindTvboxEventParams params = new BindTvboxEventParams() ;
        GatewayEvent playerChangeEvent = new GatewayEvent( params ) ;
        GatewayBridge.getInstance().sendSysTextFrame( playerChangeEvent ) ;
        fakeBind = true;
        AsrClientManager.getInstance(SystemInfo.getContext());
    }

    /**
     * Builds {"status":"online","context":pk_info}, where pk_info comes from the system info JSON
     * that CommUtils returns and also replaces the shared pkInfo field.
     */
    public JSONObject getDeviceSystemInfo(){
        pkInfo = JSONObject.parseObject(CommUtils.sendSystemInfoToClient()).getJSONObject("pk_info");
        JSONObject packageInfo = pkInfo.getJSONObject("packageInfo");
        // put overwrites any existing value under this key in the packageInfo map.
        packageInfo.put("com.cibn.tv","2120505328");
        pkInfo.put("packageInfo",packageInfo);
        JSONObject info = new JSONObject();
        info.put("status","online");
        info.put("context",pkInfo);
        return info;
    }

    /**
     * Sends smart_record_start first and then a smart_volume message with "50", so two messages go
     * out in that order.
     */
    public void screenStartSpeech(){
        JSONObject data = new JSONObject();
        data.put("asr_name","com.yunos.tv.asr:etao");
        JSONObject asrData = formatData("smart_record_start",null);
        data.put("asr_data",asrData);
        LogUtils.d(">>>>>>>>asrStartSpeech", DisplayBridge.class);
        AsrClientManager.getInstance(SystemInfo.getContext()).onAssistantReceive(data.toJSONString().getBytes());
        screenSpeechVolume("50");
    }

    public void screenEndSpeech(){
        JSONObject data = new JSONObject();
        data.put("asr_name","com.yunos.tv.asr:etao");
        JSONObject asrData = formatData("smart_record_stop",null);
        data.put("asr_data",asrData);
        LogUtils.d(">>>>>>>>asrEndSpeech", DisplayBridge.class);
        AsrClientManager.getInstance(SystemInfo.getContext()).onAssistantReceive(data.toJSONString().getBytes());
    }

    public void screenSpeechStreaming(String text, String finish){
        JSONObject data = new JSONObject();
        data.put("asr_name","com.yunos.tv.asr:etao");
        // The finish value is passed through exactly as the caller gives it; result_code is always
        // 0.
        JSONObject pk_content = new JSONObject();
        pk_content.put("result_code",0);
        pk_content.put("device","X1");
        pk_content.put("question",text);
        pk_content.put("finish",finish);
        JSONObject asrData = formatData("smart_asr_streaming",pk_content);
        data.put("asr_data",asrData);
        LogUtils.d(">>>>>>>>asrStreaming", DisplayBridge.class);
        AsrClientManager.getInstance(SystemInfo.getContext()).onAssistantReceive(data.toJSONString().getBytes());
    }

    /**
     * The volume string becomes pk_content as is, for example formatData("smart_volume","50")
     * yields pk_content "50".
     */
    private void screenSpeechVolume(String volume){
        JSONObject data = new JSONObject();
        data.put("asr_name","com.yunos.tv.asr:etao");
        JSONObject asrData = formatData("smart_volume",volume);
        data.put("asr_data",asrData);
        LogUtils.d(">>>>>>>>smart_volume", DisplayBridge.class);
        AsrClientManager.getInstance(SystemInfo.getContext()).onAssistantReceive(data.toJSONString().getBytes());
    }

    public void screenClean(){
        JSONObject data = new JSONObject();
        data.put("asr_name","com.yunos.tv.asr:etao");
        JSONObject asrData = formatData("smart_screen_clean",null);
        data.put("asr_data",asrData);
        LogUtils.d(">>>>>>>>asrEndSpeech", DisplayBridge.class);
        // Blocks the calling thread for one second before sending; if interrupted, the wait ends
        // early and the message is still sent.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AsrClientManager.getInstance(SystemInfo.getContext()).onAssistantReceive(data.toJSONString().getBytes());
    }

    /**
     * The result string is parsed into a JSON object that becomes pk_content; pk_content_type and
     * pk_recognize_result are then added on top of the standard fields.
     */
    public void sendNluResult(String result,String type){
        JSONObject data = new JSONObject();
        data.put("asr_name","com.yunos.tv.asr:etao");
        JSONObject asrData = formatData("smart_recognize_result",JSONObject.parseObject(result));
        asrData.put("pk_content_type",type);
        asrData.put("pk_recognize_result","SUCCESS");
        data.put("asr_data",asrData);
        AsrClientManager.getInstance(SystemInfo.getContext()).onAssistantReceive(data.toJSONString().getBytes());
    }

    /**
     * Every message carries the same fixed request id, device model and version code, an empty
     * pk_extenddata and command_type "request". pk_content is added only when it is non-null, so
     * start, stop and clean messages have no pk_content key.
     */
    private JSONObject formatData(String pkType, Object pkContent){
        JSONObject asrData = new JSONObject();
        asrData.put("pk_type",pkType);
        asrData.put("pk_requestid","11111");
        asrData.put("pk_devicemodel","X1");
        asrData.put("pk_versioncode","2100500010");
        if(pkContent != null){
            asrData.put("pk_content",pkContent);
        }
        asrData.put("pk_extenddata","");
        asrData.put("command_type","request");
        return asrData;
    }

    /**
     * The listener is registered only after init, and then the listener type, result mode and
     * enable flag are set. A RemoteException is printed and stops the remaining steps, but
     * mTVScreenManager keeps the instance.
     */
    private void createScreenManager() {
        try {
            mTVScreenManager = new AliTVASRManager();
            mTVScreenManager.init(SystemInfo.getContext(),true);
            mTVScreenManager.setOnASRCommandListener(mASRCommandListener);
            mTVScreenManager.setASRListenerType(OnASRCommandListener.ASRListenerType.DEFAULT_LISTENER);
            mTVScreenManager.setASRResultMode(131072);
            mTVScreenManager.setAliTVASREnable(true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
