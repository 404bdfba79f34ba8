/*
 * Runs one voice-interaction session for a TV voice assistant, fed by SessionProxy callbacks in
 * the order onTalkStart, then onStream/onVolume, then onTalkStop/onRecordEnd, then onPreNLPResult
 * and onNLPResult. Each final NLP result passes through a chain of handlers: UI pretreatment,
 * registered client apps (foreground first, then background), built-in device commands, URL jumps,
 * keyword app launch, domain sessions and app-detail jumps. The chain stops at the first handler
 * that returns something other than CONTINUE. The result then shows in, or hides, the main dialog,
 * and a "voice_search" analytics hit is sent. Per-session fields are cleared by resetData at each
 * talk start. setController, setCoreManager and setUIManager must be called before any callback
 * arrives, because the callbacks dereference those fields without null checks.
 */
package com.yunos.tv.kernel.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.yunos.tv.alitvasr.IAliTVASRCallback;
import com.yunos.tv.alitvasrsdk.AppContextData;
import com.yunos.tv.kernel.Consts;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.Global;
import com.yunos.tv.kernel.R;
import com.yunos.tv.kernel.adapter.AdapterManager;
import com.yunos.tv.kernel.ctrl.Controller;
import com.yunos.tv.kernel.input.IVDeviceStatusListener;
import com.yunos.tv.kernel.input.devices.BaseDevice;
import com.yunos.tv.kernel.model.AppDetailInfo;
import com.yunos.tv.kernel.nlp.INlpListener;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolExtra;
import com.yunos.tv.kernel.protocol.ProtocolUIData;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.kernel.session.item.AbstractSession;
import com.yunos.tv.kernel.session.item.AppSession;
import com.yunos.tv.kernel.session.item.PhoneCallSession;
import com.yunos.tv.kernel.session.item.SettingSession;
import com.yunos.tv.kernel.ui.IUIListener;
import com.yunos.tv.kernel.ui.IUIManager;
import com.yunos.tv.utils.AppInfoUtils;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.AppUtils;
import com.yunos.tv.utils.JsonUtils;
import com.yunos.tv.utils.StrUtils;
import com.yunos.tv.utils.SysUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract base; subclasses can override the protected hooks (onCreateSession, onInnerCommand,
 * onUiInit, onNetInit, onAppInfoInit, onPreNluResult, processListenerASRResult) to extend the
 * chain while keeping the shared session state here.
 */
public abstract class SessionManager implements INlpListener, ISession, IVDeviceStatusListener, IUIListener, OnPreNLPResult{
	private static final String TAG = "SessionManager";
	
	/**
	 * SHOW lets the main dialog display recording, streaming and result UI; HIDE runs the session
	 * without it. updateShowMode picks the value per foreground package.
	 */
	private enum ShowMode{
		HIDE,
		SHOW
	}
	
	/**
	 * Analytics properties for the current session. initProperties clears the map and reseeds it
	 * with search_id. The same map is handed to AppDetailInfo.openApp and
	 * AppUtils.launchAppByName, so those calls see the live session properties.
	 */
	private Map<String, String> mProperties = new HashMap<String, String>();
	private Context mContext;
	private IUIManager mUiManager;
	private Controller mController;
	private String mClass;
	private CoreManager mCoreManager;
	/**
	 * Latest recognized text from onStream. It is reused as the keyword source, in the protocol
	 * JSON, in the "asr" extra and in the analytics "question" property.
	 */
	private String mQuestion;
	private String mCurPackageName;
	private String mDomain;
	private String mAnswer;
	/**
	 * Set when the UI pretreatment step in onCommand consumes a command; reported as "is_sec".
	 */
	private boolean mIsSecondMic = false;
	/**
	 * Both record timestamps are SystemClock.elapsedRealtime milliseconds, so they are monotonic
	 * and unaffected by wall-clock changes.
	 */
	private long mRecordStartTime;
	private long mRecordEndTime;
	private SessionProxy mSessionProxy;
	
	public static final String VOLUME = "Volume";
	public static final String VOLUMEDOWN = "Down";
	public static final String VOLUMEUP = "Up";
	
	private static final String MIC_DEVICE_STATUS_CHANGED = "com.yunos.tv.alitvasr.micstatuschanged";
	/**
	 * Bit mask with bit n holding the connected flag of device type n; kept across sessions and
	 * rebuilt in onDeviceStatusUpdated.
	 */
	private int mDevicesStatus;
	
	/**
	 * One-shot initialization flags; each is set only after its hook returns true, so a failed
	 * step is retried on the next checkUiManagerInit call.
	 */
	private boolean mUiInit = false;
	private boolean mNetApiInit = false;
	private boolean mAppInfoInit = false;
	private ShowMode mShowMode = ShowMode.SHOW;
	private AppContextData mClientContext;
	private int mSoundType;
	private boolean mIsUserUsed;
	
	/**
	 * Holds -1 after resetData, meaning "not yet classified". Because setFeedBackType writes only
	 * while it is negative, the first classification in a session wins.
	 */
	private int mFeedBackType;
	public static final int FEEDBACK_SEARCH_RESULT = 0;
	public static final int FEEDBACK_SEARCH_NORESULT = 1;
	public static final int FEEDBACK_OPR_SUCCESS = 2;
	public static final int FEEDBACK_OPR_ERROR = 3;
	public static final int FEEDBACK_OPR_NORESPONSE = 4;
	public static final int FEEDBACK_CHAT = 5;
	public static final int FEEDBACK_WEATHER = 6;
	public static final int FEEDBACK_NO_SUPPORT = 7;
	public static final int FEEDBACK_UNKNOWN = 8;
	public static final int FEEDBACK_NO_HEAR = 9;
	public static final int FEEDBACK_OTHER = 10;
	public static final int FEEDBACK_APP_JUMP = 11;
	/**
	 * Counts recordings started with the UI visible during one panel display; onShow(false)
	 * reports it and resets it to 0.
	 */
	private int mVoiceCnt;
	private long mPanelStartTime;
	/**
	 * 10 * 60 * 1000 = 600000 ms, the delay before the next scheduled low-memory check.
	 */
	private static final long ON_LOWMEMORY_TIMEOUT = 10 * 60 * 1000;
	/**
	 * Static, so every SessionManager instance shares the last value passed to setUid; it is
	 * written into the protocol JSON of each result.
	 */
	private static String gUid;
	
	private String mServiceCode;
	
	/**
	 * Snapshot of CoreManager's background packages, refreshed in onPreNLPResult and read by
	 * onCommand and onStream to offer results to apps other than the foreground one.
	 */
	private List<String> mBackgroundPackageNameList;
	
	/**
	 * Status strings sent to the foreground client through onASRStatusUpdate, in the order
	 * start_recording, volume_update, stop_recording, start_recognizing, stop_recognizing.
	 */
	private static final String ASR_STATUS_START_RECORDING = "start_recording";
	private static final String ASR_STATUS_STOP_RECORDING = "stop_recording";
	private static final String ASR_STATUS_VOLUME_UPDATE = "volume_update";
	private static final String ASR_STATUS_START_RECOGNIZING = "start_recognizing";
	private static final String ASR_STATUS_STOP_RECOGNIZING = "stop_recognizing";
	
