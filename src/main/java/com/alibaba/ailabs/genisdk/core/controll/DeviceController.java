/*
 * A singleton Handler on its own background thread that turns device events (network setup,
 * bluetooth pairing, startup, speech, keys, audio and count-down alarms) into LED patterns, prompt
 * sounds and gateway events. Callers post message codes. handleMessage first drops a code that
 * repeats the last handled one within a second, then dispatches on it, and finally records the
 * code and time. Startup progress is checked against both instance flags and system properties, so
 * a guarded step is skipped if either one is already set. clear removes every pending message,
 * including delayed count-down steps and retries, and most state changes call it before setting
 * the LED.
 */
package com.alibaba.ailabs.genisdk.core.controll;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.ailabs.genisdk.R;
import com.alibaba.ailabs.genisdk.account.AccountManager;
import com.alibaba.ailabs.genisdk.bridge.BluetoothWakeupEngineBridge;
import com.alibaba.ailabs.genisdk.bridge.DisplayBridge;
import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.bridge.audio.AudioController;
import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.bridge.led.LedConroller;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.core.receiver.BootupReceiver;
import com.alibaba.ailabs.genisdk.data.STSLogger;
import com.alibaba.ailabs.genisdk.data.command.CountDownCommand;
import com.alibaba.ailabs.genisdk.data.event.GatewayEvent;
import com.alibaba.ailabs.genisdk.data.event.StatusSyncEventParams;
import com.alibaba.ailabs.genisdk.data.event.TextSynthesizeEventParams;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;

import java.util.List;

public class DeviceController extends Handler {
    private static final String PROPERTY_STARTUP_START_BOOTING = "startup.start.booting";
    private static final String PROPERTY_STARTUP_NETWORK_CHECKED = "startup.network.checked";
    private static final String PROPERTY_STARTUP_NEED_BREATH = "startup.need.breath";

    /**
     * Message codes run without gaps from 0 to 45, and handleMessage switches on them; several are
     * accepted but do nothing.
     */
    public static final int MSG_NETWORK_START_CONFIG = 0;
    public static final int MSG_NETWORK_RECEIVE_PASSWORD = 1;
    public static final int MSG_NETWORK_PASSWORD_ERROR = 2;
    public static final int MSG_NETWORK_CONNECT_SUCCEED = 3;
    public static final int MSG_NETWORK_CONNECT_FAIL = 4;

    public static final int MSG_BLUETOOTH_UNPAIR = 5;
    public static final int MSG_BLUETOOTH_START_PAIR = 6;
    public static final int MSG_BLUETOOTH_WAIT_PAIR = 7;
    public static final int MSG_BLUETOOTH_PAIR_SUCCEED = 8;
    public static final int MSG_BLUETOOTH_CONNECT_SUCCEED = 9;
    public static final int MSG_BLUETOOTH_PAIR_FAIL = 10;

    public static final int MSG_STARTUP_SYSTEM_READY = 11;
    public static final int MSG_STARTUP_CHECK_NETWORK = 12;
    public static final int MSG_STARTUP_CONNECTED = 13;
    public static final int MSG_STARTUP_STATUS_SYNC = 14;
    public static final int MSG_STARTUP_FIRST_POWER_ON = 15;
    public static final int MSG_STARTUP_DISCONNECTED = 16;
    public static final int MSG_STARTUP_BOOT_COMPLETED = 17;
    public static final int MSG_STARTUP_FIRST_ACTIVE = 18;
    public static final int MSG_STARTUP_WAIT_SPEECH = 19;
    public static final int MSG_STARTUP_CHECK_ACCESSTOKEN = 20;

    public static final int MSG_SPEECH_WAKE_UP = 21;
    public static final int MSG_SPEECH_PROCEED = 22;
    public static final int MSG_SPEECH_MUSIC_PLAY = 23;
    public static final int MSG_SPEECH_TTS_PLAY = 24;
    public static final int MSG_SPEECH_WAKE_UP_TIMEOUT = 25;
    public static final int MSG_SPEECH_RECORDING = 26;

    public static final int MSG_SLEEP = 27;
    public static final int MSG_SHUTDOWN = 28;//待机

    public static final int MSG_NETWORK_OFFLINE = 29;//断网
    public static final int MSG_NETWORK_OFFLINE_BREATH = 30;
    public static final int MSG_NETWORK_CONNECTED = 31;//连网

    public static final int MSG_ERROR_GATEWAY_TIMEOUT = 32;
    public static final int MSG_ERROR_ASR_FAIL = 33;
    public static final int MSG_ERROR_COMMAND_TIMEOUT = 34;
    public static final int MSG_ERROR_ARS_FAIL_2 = 35;
    public static final int MSG_ERROR_NLU_FAIL = 36;
    public static final int MSG_ERROR_TTS_FAIL = 37;

    public static final int MSG_KEY_MUTE = 38;//静音
    public static final int MSG_KEY_VOLUME_CHANGE = 39;//音量+-
    public static final int MSG_AUDIO_STOP = 40; //声音停止
    public static final int MSG_AUDIO_RESUME = 41; //音频恢复播放
    public static final int MSG_CLOSE_LED = 42; //灯光关闭

    public static final int MSG_COUNT_DOWN = 43;
    public static final int MSG_PLAY_COUNT_DOWN = 44;
    public static final int MSG_STOP_COUNT_DOWN = 45;

    /**
     * Light states passed to LedConroller. Some cases pass the literals 0 and 2 instead, which
     * equal LIGHT_STATE_ON and LIGHT_STATE_CIRCLE.
     */
    public static final int LIGHT_STATE_ON = 0;
    public static final int LIGHT_STATE_OFF = 1;
    public static final int LIGHT_STATE_CIRCLE = 2;
    public static final int LIGHT_STATE_BREATH = 3;

    /**
     * Each startup flag has a matching system property, and the steps test both. Example:
     * MSG_STARTUP_SYSTEM_READY proceeds only when the property reads false and isStartBooting is
     * false.
     */
    private boolean isStartBooting = false;
    private boolean isNeedStartUpBreath = true;
    private boolean isNetworkChecked = false;
    /**
     * Set by the first MSG_STARTUP_CHECK_NETWORK. Until then, gateway connect and disconnect
     * messages only mark the network as checked and change no LED.
     */
    private boolean isSystemReady = false;
    /**
     * The code and elapsed time of the last message that was handled, not dropped; both the repeat
     * filter and MSG_AUDIO_STOP read them.
     */
    private int lastMsg = -1;
    private long lastMsgTimeStamp = 0l;

    /**
     * Double-checked lazy creation. The volatile field publishes the instance to other threads,
     * and the handler is bound to the device-controller looper, so all messages run one at a time
     * on that thread in queue order.
     */
    public static DeviceController getInstance() {
        if (sInstance == null) {
            synchronized (DeviceController.class) {
                if (sInstance == null) {
                    sInstance = new DeviceController(mHandlerThread.getLooper());
                }
            }
        }
        return sInstance;
    }

    private static volatile DeviceController sInstance;

    /**
     * The thread is started in the static initializer, before getInstance can call getLooper, so
     * getLooper finds a running thread.
     */
    private static HandlerThread mHandlerThread = new HandlerThread("device-controller");

    static {
        mHandlerThread.start();
    }

    private DeviceController(Looper looper) {
        super(looper);
    }

    // Repeated messages within one second are dropped, except the mute key and count-down steps.
    private boolean skipByKeyInterval(int key){
        // This applies to other message types too, not just keys. A second
        // MSG_STARTUP_STATUS_SYNC within a second is also dropped. Example: the same code at 0 ms
        // is handled, at 600 ms is dropped, and at 1200 ms is handled again, because dropped
        // messages never refresh the timestamp.
        if(key != MSG_KEY_MUTE && key != MSG_COUNT_DOWN && key == lastMsg){
            // elapsedRealtime is monotonic, so changing the wall clock cannot shrink or stretch
            // the one-second window.
            long ts = SystemClock.elapsedRealtime();
            if (ts - lastMsgTimeStamp < 1000) {
                return true;
            }
        }
        return false;
    }