	/**
	 * Handler message ids; sendMsg can remove pending messages by these ids so that only one of
	 * each kind stays queued.
	 */
	private static final int MESSAGE_LAST_PLAY = 10005;
	private static final int MESSAGE_LOW_MEMORY = 10006;
	
	/**
	 * Runs on the main looper, so UI-manager calls made from messages happen on the main thread;
	 * any Throwable is caught and printed so one bad message cannot crash the looper.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			try{
				switch(msg.what){
				// Expects msg.obj to be a ProtocolData. It fills the data with the localized
				// no-result text as type 4, marks the feedback as no-result and hands it to the UI
				// with the input type from arg1.
				case MESSAGE_LAST_PLAY:{
					int type = msg.arg1;
					int code = msg.arg2;
					ProtocolData data = (ProtocolData)msg.obj;
					if(code != 0){
					}
					String result = mContext.getString(R.string.recent_no_find);
					data.setWrittenText(result);
					data.setSpokenText(result);
					data.setData(result);
					data.setType(4);
					SessionManager.this.setFeedBackType(SessionManager.FEEDBACK_SEARCH_NORESULT);
					mUiManager.onRecognizeResult(type, data);
					break;}
				// Delayed check posted by onLowMemory(false); it re-enters with true so that
				// cleanup actually runs if the UI reports low memory.
				case MESSAGE_LOW_MEMORY:
					onLowMemory(true);
					break;
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * The proxy receives this instance as its session, device-status and pre-NLP listener. The
	 * application context is kept so the manager does not hold an activity or service context.
	 */
	public SessionManager(Context context){
		mSessionProxy = new SessionProxy(this, this);
		mSessionProxy.setIVDeviceStatusListener(this);
		mSessionProxy.setOnPreNLPResult(this);
		mContext = context.getApplicationContext();
	}
	
	/**
	 * Shows the UI only when the mode is SHOW (null counts as SHOW) and the main dialog is
	 * actually showing; with HIDE it is false even if the dialog is open.
	 */
	public boolean isShowUI(){
		return (mShowMode == null || mShowMode == ShowMode.SHOW) && mUiManager.isMainDialogShowing();
	}
	
	/**
	 * In HIDE mode the session is valid without a dialog; otherwise it is valid only while the
	 * main dialog is showing.
	 */
	public boolean isValid(){
		if(mShowMode != null && mShowMode != ShowMode.SHOW){
			return true;
		}else{
			return mUiManager.isMainDialogShowing();
		}
	}
	
	/**
	 * Asks CoreManager whether the current package wants the ASR UI and returns true only when it
	 * chose SHOW; mCurPackageName must already be set, which onTalkStart does before calling this.
	 */
	private boolean updateShowMode(){
		boolean rc = false;
		if(mCoreManager.getASRShowUI(mCurPackageName)){
			mShowMode = ShowMode.SHOW;
			rc = true;
		}else{
			mShowMode = ShowMode.HIDE;
		}
		return rc;
	}
	
	public void setController(Controller controller){
		mController = controller;
	}

	public void setCoreManager(CoreManager coreManager){
		mCoreManager = coreManager;
	}
	
	public static void setUid(String uid){
		gUid = uid;
	}
	
	public IUIManager getUIManager(){
		return mUiManager;
	}
	
	public void setUIManager(IUIManager uiManager){
		mUiManager = uiManager;
	}
	
	public SessionProxy getSessionProxy(){
		return mSessionProxy;
	}
	
	/**
	 * Returns null until onGetClientContext has built a context for the session, since resetData
	 * clears it.
	 */
	public String getClientBusinessData(){
		return mClientContext != null ? AppContextData.toString(mClientContext) : null;
	}
	
	public int getFeedbackType(){
		return mFeedBackType;
	}
	
	/**
	 * First write wins within a session. For example, after onCommand sets FEEDBACK_OPR_SUCCESS
	 * (2), a later FEEDBACK_NO_SUPPORT (7) from preProcessKeyWord is ignored. Before the first
	 * resetData the field is 0, so every write is ignored until a session starts.
	 */
	public void setFeedBackType(int type){
		if(mFeedBackType < 0){
			mFeedBackType = type;
		}
	}
	
	public void setClass(String clazz){
		this.mClass = clazz;
	}
	
	public String getAnswer(){
		return mAnswer;
	}
	
	public void setAnswer(String answer){
		mAnswer = answer;
	}
	
	public String getPackageName(){
		return mCurPackageName;
	}
	
	public void setPackageName(String packageName){
		mCurPackageName = packageName;
	}
	
	private String mSearchId;
	/**
	 * The search id is the device id, an underscore and the current wall-clock milliseconds; it
	 * tags both the analytics properties and the UI data of this session.
	 */
	private void initProperties(){
		mProperties.clear();
		mSearchId = SysUtils.getDeviceID(mContext) + "_" + System.currentTimeMillis();
		mProperties.put("search_id", mSearchId);
	}
	
	/**
	 * Builds {question, uid, answer: NLU result JSON}, stores it as the "protocal" analytics
	 * property and on the UI data. The inner catch keeps any keys already put, so a partial JSON
	 * is still saved. data.getUiData() must not return null.
	 */
	private void addProtocolAnswer(ProtocolData data, ProtocolExtra extra){
		ProtocolUIData uiData = data.getUiData();
		uiData.setPackageName(getPackageName());
		uiData.setSearchId(mSearchId);
		try {
			JSONObject protocal = new JSONObject();
			try{
				protocal.put("question", mQuestion);
				protocal.put("uid", gUid);
				if(extra != null){
					protocal.put("answer", extra.nluResultJSON);
				}
			}catch(Exception e){
				AppLog.e(TAG, "addProtocolAnswer protocal error: " + e.getMessage());
			}
			String content = protocal.toString();
			this.addProperty("protocal", content);
			uiData.setProtocol(content);
		} catch (Exception e) {
			AppLog.e(TAG, "processNLPResult error: " + e.getMessage());
		}
	}
	