    private void gatewayConnected() {
        LedConroller.getInstance().on(LIGHT_STATE_BREATH, 30 * 1000);
    }

    /**
     * Clears need-breath in both the flag and the property, so a later MSG_AUDIO_STOP goes to
     * ttsStopSpeak instead of the startup wait-speech breath. It then shows the circle light and
     * the network error prompt.
     */
    private void gatewayDisconnected(){
        isNeedStartUpBreath = false;
        SystemInfo.setProperty(PROPERTY_STARTUP_NEED_BREATH,"false");
        LedConroller.getInstance().on(LIGHT_STATE_CIRCLE, 30 * 1000);
        MediaOutputBridge.getInstance().startPromptPlaying(R.raw.network_error,30);
    }

    private void networkConnected(){
    }

    /**
     * Resets the gateway's socket when the network is lost.
     */
    private void networkDisconnected(){
        GatewayBridge.getInstance().resetWebSocket();
    }

    /**
     * The branch depends on GatewayBridge.isConnected at handling time, not on which message
     * arrived, so MSG_STARTUP_CONNECTED and MSG_STARTUP_DISCONNECTED act the same here.
     */
    private void startupNetworkCheck(){
        if (GatewayBridge.getInstance().isConnected()) {
            LogUtils.d("gatewayConnected",DeviceController.class);
            gatewayConnected();
        }else{
            LogUtils.d("gatewayDisconnected",DeviceController.class);
            gatewayDisconnected();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // A dropped message returns before the bookkeeping at the end of this method, so it never
        // refreshes lastMsg or the timestamp.
        if (skipByKeyInterval(msg.what)) {
            LogUtils.d("receive msg:" + msg.what + ",lastMsg:" + lastMsg + ",lastMsgTimeStamp:" + lastMsgTimeStamp+" is skiped!", DeviceController.class);
            return;
        } else{
            LogUtils.d("receive msg:" + msg.what + ",lastMsg:" + lastMsg + ",lastMsgTimeStamp:" + lastMsgTimeStamp, DeviceController.class);
        }

        switch (msg.what) {
            case MSG_NETWORK_PASSWORD_ERROR:
                LogUtils.d("network password error");
                break;
            case MSG_BLUETOOTH_UNPAIR:
                LogUtils.d("bluetooth unpair succeed");
                // clear runs first, so pending delayed work such as count-down steps cannot act
                // after the new light and prompt. The status sync is posted after clear, so clear
                // does not remove it.
                clear();
                LedConroller.getInstance().on(LIGHT_STATE_BREATH, 30 * 1000);
                MediaOutputBridge.getInstance().startPromptPlaying(R.raw.bt_disconnect);
                sendEmptyMessage(MSG_STARTUP_STATUS_SYNC);
                break;

            case MSG_BLUETOOTH_START_PAIR:
                LogUtils.d("bluetooth start pair");
                clear();
                LedConroller.getInstance().breath(LIGHT_STATE_BREATH, 30 * 1000);
                MediaOutputBridge.getInstance().startPromptPlaying(R.raw.pair_start,7);
                break;

            case MSG_BLUETOOTH_WAIT_PAIR:
                LogUtils.d("bluetooth wait pair");
                break;

            case MSG_BLUETOOTH_PAIR_SUCCEED:
                LogUtils.d("bluetooth pair succeed");
                clear();
                LedConroller.getInstance().on(LIGHT_STATE_BREATH, 30 * 1000);
                MediaOutputBridge.getInstance().startPromptPlaying(R.raw.network_error);
                sendEmptyMessage(MSG_STARTUP_STATUS_SYNC);
                break;

            case MSG_BLUETOOTH_PAIR_FAIL:
                LogUtils.d("bluetooth pair fail");
                clear();
                LedConroller.getInstance().on(LIGHT_STATE_CIRCLE, 30 * 1000);
                MediaOutputBridge.getInstance().startPromptPlaying(R.raw.network_error);
                sendEmptyMessage(MSG_STARTUP_STATUS_SYNC);
                break;

            case MSG_STARTUP_SYSTEM_READY:
                LogUtils.d("startup system ready");
                // The LED is reset on every ready message, but the network check is queued only
                // while neither the booting property nor the flag is set. Because the handler runs
                // on one thread, the queued check still runs after both are marked.
                LedConroller.getInstance().reset(0);
                if(SystemInfo.getSystemProperty(PROPERTY_STARTUP_START_BOOTING,"false").equals("false") && !isStartBooting){
                    clear();
                    sendEmptyMessage(MSG_STARTUP_CHECK_NETWORK);
                    SystemInfo.setProperty(PROPERTY_STARTUP_START_BOOTING,"true");
                    isStartBooting = true;
                }
                break;
            case MSG_STARTUP_CHECK_NETWORK:
                LogUtils.d("startup check network");
                isSystemReady = true;
                // clear and the checked mark happen only when the check was done before or no
                // network is available; a status sync follows in every case. Example: a first
                // check with the network up skips clear and leaves the mark unset, so a later
                // MSG_STARTUP_CONNECTED sets it.
                if(SystemInfo.getSystemProperty(PROPERTY_STARTUP_NETWORK_CHECKED,"false").equals("true") || isNetworkChecked || !SystemInfo.isNetworkAvailable()){
                    clear();
                    if(SystemInfo.getSystemProperty(PROPERTY_STARTUP_NETWORK_CHECKED,"false").equals("false") && !isNetworkChecked) {
                        SystemInfo.setProperty(PROPERTY_STARTUP_NETWORK_CHECKED, "true");
                        isNetworkChecked = true;
                    }
                }
                sendEmptyMessage(MSG_STARTUP_STATUS_SYNC);
                break;
            case MSG_STARTUP_CONNECTED:
            // Both codes share this handling.
            case MSG_STARTUP_DISCONNECTED:
                LogUtils.d("startup gateway connected");
                if(isSystemReady){
                    startupNetworkCheck();
                }
                if(SystemInfo.getSystemProperty(PROPERTY_STARTUP_NETWORK_CHECKED,"false").equals("false") && !isNetworkChecked) {
                    SystemInfo.setProperty(PROPERTY_STARTUP_NETWORK_CHECKED, "true");
                    isNetworkChecked = true;
                }
                break;

            case MSG_STARTUP_STATUS_SYNC:
                LogUtils.d("startup status sync");
                // Sends a status-sync event with reason init as a system text frame. Because this
                // then becomes lastMsg, an MSG_AUDIO_STOP right after it can start the wait-speech
                // breath.
                StatusSyncEventParams params = new StatusSyncEventParams();
                params.setReason("init");
                GatewayEvent statusSyncEvent = new GatewayEvent(params);
                GatewayBridge.getInstance().sendSysTextFrame(statusSyncEvent);
                break;

            case MSG_STARTUP_FIRST_POWER_ON:
                break;

            case MSG_STARTUP_FIRST_ACTIVE:
                break;
            case MSG_STARTUP_WAIT_SPEECH:
                LogUtils.d("startup wait speech");
                // Clears need-breath in both the flag and the property, so this breathing runs
                // once; later audio stops go to ttsStopSpeak.
                isNeedStartUpBreath = false;
                SystemInfo.setProperty(PROPERTY_STARTUP_NEED_BREATH,"false");
                clear();
                LedConroller.getInstance().breath(0, 30 * 1000);
                break;

            case MSG_STARTUP_CHECK_ACCESSTOKEN:
                LogUtils.d("startup check access token");
                // arg1 counts attempts. Below 3, a missing access token or uuid triggers guest
                // activation and a retry 5 seconds later with the count plus one. Example:
                // starting at 0 gives checks at 0, 5 and 10 seconds, and the message with count 3
                // does nothing. A clear from another message cancels a pending retry.
                int count = msg.arg1;
                if (count < 3 ) {
                    if (Config.getInstance().getParamConfig().getAccessToken() == null || Config.getInstance().getParamConfig().getUuid() == null) {
                        LogUtils.e("device is not activated! try again, try count:"+count);
                        AccountManager.getInstance().doGuestDeviceActive();
                        Message tempMsg = obtainMessage(DeviceController.MSG_STARTUP_CHECK_ACCESSTOKEN, count + 1, 0);
                        sendMessageDelayed(tempMsg, 5 * 1000);
                    } else {
                        LogUtils.d("device is activated!");
                    }
                }
                break;

            case MSG_SPEECH_WAKE_UP:
                clear();
                // If the protocol is not signed, ACTION_START_SDK is broadcast instead of waking;
                // otherwise recording starts only when fakeWakeup returns true.
                if (!SystemInfo.isProtocolSigned()) {
                    LogUtils.i("Start protocol page!");
                    Intent intent = new Intent();
                    intent.setAction(BootupReceiver.ACTION_START_SDK);
                    SystemInfo.getContext().sendBroadcast(intent);
                } else {
                    LogUtils.d("speech wake up");
                    if(GatewayBridge.getInstance().fakeWakeup()){
                        BluetoothWakeupEngineBridge.getInstance().startRecord();
                    }
                }

                break;
            case MSG_SPEECH_PROCEED:
                break;

            case MSG_SPEECH_TTS_PLAY:
                break;

            case MSG_SPEECH_WAKE_UP_TIMEOUT:
                // Logs the timeout, queues an audio resume 500 ms later on this same handler, and
                // cleans the screen.
                STSLogger.getInstance().uploadLogAsyncWithAsrLogId("asr", "cmdTimeOut", "");
                getInstance().sendEmptyMessageDelayed(DeviceController.MSG_AUDIO_RESUME, 500);
                DisplayBridge.getInstance().screenClean();

                LogUtils.d("ASR result timeout");
                break;
            case MSG_SHUTDOWN:
                break;

            case MSG_SPEECH_RECORDING:
                break;

            case MSG_SLEEP:
                LogUtils.d("sleep");
                clear();
                LedConroller.getInstance().on(0, 30 * 1000);
                break;

            case MSG_NETWORK_CONNECTED:
                break;

            case MSG_NETWORK_OFFLINE:
                // Availability is checked again when the message is handled, so an offline message
                // that arrives after the network is back does nothing.
                if (!SystemInfo.isNetworkAvailable()) {
                    LogUtils.d("network offline");
                    networkDisconnected();
                }
                break;

            case MSG_NETWORK_OFFLINE_BREATH:
                LogUtils.d("network offline breath");
                clear();
                LedConroller.getInstance().breath(2, 30 * 1000);
                break;

            case MSG_KEY_MUTE:
                // Toggles from the current AudioController state, showing light 2 when muting and
                // 0 when unmuting, both with 5000.
                if (!AudioController.getInstance().isMute()) {
                    AudioController.getInstance().setMute(true);
                    LogUtils.w("Device is really mute, stop far field recording!");
                    LedConroller.getInstance().on(2, 5000);

                } else {
                    AudioController.getInstance().setMute(false);
                    LogUtils.w("Device is not mute, start far field recording!");
                    LedConroller.getInstance().on(0, 5000);
                }
                break;

            case MSG_KEY_VOLUME_CHANGE:
                AudioController.getInstance().volumeChange();
                break;
            case MSG_AUDIO_STOP:
                LogUtils.d("audio stop");
                // The wait-speech breath is chosen only when the message handled just before was a
                // status sync and need-breath is still true in both the flag and the property.
                // Example: a status sync then an audio stop queues MSG_STARTUP_WAIT_SPEECH, which
                // clears need-breath, so the next audio stop goes to ttsStopSpeak.
                if(lastMsg == MSG_STARTUP_STATUS_SYNC && isNeedStartUpBreath && SystemInfo.getSystemProperty(PROPERTY_STARTUP_NEED_BREATH,"true").equals("true")){
                    sendEmptyMessage(MSG_STARTUP_WAIT_SPEECH);
                }else{
                    LedConroller.getInstance().ttsStopSpeak();
                }

                break;

            case MSG_AUDIO_RESUME:
                MediaOutputBridge.getInstance().recoveryAudioPlaying();
                break;

            case MSG_CLOSE_LED:
                LedConroller.getInstance().reset();
                break;

            case MSG_COUNT_DOWN:
                // msg.obj holds the task list and arg1 the index of the task due now. Each step
                // sends that task's text for synthesis, schedules its voice, and then schedules
                // either the next step or the final stop.
                List<CountDownCommand.CountDownCommandTask> taskList = (List<CountDownCommand.CountDownCommandTask>) msg.obj;
                int order = msg.arg1;
                CountDownCommand.CountDownCommandTask task = taskList.get(order);
                String text = task.textString;
                long current_time = task.current_time;
                String voiceUrl = task.voiceUrl;
                TextSynthesizeEventParams textSynthesizeEventParams = new TextSynthesizeEventParams();
                textSynthesizeEventParams.setInputText(text);
                GatewayEvent gatewayEvent = new GatewayEvent(textSynthesizeEventParams);
                GatewayBridge.getInstance().sendSysTextFrame(gatewayEvent);
                if (!TextUtils.isEmpty(voiceUrl)) {
                    // The voice is played 1 second before the task's current_time. Example: a time
                    // 10 seconds away plays at 9 seconds; a time only 0.5 seconds away plays 1
                    // second from now instead.
                    if (current_time > System.currentTimeMillis() + 1 * 1000) {
                        Message message = getInstance().obtainMessage(MSG_PLAY_COUNT_DOWN, voiceUrl);
                        getInstance().sendMessageDelayed(message, current_time - System.currentTimeMillis() - 1 * 1000);
                    } else {
                        Message message = getInstance().obtainMessage(MSG_PLAY_COUNT_DOWN, voiceUrl);
                        getInstance().sendMessageDelayed(message, 1 * 1000);
                    }
                }
                if (order != taskList.size() - 1) {
                    CountDownCommand.CountDownCommandTask nextTask = taskList.get(order + 1);
                    Message message = getInstance().obtainMessage(MSG_COUNT_DOWN, order + 1, 0, taskList);
                    // The next step is timed to its task's current_time. A time already past gives
                    // a negative delay, which sendMessageDelayed treats as zero, so that step runs
                    // at once.
                    getInstance().sendMessageDelayed(message, nextTask.current_time - System.currentTimeMillis());
                } else {
                    Message message = getInstance().obtainMessage(MSG_STOP_COUNT_DOWN, voiceUrl);
                    // After the last task, alarm playback is released after a delay of
                    // currentLength / 2 * 1000 ms; MSG_STOP_COUNT_DOWN does not read its obj.
                    getInstance().sendMessageDelayed(message, task.currentLength / 2 * 1000);
                }
                break;
            case MSG_PLAY_COUNT_DOWN:
                String url = (String) msg.obj;
                MediaOutputBridge.getInstance().startAlarmPlaying(url);
                break;
            case MSG_STOP_COUNT_DOWN:
                MediaOutputBridge.getInstance().releaseAlarmPlaying();
                break;
            default:
                break;

        }
        // This is recorded after the switch, so inside any case lastMsg still holds the previously
        // handled code, which MSG_AUDIO_STOP depends on.
        lastMsg = msg.what;
        lastMsgTimeStamp = SystemClock.elapsedRealtime();
    }

    public void clear(){
        // A null token removes every pending message and callback on this handler, including
        // count-down steps, token retries and audio resumes.
        removeCallbacksAndMessages(null);
        MediaOutputBridge.getInstance().releaseAlarmPlaying();
    }
}