	/**
	 * Skips empty keys and values, so a null value never overwrites an earlier entry for the same
	 * key.
	 */
	public void addProperty(String key, String value){
		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
			mProperties.put(key, value);
		}
	}
	
	public Map<String, String> getProperties(){
		return mProperties;
	}
	
	/**
	 * Picks a feedback category unless one was already set. Data code 4 gives NO_HEAR. Otherwise
	 * types 1 and 2 give SEARCH_RESULT, 3 gives WEATHER, and 5 to 8 give CHAT. A command gives
	 * OPR_NORESPONSE if the dialog is still up and OPR_SUCCESS if not. Service codes
	 * I_NOT_UNDERSTAND and MESSAGE_NO_RESOURCE map to UNKNOWN and SEARCH_NORESULT. The chosen
	 * value is used only locally and is not stored back.
	 */
	private void customHitVoiceSearch(ReturnCode rc, int type, ProtocolData data){
		int feedbackType = getFeedbackType();
		if(feedbackType < 0){
			if(data != null){
				int protocolType = data.getType();
				if(data.getCode() == 4){
					feedbackType = FEEDBACK_NO_HEAR;
				}else{
					String serviceCode = data.getServiceCode();
					if(protocolType == 1 || protocolType == 2){
						feedbackType = FEEDBACK_SEARCH_RESULT;
					}else if(protocolType == 3){
						feedbackType = FEEDBACK_WEATHER;
					}else if(protocolType == 5 || protocolType == 7 
							|| protocolType == 8 
							|| protocolType == 6){
						feedbackType = FEEDBACK_CHAT;
					}else if(data.isHasCommand()){
						if(mUiManager.isMainDialogShowing()){
							feedbackType = FEEDBACK_OPR_NORESPONSE;
						}else{
							feedbackType = FEEDBACK_OPR_SUCCESS;
						}
					}else if(StrUtils.equalsIgnoreCase(serviceCode, "I_NOT_UNDERSTAND")){
						feedbackType = FEEDBACK_UNKNOWN;
					}else if(StrUtils.equalsIgnoreCase(serviceCode, "MESSAGE_NO_RESOURCE")){
						feedbackType = FEEDBACK_SEARCH_NORESULT;
					}
				}
			}
			// Fallback when nothing matched: a STOP result counts as a successful operation and
			// anything else is OTHER.
			if(feedbackType < 0){
				if(rc == ReturnCode.STOP){
					feedbackType = FEEDBACK_OPR_SUCCESS;
				}else{
					feedbackType = FEEDBACK_OTHER;
				}
			}
		}
		// The feedback label comes from a string array indexed by the FEEDBACK_ constant; an
		// out-of-range index falls back to the OTHER entry, so the array must have at least 11
		// items.
		String[] feedbackStr = this.mContext.getResources().getStringArray(R.array.feedback);
		addProperty("feedback", feedbackType >= 0 && feedbackType < feedbackStr.length ? feedbackStr[feedbackType] : feedbackStr[FEEDBACK_OTHER]);
		// data is non-null here because onNLPResult replaces a null argument before calling this;
		// the spoken text becomes the answer only if no handler set one.
		if(TextUtils.isEmpty(getAnswer())){
			setAnswer(data.getSpokenText());
		}
		addProperty("from_apk_name", mCurPackageName);
		addProperty("question", mQuestion);
		addProperty("answer", getAnswer());
		// Duration in seconds with 50 ms added. For example, start 1000 and end 3450 give (3450 +
		// 50 - 1000) / 1000 = 2.50. It stays 0 when no stop time was recorded after the start.
		float duration = 0;
		if(this.mRecordEndTime > this.mRecordStartTime){
			duration = (this.mRecordEndTime + 50 - this.mRecordStartTime)/1000.0f;
		}
		addProperty("voice_dur", String.format("%.2f", duration));
		AdapterManager amanager = this.mCoreManager.getAdapterManager();
		addProperty("language", amanager.getLanguageDes());
		int version = 0;
		if(data != null){
			version = data.getNluMode();
		}
		// NLU mode 0 is reported as "IDST" and any other value as "DA".
		addProperty("server", version == 0 ? "IDST" : "DA");
		addProperty("is_sec", String.valueOf(mIsSecondMic));
		addProperty("mode", amanager.getModeDes());
		addProperty("call_device", Consts.getInputDevice(type));
		addProperty("call_type", mIsUserUsed ? "user" : "device_longrange");
		// mSoundType indexes the sec_page array; values outside the array fall back to entry 0.
		String[] secPage = this.mContext.getResources().getStringArray(R.array.sec_page);
		addProperty("sec_page", mSoundType >= 0 && mSoundType < secPage.length ? secPage[mSoundType] : secPage[0]);
		// The class label falls back to the NLP domain and then to "other", then is sent with the
		// "TVASR_" prefix, for example "TVASR_weather".
		if(TextUtils.isEmpty(mClass)){
			if(!TextUtils.isEmpty(mDomain)){
				this.setClass(mDomain);
			}else{
				this.setClass("other");
			}
		}
		addProperty("class", "TVASR_" + mClass);
		addProperty("server_code", mServiceCode != null ? mServiceCode : "OTHER");
		amanager.customHit(mContext, "voice_search", "", mProperties);
	}
	
	/**
	 * Called at every onTalkStart. Setting mFeedBackType to -1 re-enables the first-write rule.
	 * mIsUserUsed returns to true and mSoundType to 0, so callers must set those after the session
	 * has started.
	 */
	private void resetData(){
		initProperties();
		mQuestion = null;
		mDomain = null;
		mRecordStartTime = 0;
		mRecordEndTime = 0;
		mFeedBackType = -1;
		mClass = null;
		mAnswer = null;
		mIsSecondMic = false;
		mClientContext = null;
		mShowMode = ShowMode.SHOW;
		mSoundType = 0;
		mIsUserUsed = true;
		mServiceCode = null;
	}
	
	/**
	 * Hook run before the proxy is cleared and the talk starts; it does nothing by default.
	 */
	protected void onCreateSession(int type){
		
	}
	
	/**
	 * Order matters: the subclass hook runs first, then the proxy drops leftover state before it
	 * starts the new talk.
	 */
	public void createSession(int type){
		onCreateSession(type);
		mSessionProxy.clear();
		mSessionProxy.onTalkStart(type);
	}
	
	public void stopSession(int type){
		mSessionProxy.onTalkStop(type);
	}
	
	/**
	 * Maps a built-in command domain to a ROM control call and returns STOP when it acted,
	 * CONTINUE otherwise. Subclasses can override it to add or replace commands; it is reached
	 * only after UI and client apps declined.
	 */
	protected ReturnCode onInnerCommand(int type, ProtocolData data, String domain, String commandAction, JSONObject action_param){
		ReturnCode rc = ReturnCode.CONTINUE;
		if("Poweroff".equals(domain)){
			RomControl.enterControl(mContext, "ROM_CLOSE_DEVICE");
			rc = ReturnCode.STOP;
		}else if("Quit".equals(domain) || "Close".equals(domain)){
			RomAliAppLauncher.showHome(mContext);
			rc = ReturnCode.STOP;
		}else if("Return".equals(domain)){
			RomControl.enterControl(mContext, "ROM_VIRTUAL_KEY_EVENT", "return");
			rc = ReturnCode.STOP;
		}else if("Backhome".equals(domain)){
			RomAliAppLauncher.showHome(mContext);
			rc = ReturnCode.STOP;
		}else if(VOLUMEUP.equals(domain)){
			String str = JSONUtils.getCommandParam(action_param, "command_param");
			if(str != null && VOLUME.equals(str)){
				RomControl.enterControl(mContext, "ROM_INCREASE_VOLUMNE");
				return ReturnCode.STOP;
			}
		}else if(VOLUMEDOWN.equals(domain)){
			String str = JSONUtils.getCommandParam(action_param, "command_param");
			if(str != null && VOLUME.equals(str)){
				RomControl.enterControl(mContext, "ROM_DECREASE_VOLUMNE");
				return ReturnCode.STOP;
			}
		}else if(VOLUME.equals(domain)){
			boolean result = true;
			if("/Mute".equals(commandAction)){
				RomControl.enterControl(mContext, "ROM_OPEN_MODEL_MUTE");
			}else if("/Unmute".equals(commandAction)){
				RomControl.enterControl(mContext, "ROM_CLOSE_MODEL_MUTE");
			}else if("/Up".equals(commandAction)){
				RomControl.enterControl(mContext, "ROM_INCREASE_VOLUMNE");
			}else if("/Down".equals(commandAction)){
				RomControl.enterControl(mContext, "ROM_DECREASE_VOLUMNE");
			}else if("/Set".equals(commandAction)){
				String paramValue = null;
				JSONArray param = JsonUtils.getJSONArray(action_param, "command_param");
				if(param != null && param.length() > 0){
					paramValue = param.optString(0);
				}
				
				if(StrUtils.equalsIgnoreCase(paramValue, "add")){
					RomControl.enterControl(mContext, "ROM_INCREASE_VOLUMNE");
				}else if(StrUtils.equalsIgnoreCase(paramValue, "reduce")){
					RomControl.enterControl(mContext, "ROM_DECREASE_VOLUMNE");
				}else{
					result = false;
				}
			}else{
				result = false;
			}
			if(result){
				rc = ReturnCode.STOP;
			}
		}
		return rc;
	}
	
	private ReturnCode onCommand(int type, ProtocolExtra extra, ProtocolData data){
		ReturnCode rc = ReturnCode.CONTINUE;
		String domain = null;
		String commandAction = null;
		JSONObject action_param = null;
		try{
			String action = JsonUtils.getJSONString(extra.dmResultJson, "action");
			if(!TextUtils.isEmpty(action)){
				Uri uri = Uri.parse(action);
				domain = uri.getHost();
				if("Action".equalsIgnoreCase(uri.getScheme()) && !TextUtils.isEmpty(domain)){
					commandAction = uri.getPath();
					if(TextUtils.isEmpty(commandAction)){
						commandAction = domain;
					}
					action_param = JsonUtils.getJSONObject(extra.dmResultJson, "action_param");
				}
				// Any non-empty action marks the data as a command, even when the scheme is not
				// "Action"; customHitVoiceSearch uses this flag.
				data.setHasCommand(true);
			}
			
			// Only a visible dialog gets the first chance at the command; any non-CONTINUE answer
			// ends onCommand with success feedback and marks the session as second-mic.
			if(mUiManager.isMainDialogShowing()){
				rc = mUiManager.onPretreatedResult(type, data, domain, commandAction, action_param, mQuestion);
			}
			if(rc != ReturnCode.CONTINUE){
				setFeedBackType(FEEDBACK_OPR_SUCCESS);
				AppLog.d(TAG, "onPretreatedResult: has processed");
				mIsSecondMic = true;
				return rc;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// The foreground app's listener goes next, then each background app other than the
		// foreground one, stopping at the first that does not return CONTINUE.
		rc = processListenerNLPResult(data, mCurPackageName, extra.nlgResultJSON, extra.nluResultJSON, extra.dmResultJson);
		if(rc == ReturnCode.CONTINUE){
			List<String> packageNameList = getBackgroundPackageNameList();
			if(packageNameList != null && !packageNameList.isEmpty()){
				for(String packageName : packageNameList){
					if(!StrUtils.equalsIgnoreCase(packageName, mCurPackageName)){
						rc = processListenerNLPResult(data, packageName, extra.nlgResultJSON, extra.nluResultJSON, extra.dmResultJson);
						if(rc != ReturnCode.CONTINUE){
							AppLog.d(TAG, "onCommand has processed packageName = " + packageName);
							break;
						}	
					}
				}
			}
		}
		// Built-in commands run last, and only when both a domain and an action were parsed.
		if(rc == ReturnCode.CONTINUE && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(commandAction)){
			try{
				rc = onInnerCommand(type, data, domain, commandAction, action_param);
				if(rc != ReturnCode.CONTINUE){
					setFeedBackType(FEEDBACK_OPR_SUCCESS);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return rc;
	}
	
	/**
	 * Tries each app detail in list order and stops at the first that opens; a null list means no
	 * jump.
	 */
	private boolean onAppsJump(ProtocolExtra extra, ProtocolData data){
		List<AppDetailInfo> appDetailInfoList = extra.appDetailInfo;
		if(appDetailInfoList != null ){
			for(AppDetailInfo info : appDetailInfoList){
				if(info.openApp(mContext, getProperties())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Opens the first non-empty URL that does not throw; a URL that throws is skipped and the next
	 * is tried.
	 */
	private boolean onDirectJump(ProtocolExtra extra, ProtocolData data){
		boolean rc = false;
		List<String> toUrls = extra.toUrls;
		if(toUrls != null){
			for(String url : toUrls){
				if(!TextUtils.isEmpty(url)){
					try{
						AppUtils.openURI(mContext, url, false);
						return true;
					}catch(Exception e){
						continue;
					}
				}
			}
		}
		return rc;
	}
	
	/**
	 * Chooses a domain session from mDomain, ignoring case. "app" and "PHONE" need a non-empty
	 * keyword. "alitv_setting" casts extra.getData() to String, and a failed cast is caught so rc
	 * stays CONTINUE. A STOP result counts as success and PAUSE as an error.
	 */
	private ReturnCode onNluResult(ProtocolExtra extra, ProtocolData data){
		ReturnCode rc = ReturnCode.CONTINUE;
		try{
			AbstractSession baseSession = null;
			if(StrUtils.equalsIgnoreCase(mDomain, "app")){
				String appName = extra.getKeyword();
				if(!TextUtils.isEmpty(appName)){
					AppSession appSession = new AppSession(mContext, this);
					appSession.setAppName(appName);
					baseSession = appSession;
				}
			}else if(StrUtils.equalsIgnoreCase(mDomain, "PHONE")){
				String phoneNick = extra.getKeyword();
				if(!TextUtils.isEmpty(phoneNick)){
					PhoneCallSession phoneCall = new PhoneCallSession(mContext, this);
					phoneCall.setPhoneNick(phoneNick);
					baseSession = phoneCall;
				}
			}else if(StrUtils.equalsIgnoreCase(mDomain, "alitv_setting")){
				SettingSession setting = new SettingSession(mContext, this);
				setting.setAction((String) extra.getData());
				baseSession = setting;
			}
			if(baseSession != null){
				rc = baseSession.execute(data, extra);
				if(rc != ReturnCode.CONTINUE){
					if(rc == ReturnCode.STOP){
						setFeedBackType(FEEDBACK_OPR_SUCCESS);
					}else if(rc == ReturnCode.PAUSE){
						setFeedBackType(FEEDBACK_OPR_ERROR);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return rc;
	}
	
	private boolean onErrorCheck(ProtocolExtra extra, ProtocolData data){
		boolean isConsumed = false;
		return isConsumed;
	}
	
	/**
	 * Fixed order: commands, URL jumps, keyword launch on the question with spaces removed, domain
	 * sessions, app-detail jumps, then the final check. Each step runs only while rc is still
	 * CONTINUE.
	 */
	private ReturnCode preOnNLPResult(int type, ProtocolExtra extra, ProtocolData data){
		ReturnCode rc = ReturnCode.CONTINUE;
		rc = onCommand(type, extra, data);
		if(rc == ReturnCode.CONTINUE){
			if(onDirectJump(extra, data)){
				rc = ReturnCode.STOP;
				setFeedBackType(FEEDBACK_APP_JUMP);
				AppLog.d(TAG, "onDirectJump: has processed");
			}
		}
		if(rc == ReturnCode.CONTINUE){
			String keyWords = StrUtils.deleteSpecifiedChar(mQuestion, " ");
			if(!TextUtils.isEmpty(keyWords)){
				rc = preProcessKeyWord(data, keyWords);
			}
		}
		if(rc == ReturnCode.CONTINUE){
			rc = onNluResult(extra, data);
		}
		if(rc == ReturnCode.CONTINUE){
			if(onAppsJump(extra, data)){
				setFeedBackType(FEEDBACK_APP_JUMP);
				rc = ReturnCode.STOP;
				AppLog.d(TAG, "onAppsJump: has processed");
			}
		}
		if(rc == ReturnCode.CONTINUE){
			if(onErrorCheck(extra, data)){
				AppLog.d(TAG, "onErrorCheck: has processed");
				rc = ReturnCode.STOP;
			}
		}
		return rc;
	}
	
	/**
	 * Whole seconds, truncated. For example, start 1000 and end 3499 give 2499 / 1000 = 2; the
	 * result is 0 when end is not after start.
	 */
	public static long getTime(long start, long end){
		long diff = end > start ? (end - start)/1000 : 0;
		return diff;
	}
	
	/**
	 * Optional external hook consulted by onPreNLPResult; it is separate from the proxy, which
	 * calls this instance directly.
	 */
	private OnPreNLPResult mOnPreNLPResult;
	public OnPreNLPResult getOnPreNLPResult(){
		return mOnPreNLPResult;
	}
	
	public void setOnPreNLPResult(OnPreNLPResult onPreNLPResult){
		mOnPreNLPResult = onPreNLPResult;
	}
	
	/**
	 * Sends the raw NLU data to each package in CoreManager's NLU list through asrToClient and
	 * returns the first non-empty "data" string in the reply. Clients without a callback, or whose
	 * call throws, are skipped. Returns null when there is no NLU data or no client answers.
	 */
	protected String onPreNluResult(int type, ProtocolData data){
		String result = data.getNluData();
		String rc = null;
		if(!TextUtils.isEmpty(result)){
          List<String> packageNameList = mCoreManager.getNluPackageNameList();
          if(packageNameList != null){
              Bundle extraData = new Bundle();
              extraData.putString("data", result);
              for(String packageName : packageNameList){
                  IAliTVASRCallback callback = mCoreManager.getASRListenner(packageName);
                  if(callback != null){
                      try {
	                      Bundle bundle = callback.asrToClient(10002, extraData);
	                      rc = bundle != null ? bundle.getString("data", null) : null;
	                      if(!TextUtils.isEmpty(rc)){
	                    	  break;
	                      }
                      } catch (Throwable e) {
						e.printStackTrace();
						continue;
                      }
                  }
              }
          }
		}
		AppLog.d(TAG, "onPreNluResult nluData = " + rc);
		return rc;
	}
	
	@Override
	public ReturnCode onPreNLPResult(int type, ProtocolData data) {
		// Refreshes the background package list first so onCommand and later onStream calls see
		// the current apps.
		updateBackgroundPackageNameList();
	    String nluData = onPreNluResult(type, data);
	    if(!TextUtils.isEmpty(nluData)){
	    }
		ReturnCode rc = ReturnCode.CONTINUE;
		OnPreNLPResult onPretreatedResult = getOnPreNLPResult();
		if(onPretreatedResult != null){
			rc = onPretreatedResult.onPreNLPResult(type, data);
		}
		return rc;
	}
	
	/**
	 * Starts with the return code carried by the data, if any. A null data is replaced by new
	 * ProtocolData(1) so the rest can proceed. With a non-null extra the handler chain replaces
	 * that code. STOP_NO_HIDE leaves the UI alone, STOP hides the dialog, and other codes show the
	 * result if the dialog is up.
	 */
	@Override
	public void onNLPResult(int type, ProtocolData data) {
		ReturnCode rc = ReturnCode.CONTINUE;
		if(data != null && data.getRetCode() != null){
			rc = data.getRetCode();
		}
		// Controller state is reset before any handler runs for this result.
		mController.reset();
		try{
			if(data != null){
				mServiceCode = data.getServiceCode();
				// An empty service code is reported as "SUCCESS"; a null data leaves the previous
				// service code in place.
				if(TextUtils.isEmpty(mServiceCode)){
					mServiceCode = "SUCCESS";
				}
			}else{
				data = new ProtocolData(1);
			}
			mDomain = data.getDomain();
			
			ProtocolExtra extra = (ProtocolExtra)data.getExtraData();
			addProtocolAnswer(data, extra);
			if(extra != null){
				String daSessionId = extra.daSessionId;
				if(!TextUtils.isEmpty(daSessionId)){
					Global.setDaSessionId(daSessionId);
				}
				rc = preOnNLPResult(type, extra, data);
			}
			if(rc != ReturnCode.STOP_NO_HIDE){
				if(rc != ReturnCode.STOP){
					// 500 ms is added to the end time before truncating to seconds. For example,
					// start 1000 and end 4600 give getTime(1000, 5100) = 4.
					long recordTime = getTime(mRecordStartTime, mRecordEndTime + 500);
					data.setRecordTime(recordTime);
					AppLog.d(TAG, "record time = " + recordTime);
					if(mUiManager.isMainDialogShowing()){
						mUiManager.onRecognizeResult(type, data);
					}	
				}else{
					mUiManager.hideMainDialog();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			// Runs even after an exception. With no dialog showing, spoken text plus a far-mic or
			// TTS request restarts the input device for this type. A successful start clears the
			// far-mic flag so it is not reused.
			if(!mUiManager.isMainDialogShowing()){
				boolean isNeedTts = data.isNeedTts();
				String ttsText = data.getSpokenText();
				boolean isOpenFalMic = data.isOpenFarMic();
				if(!TextUtils.isEmpty(ttsText) && (isOpenFalMic || isNeedTts)){
					int device = SessionID.getInput(type);
					BaseDevice baseDevice = (BaseDevice) mCoreManager.getDevice(device);
					if(baseDevice != null){
						if(baseDevice.start(type, mContext, ttsText, isOpenFalMic)){
							data.setOpenFarMic(false);
						}
					}
				}
			}
		}
		// Sent after the finally block, so the analytics hit goes out even when a handler threw,
		// because the exception was caught above.
		customHitVoiceSearch(rc, type, data);
	}
	
	/**
	 * Creates the main dialog and registers this instance for onShow callbacks. It returns false
	 * on any Throwable so checkUiManagerInit retries next time.
	 */
	protected boolean onUiInit(){
		boolean rc = false;
		try{
			mUiManager.initMainDialog();
			mUiManager.setUIListener(this);
			rc = true;
		}catch(Throwable e){
			e.printStackTrace();
		}
		return rc;
	}
	
	protected boolean onNetInit(){
		return true;
	}
	
	protected boolean onAppInfoInit(){
		boolean rc = false;
		try{
			AppInfoUtils.load(mContext);
			rc = true;
		}catch(Throwable e){
			e.printStackTrace();
		}
		return rc;
	}
	
	/**
	 * Each init step runs until it first succeeds; steps are independent, so a UI failure does not
	 * block app-info loading.
	 */
	public void checkUiManagerInit(){
		if(!mUiInit && onUiInit()){
			mUiInit = true;
		}
		if(!mNetApiInit && onNetInit()){
			mNetApiInit = true;
		}
		if(!mAppInfoInit && onAppInfoInit()){
			mAppInfoInit = true;
		}
	}
	
	/**
	 * Asks the client app for its context JSON. If there is no callback or the call fails, the
	 * previous mClientContext is kept, which is null right after resetData. A null result becomes
	 * an empty context. The package name and sound type are then always stamped on it.
	 */
	private void onGetClientContext(String packageName){
		AppLog.d(TAG, "onGetClientContext packageName = " + packageName);
		AppContextData clientContext = mClientContext;
		IAliTVASRCallback callback = mCoreManager.getASRListenner(packageName);
		if(callback != null){
			try {
				Bundle extra = new Bundle();
				String jsonContext = callback.getAppContextData(extra);
				AppLog.d(TAG, "onGetClientContext str = " + jsonContext);
				clientContext = AppContextData.toObject(jsonContext);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if(clientContext == null){
			clientContext = new AppContextData();
		}
		clientContext.packageName = packageName;
		AppLog.d(TAG, "onGetClientContext soundType = " + mSoundType);
		clientContext.soundType = mSoundType;
		mClientContext = clientContext;
	}
	
	/**
	 * onTalkStart resets this to 0 before building the client context, so a value set before the
	 * talk starts is lost; set it afterwards and call updateClientContext to apply it.
	 */
	public void setSoundType(int type){
		mSoundType = type;
	}
	
	private void oprVoiceChannel(boolean isOpen){
	}
	
	/**
	 * Order matters: init, reset, start timestamp, foreground package, client context, then show
	 * mode, which needs the package. The dialog is hidden only when the UI was initialized, to
	 * avoid touching an uncreated dialog.
	 */
	@Override
	public void onTalkStart(int type) {
		checkUiManagerInit();
		resetData();
		mRecordStartTime = SystemClock.elapsedRealtime();
		String packageName = mCoreManager.getTopPackageName();
		onGetClientContext(packageName);
		if(!TextUtils.isEmpty(packageName)){
			setPackageName(packageName);
			addProperty("from_apk_name", packageName);
			addProperty("from_app_name", AppUtils.getPackageLabel(mContext, packageName));
		}
		boolean isShow = updateShowMode();
		oprVoiceChannel(true);
		if(isShow){
			mVoiceCnt++;
			mUiManager.onRecordStart(type);
		}else if(mUiInit){
			mUiManager.hideMainDialog();
		}
		sendAsrStatusUpdate(ASR_STATUS_START_RECORDING, mCurPackageName);
		if(!AppLog.isOnline()){
			AppLog.d(TAG, "onTalkStart: record = " + mRecordStartTime);
		}
	}
	
	@Override
	public void onResult(int type, ProtocolData data) {
		
	}

	/**
	 * The status pair tells the client that recording has ended and recognition has begun.
	 */
	@Override
	public void onTalkStop(int type) {
		mRecordEndTime = SystemClock.elapsedRealtime();
		boolean isShow = isShowUI();
		if(isShow){
			mUiManager.onRecordStop(type);
		}else{
			oprVoiceChannel(false);
		}
		sendAsrStatusUpdate(ASR_STATUS_STOP_RECORDING, mCurPackageName);
		sendAsrStatusUpdate(ASR_STATUS_START_RECOGNIZING, mCurPackageName);
	}

	/**
	 * Only listeners whose mode is 1 get streaming text, as "asr" plus "finish" "1" or "0". Only
	 * STOP counts as consumed. Because no ProtocolData is passed, a visible-UI handler that
	 * returns messages yields PAUSE and the dialog is hidden, yet the text is not treated as
	 * consumed.
	 */
	protected boolean processListenerASRResult(String packageName, String asr, boolean finish){
		IAliTVASRCallback callback = mCoreManager.getASRListenner(packageName);
		int mode = getAsrMode(packageName);
		if(callback != null){
			if(mode == 1){
				Bundle extra = new Bundle();
				extra.putString("asr", asr);
				extra.putString("finish", finish ? "1" : "0");
				ReturnCode rc = processListenerResult(null, packageName, extra);
				if(rc == ReturnCode.STOP){
					boolean isShow = isShowUI();
					if(!isShow){
						AppLog.e(TAG, "asr text hide dialog");
						oprVoiceChannel(false);
					}
					return true;
				}
			}
		}
		return false;
	}
	
	private List<String> getBackgroundPackageNameList(){
		return mBackgroundPackageNameList;
	}
	
	private void updateBackgroundPackageNameList(){
		mBackgroundPackageNameList = mCoreManager.getBackgroundPackageNameList();
	}
	
	/**
	 * Every partial or final text becomes the question. If text output is enabled, the foreground
	 * app and then the background apps may consume it, and that ends the call before any UI update
	 * or status is sent.
	 */
	@Override
	public void onStream(int type, String textResult, boolean isFinished) {
		mQuestion = textResult;
		if(Global.enableAsrTextOutput){
			if(processListenerASRResult(mCurPackageName, textResult, isFinished)){
				AppLog.d(TAG, "onStream: has proecced pacakgeName = " + mCurPackageName);
				return;
			}
			List<String> packageNameList = getBackgroundPackageNameList();
			if(packageNameList != null && !packageNameList.isEmpty()){
				for(String packageName : packageNameList){
					if(!StrUtils.equalsIgnoreCase(mCurPackageName, packageName)){
						if(processListenerASRResult(packageName, textResult, isFinished)){
							AppLog.d(TAG, "onStream: has proecced pacakgeName = " + packageName);
							return;
						}	
					}
				}
			}
		}
		if(isShowUI()){
			mUiManager.onStreaming(type, textResult, isFinished);
		}
		if(isFinished){
			sendAsrStatusUpdate(ASR_STATUS_STOP_RECOGNIZING, mCurPackageName);
		}
		// If no stop time was recorded after the start, the final text marks the end of recording.
		if(isFinished && mRecordStartTime >= mRecordEndTime){
			mRecordEndTime = SystemClock.elapsedRealtime();
		}
	}
	
	/**
	 * The volume is added only when it is 0 or more; the two-argument overload passes -1 to omit
	 * it. On failure, a dead binder removes the listener.
	 */
	private void sendAsrStatusUpdate(String status, String packageName, int volume){
		IAliTVASRCallback callback = mCoreManager.getASRListenner(packageName);
		if(callback != null){
			try {
				Bundle bundle = new Bundle();
				bundle.putString("status", status);
				if(volume >= 0){
					bundle.putInt("volume", volume);
				}
				callback.onASRStatusUpdate(bundle);
			} catch (Exception e) {
				AppLog.e(TAG, "sendAsrStatusUpdate error: " + e.getLocalizedMessage());
				checkBindDetach(packageName, callback);
			}
		}
	}
	
	private void sendAsrStatusUpdate(String status, String packageName){
		sendAsrStatusUpdate(status, packageName, -1);
	}
	
	/**
	 * The volume goes to the dialog only when the UI is shown, but it is always forwarded to the
	 * foreground client.
	 */
	@Override
	public void onVolume(int type, int volume) {
		boolean isShow = isShowUI();
		if(isShow){
			mUiManager.onVolume(type, volume);
		}
		sendAsrStatusUpdate(ASR_STATUS_VOLUME_UPDATE, mCurPackageName, volume);
	}

	@Override
	public void onRecordEnd(int type) {
		mRecordEndTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void onRecordError(int type, int code) {
		
	}

	/**
	 * Clears the device's bit and ORs in the new flag. For example, status 0b0101 with deviceType
	 * 2 and connected 0 becomes 0b0001. connected must be 0 or 1, or other bits get set.
	 */
	@Override
	public void onDeviceStatusUpdated(int deviceType, int connected) {
		int old = mDevicesStatus;
		mDevicesStatus &= ~(1 << deviceType);
		mDevicesStatus |= connected << deviceType;
		try {
			Intent intent = new Intent(MIC_DEVICE_STATUS_CHANGED);
			intent.putExtra("micStatus", mDevicesStatus);
			mContext.sendBroadcast(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
		AppLog.d(TAG, "onDeviceStatusUpdated deviceType:" + deviceType + ", connected:" + connected + ", new status:" 
							+ mDevicesStatus + ", old status: " + old);
	}
	
	@Override
	public void onDeviceStatus(int type, Object data, int extra) {
		AppLog.d(TAG, "onDeviceStatus status:" + type + " ;data = " + data + " ;cid = " + extra);
		mUiManager.onDeviceStatus(type, data, extra);
	}
	
	/**
	 * The spoken text also becomes the session answer used in analytics.
	 */
	private void setSpokenAndWrite(ProtocolData data, String spokenText, String writtenText){
		if(data != null){
			data.setSpokenText(spokenText);
			data.setWrittenText(writtenText);
			setAnswer(spokenText);
		}
	}
	
	/**
	 * The result is decided by the client's reply map. If "handled" is not true, the result is
	 * CONTINUE. If handled and the package hides its UI, it is STOP. With the UI shown, the
	 * message priority is success, then error, then spoken, giving PAUSE, and STOP when all are
	 * empty. Any Throwable, including a null callback, checks the binder and returns CONTINUE.
	 */
	private ReturnCode processListenerResult(ProtocolData data, String packageName, Bundle extra){
		ReturnCode rc = ReturnCode.CONTINUE;
		if(extra == null){
			return rc;
		}else{
			IAliTVASRCallback callback = mCoreManager.getASRListenner(packageName);
			boolean isShowUI = mCoreManager.getASRShowUI(packageName);
			try{
				Map<String, String> returnValue = callback.handleASRCommand(extra);
				String handled = (returnValue != null) ? returnValue.get("handled") : "";
				String openFarMicStr = (returnValue != null) ? returnValue.get("openFarMic") : null;
				AppLog.d(TAG, "registerApp = " + packageName + ", handled = " + handled + " , openFarMic = " + openFarMicStr);
				if(!TextUtils.isEmpty(handled) && Boolean.parseBoolean(handled)){
					if(!isShowUI){
						oprVoiceChannel(false);
						rc = ReturnCode.STOP;
					}else{
						String successMessage = null;
						String errorMessage = null;
						String errorCode = null;
						String mention = "";
						String spokenMessage = null;
						if(returnValue != null){
							 successMessage = returnValue.get("successMessage");
							 errorMessage = returnValue.get("errorMessage");
							 errorCode = returnValue.get("errorCode");
							 mention = returnValue.get("mention");
							 spokenMessage = returnValue.get("spokenMessage");
						}
						AppLog.d(TAG, "successMsg: " + successMessage + ", errorCode: " + errorCode 
								+ ", errorMsg: " + errorMessage + ", mention: " + mention 
								+ ", spokenText:" + spokenMessage);
						String resultMessage = null;
						rc = ReturnCode.PAUSE;
						if(!TextUtils.isEmpty(successMessage)){
							setFeedBackType(FEEDBACK_OPR_SUCCESS);
							resultMessage = successMessage;
						}else if(!TextUtils.isEmpty(errorMessage)){
							setFeedBackType(FEEDBACK_OPR_ERROR);
							resultMessage = errorMessage;
						}else if(!TextUtils.isEmpty(spokenMessage)){
							resultMessage = spokenMessage;
							setFeedBackType(FEEDBACK_OPR_SUCCESS);
						}else{
							rc = ReturnCode.STOP;
							setFeedBackType(FEEDBACK_OPR_SUCCESS);
						}
						// TTS is requested only when the client gave a spoken message; otherwise
						// the result message is shown and also used as the spoken text.
						if(data != null){
							if(!TextUtils.isEmpty(openFarMicStr) && Boolean.parseBoolean(openFarMicStr)){
								data.setOpenFarMic(true);
							}
							data.setNeedTts(!TextUtils.isEmpty(spokenMessage));
							data.setType(4);
							data.setData(resultMessage);
							setSpokenAndWrite(data, spokenMessage != null ? spokenMessage : resultMessage, resultMessage);
							String forceClose = returnValue != null ? returnValue.get("forceClose") : null;
							if(!TextUtils.isEmpty(forceClose) && Boolean.parseBoolean(forceClose)){
								mUiManager.hideMainDialog();
							}
						}else{
							mUiManager.hideMainDialog();
						}
					}
				}
			}catch(Throwable e){
				checkBindDetach(packageName, callback);
				e.printStackTrace();
				rc = ReturnCode.CONTINUE;
			}
		}	
		return rc;
	}
	
	/**
	 * Removes the listener only when its binder has died, so a transient error leaves the
	 * registration in place.
	 */
	private void checkBindDetach(String packageName, IAliTVASRCallback callback){
		if(packageName != null && callback != null){
			IBinder binder = callback.asBinder();
			if(binder != null && !binder.isBinderAlive()){
				AppLog.e(TAG, "checkBindDetach delete packageName:" + packageName);
				mCoreManager.removeASRListener(packageName);
			}
		}
	}
	
	/**
	 * Listeners with mode 0 get the structured result: a JSON of the NLG, NLU and DM results under
	 * "nlp", the text under "asr" only when text output is enabled, and the voice id. data must
	 * not be null.
	 */
	private ReturnCode processListenerNLPResult(ProtocolData data, String packageName, 
			JSONObject nlgResultJSON, JSONObject nluResultJSON, JSONObject dmResultJSON){
		IAliTVASRCallback callback = mCoreManager.getASRListenner(packageName);
		int mode = getAsrMode(packageName);
		ReturnCode rc = ReturnCode.CONTINUE;
		if(callback != null && mode == 0){
			JSONObject commandJson = new JSONObject();
			try{
				commandJson.put("nlg_result",nlgResultJSON);
				commandJson.put("nlu_result",nluResultJSON);
				commandJson.put("dm_result",dmResultJSON);
				if(!AppLog.isOnline()){
					AppLog.d(TAG, "processListenerNLPResult: registerApp = " + packageName + " command = " + commandJson.toString());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			Bundle extra = new Bundle();
			if(Global.enableAsrTextOutput){
				extra.putString("asr", mQuestion);
			}else{
				extra.putString("asr", "");
			}
			extra.putString("nlp", commandJson.toString());			
			extra.putString("voiceId", data.getVoiceId());
			rc = processListenerResult(data, packageName, extra);
		}
		return rc;
	}
	
	/**
	 * Only the low 16 bits hold the mode. For example, a registered value 0x00010001 gives mode 1.
	 */
	private int getAsrMode(String packageName){
		int modeAsrApp = mCoreManager.getASRListennerMode(packageName);
		return modeAsrApp & 0xFFFF;
	}
	
	/**
	 * A launch counts as success; any other non-CONTINUE result is recorded as an unsupported
	 * request.
	 */
	public ReturnCode preProcessKeyWord(ProtocolData data, String keywords){
		ReturnCode rc = preProcessResult(data, keywords, true);
		if(rc != ReturnCode.CONTINUE){
			if(rc == ReturnCode.STOP){
				setFeedBackType(FEEDBACK_OPR_SUCCESS);
				rc = ReturnCode.STOP;
			}else{
				//执行失败
				setFeedBackType(FEEDBACK_NO_SUPPORT);
			}
		}
		return rc;
	}
	
	/**
	 * Empty keywords continue at once. A STOP from the first launcher step records the target
	 * package. Otherwise, an app whose name matches the keywords is launched with the session
	 * properties.
	 */
	public ReturnCode preProcessResult(ProtocolData data, String keywords, boolean isFullMatch){
		ReturnCode resultCode = ReturnCode.CONTINUE;
		if(TextUtils.isEmpty(keywords)){
			resultCode = ReturnCode.CONTINUE;
		}else if((resultCode = openHomeShellApp(data, keywords, true)) == ReturnCode.STOP){
			addProperty("after_apk_name", "com.yunos.tv.homeshell");
			AppLog.d(TAG, "showInHomeShell success: keyWords = " + keywords);
		}else if(AppUtils.launchAppByName(mContext, keywords, true, mProperties)){
			AppLog.d(TAG, "launchAppByName success: keywords = " + keywords);
			resultCode = ReturnCode.STOP;
		}else{
			resultCode = ReturnCode.CONTINUE;
		}
		return resultCode;
	}
	
	private ReturnCode switchLauncherModeEx(ProtocolData data, String keyWords){
		ReturnCode rc = ReturnCode.CONTINUE;
		return rc;
	}
	
	private ReturnCode switchLauncherMode(ProtocolData data, String keyWords){
		ReturnCode rc = ReturnCode.CONTINUE;
		return rc;
	}
	
	private ReturnCode openHomeShellApp(ProtocolData data, String keyWords, boolean isMatch){
		return ReturnCode.CONTINUE;
	}
	
	/**
	 * True when the foreground package equals either of two fixed package names, ignoring case.
	 */
	public boolean isYingshiPage(){
		return StrUtils.equalsIgnoreCase(mCurPackageName, "com.yunos.tv.yingshi.boutique") || StrUtils.equalsIgnoreCase(mCurPackageName, "com.yunos.tv.edu");
	}
	
	/**
	 * Uses AppUtils for the foreground package rather than CoreManager, then rebuilds the client
	 * context.
	 */
	public void updateClientContext(){
		String packageName = AppUtils.getTopPackageName(mContext);
		onGetClientContext(packageName);
	}
	
	/**
	 * Uses its own property map, so panel events do not mix with the per-session voice_search
	 * properties.
	 */
	private void customHitPanelDisappear(long duration, int cnt){
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("from_apk_name", mCurPackageName);
		properties.put("voice_dur", String.valueOf(duration));
		properties.put("voice_cnt", String.valueOf(cnt));
		AdapterManager amanager = mCoreManager.getAdapterManager();
		amanager.customHit(mContext, "panel_disappear", "", properties);
	}
	
	private void customHitPanelAppear(){
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("from_apk_name", mCurPackageName);
		AdapterManager amanager = mCoreManager.getAdapterManager();
		amanager.customPageHit(mContext, "voice_search", "panel_appear", properties);
	}
	
	/**
	 * Opening records the panel start time. Closing adds 500 ms and reports whole seconds: a start
	 * at 10000 closed at 15700 gives 6200 ms and 6 s. The count is at least 1. It then resets the
	 * counters and schedules a low-memory check.
	 */
	@Override
	public void onShow(boolean isShow) {
		if(isShow){
			mPanelStartTime = SystemClock.elapsedRealtime();
			customHitPanelAppear();
		}else{
			long duration = SystemClock.elapsedRealtime() + 500 - mPanelStartTime;
			customHitPanelDisappear(duration/1000, mVoiceCnt > 0 ? mVoiceCnt : 1);
			mCoreManager.getAdapterManager().customPage(mContext, String.valueOf(duration), null);
			mVoiceCnt = 0;
			mPanelStartTime = 0;
			onLowMemory(false);
		}
	}
	
	private ReturnCode queryVideoLastPlay(int type, ProtocolData data){
		ReturnCode code = ReturnCode.CONTINUE;
		int versionCode = AppUtils.getAppVersionCode(mContext, "com.yunos.datacenter");
		if(versionCode < 2100301020){
			AppLog.e(TAG, "data center low version = " + versionCode);
		}
		return code;
	}
	
	private ReturnCode cleanCacheMemory(int type, ProtocolData data){
		ReturnCode rc = ReturnCode.CONTINUE;
		boolean isOpen = AppUtils.openAppByPackageName(mContext, "com.yunos.tvmgr");
		if(isOpen){
			rc = ReturnCode.STOP;
		}else{
			String result = mContext.getString(R.string.device_no_support);
			data.setType(4);
			data.setData(result);
			data.setSpokenText(result);
			data.setWrittenText(result);
			rc = ReturnCode.PAUSE;
		}
		return rc;
	}
	
	/**
	 * With true and the UI reporting low memory, the UI cleanup runs and no new check is queued.
	 * In every other case a check is re-posted 10 minutes out, after removing any pending one, so
	 * checks keep recurring until cleanup runs.
	 */
	private void onLowMemory(boolean isLowMemory){
		if(isLowMemory && mUiManager.isOnLowMemory()){
			AppLog.e(TAG, "start onLowMemory");
			mUiManager.onLowMemory();
			System.gc();
		}else{
			AppLog.e(TAG, "check onLowMemory");
			sendMsg(MESSAGE_LOW_MEMORY, 0, 0, null, true, false, ON_LOWMEMORY_TIMEOUT);
		}
	}

	/**
	 * resetData sets this back to true; false is reported as "device_longrange".
	 */
	public void setIsUserUsed(boolean used) {
		mIsUserUsed = used;
	}
	
	private void sendMsg(int what, int arg1, int arg2, Object data, boolean isRemove, boolean isFront){
		sendMsg(what, arg1, arg2, data, isRemove, isFront, 0);
	}
	
	/**
	 * Pending messages with the same id are removed before posting when asked. Front-of-queue
	 * takes precedence over any delay, and a zero delay posts normally.
	 */
	private void sendMsg(int what, int arg1, int arg2, Object data, boolean isRemove, boolean isFront, long delay){
		Message msg = Message.obtain(mHandler, what, arg1, arg2, data);
		if(isRemove){
			mHandler.removeMessages(what);
		}
		if(isFront){
			mHandler.sendMessageAtFrontOfQueue(msg);
		}else if(delay > 0){
			mHandler.sendMessageDelayed(msg, delay);
		}else{
			mHandler.sendMessage(msg);
		}
	}
}
