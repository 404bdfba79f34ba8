/*
 * Base for a voice-assistant dialog. It receives speech-session callbacks (record start and stop,
 * streaming text, volume, pretreated commands, final recognition results), keeps itself shown
 * while a session is active, and routes each recognized result by its data type to a per-domain
 * handler. Those handlers create a result manager and view, keep the replaced manager as "old"
 * until the next swap, and build text for the subclass to display. A main-thread Handler carries
 * the delayed auto-dismiss, results from the selection worker thread, and subclass messages. For
 * remote speaker sessions, spoken feedback is also sent back to the client. Subclasses supply the
 * sound-state display, text and view insertion, and any extra messages.
 */
package com.yunos.tv.ui.xoneui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.yunos.tv.alitvasr.IAliTVASRCallback;
import com.yunos.tv.baseui.ImageLoader.ImageLoaderComponent;
import com.yunos.tv.cachemanager.manager.AppManager;
import com.yunos.tv.cachemanager.manager.VolumeManager;
import com.yunos.tv.cachemanager.model.ProtocolDataBuilder;
import com.yunos.tv.cachemanager.model.VideoSelectionInfo;
import com.yunos.tv.cachemanager.utils.AppContextType;
import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.cachemanager.utils.CommUtils;
import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.model.fullsearch.DefinitionInfo;
import com.yunos.tv.kernel.model.fullsearch.RatioInfo;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolError;
import com.yunos.tv.kernel.protocol.ProtocolExtra;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.kernel.session.SessionID;
import com.yunos.tv.kernel.ui.IUIListener;
import com.yunos.tv.kernel.ui.IUIManager;
import com.yunos.tv.ui.xoneui.common.interfaces.IMainResultManager;
import com.yunos.tv.ui.xoneui.common.interfaces.OnDialogListener;
import com.yunos.tv.ui.xoneui.result.X1ResultManagerFactory;
import com.yunos.tv.ui.xoneui.resultview.RemoteResultInfo;
import com.yunos.tv.ui.xoneui.utils.X1Utils;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.AppUtils;
import com.yunos.tv.utils.StrUtils;

import org.json.JSONObject;

/**
 * Concrete subclasses must implement handleOtherMessage, setSoundState, addResultText and both
 * addResultView overloads. They must also assign mResultManagerFactory and mMainResultContainer,
 * because the domain handlers call the factory directly and several checks read the container's
 * child count.
 */
public abstract class BaseDialog extends Dialog implements OnDialogListener, IUIManager{
	private static final String TAG = "BaseDialog";
	
	/**更新的视图类型：默认|显示推荐  **/
	protected static final int UPDATE_SHOW_TYPE_NORMAL = 0;
	
	/**更新的视图类型：显示推荐  **/
	protected static final int UPDATE_SHOW_TYPE_RECOMMMEND = 1;
	
	/**更新的视图类型：退出全屏播放，显示推荐  **/
	protected static final int UPDATE_SHOW_TYPE_EXIT_PLAY = 2;
	
	/**高音量的阈值  **/
	protected static final int THRESHOLD_VALUE_VOLUME = 50;
	
	/**可识别的最小音量值  **/
	protected static final int MOST_LOW_VALUE_VOLUME = 10;
	
	/**销毁弹出框的延时时间  **/
	protected static final int DURATION_DESTROY_DIALOG_DELAY = 20000;
	
	/**语音播报停止后，销毁弹出框的延时时间  **/
	protected static final int DURATION_DESTROY_DIALOG_DELAY_AFTER_TTS = 3000;
	
	/**轮询更新推荐的时间 **/
	protected static final int DURATION_RECOMMEND_REFARASH = 30000;
	
	protected static final int DURATION_Recommend_Delay = 4000;
	
	/**
	 * Handled exactly like MESSAGE_DISMISS. onStreaming cancels any pending copy while partial
	 * text is still arriving, but forceShowAndNotDismiss does not remove it. Its value 10003
	 * differs from the MESSAGE_DISMISS family, which runs from 100002 to 100008.
	 */
	protected static final int MESSAGE_DISMISS_Vedio_No_Talk = 10003;
	
	/**销毁弹出框的消息  **/
	protected static final int MESSAGE_DISMISS = 100002;
	
	/** 提示消息 **/
	protected static final int MESSAGE_TIPS = MESSAGE_DISMISS + 2;
	
	/** 显示推荐的消息 **/
	protected static final int MESSAGE_Recommend = MESSAGE_DISMISS + 3;
	
	/** 显示历史记录 **/
	protected static final int MESSAGE_Video_History = MESSAGE_DISMISS + 4;
	
	/** 显示收藏 **/
	protected static final int MESSAGE_Video_Favor = MESSAGE_DISMISS + 5;
	
	/** 显示选集 **/
	protected static final int MESSAGE_Video_Selection = MESSAGE_DISMISS + 6;
	
	/**主UI容器 **/
	protected FrameLayout mMainResultContainer;
	
	/** 当前会话ID **/
	protected int mSessionId = SessionID.generateSessionId(2);
	
	/**
	 * Used without a null check by every handler that builds a result view, so it must be set
	 * before the first such result arrives.
	 */
	protected X1ResultManagerFactory mResultManagerFactory = null;
	
	/**
	 * Manager whose view is currently shown. Each view-producing handler moves it into
	 * mOldResultManager before replacing it. dispatchKeyEvent gives its view the first chance at
	 * key presses, and release destroys it and sets it to null.
	 */
	protected IMainResultManager mResultManager = null;
	
	/**发生变化的旧结果manager **/
	protected IMainResultManager mOldResultManager = null;
	
	
	/** 上下文context **/
	protected Context mContext;

	protected IUIManager mMainDialogManager;
	
	/**
	 * Read by setBackground only when blur is requested. release sets it to null, so a later
	 * blurred background falls back to the default resource until it is assigned again.
	 */
	private LayerDrawable mBlurBg;
			
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the dialog. Dismiss codes close the dialog. History, favor and selection messages carry a
	 * ProtocolData in obj and the session id in arg1, and replay it through onRecognizeResult on
	 * this thread. Every other code, including MESSAGE_Recommend and MESSAGE_TIPS, goes to the
	 * subclass.
	 */
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			AppLog.d(TAG, "handleMessage msg.what  = " + msg.what);
			switch (msg.what) {
			case MESSAGE_DISMISS_Vedio_No_Talk:
			case MESSAGE_DISMISS:
				AppLog.d(TAG, "handleMessage MESSAGE_DISMISS.");
				dismiss();
				break;
				
			case MESSAGE_Video_History:
			case MESSAGE_Video_Favor:
			{
				ProtocolData protocolData = (ProtocolData)msg.obj;
				int sessionId = msg.arg1;
				
				onRecognizeResult(sessionId, protocolData);
				
			}break;
			
			case MESSAGE_Video_Selection:
			{
				ProtocolData protocolData = (ProtocolData)msg.obj;
				int sessionId = msg.arg1;
				
				// Posted by querySelectionList's worker thread. obj is null when the app returned
				// no general info; onRecognizeResult then falls back to the system_not_understand
				// text.
				onRecognizeResult(sessionId, protocolData);
				
			}break;
						
			default:
				AppLog.d(TAG, "handleMessage other message.");
				handleOtherMessage(msg);
				break;
			}
		}
	};
	
	/**
	 * Applies the MainWindowDialog theme. The context is kept for string lookups, the volume
	 * manager and the top-package query.
	 */
	public BaseDialog(Context context, IUIManager mainDialogManager) {
		super(context, R.style.MainWindowDialog);
		mContext = context;
		mMainDialogManager = mainDialogManager;
	}	

	@Override
	public void initMainDialog() {
	}
	
	@Override
	public void hideMainDialog() {
		// Goes through the overridden dismiss, so release runs and all pending handler messages
		// are dropped.
		dismiss();
	}
	
	@Override
	public void onLowMemory() {
		// cancel also routes through the overridden dismiss, so release runs a second time. Its
		// null checks keep the repeat from touching an already destroyed manager.
		dismiss();
		cancel();
	}
	
	@Override
	public boolean isOnLowMemory() 
	{
		// Reports low-memory state simply as "not showing": true whenever the dialog is hidden.
		return !isShowing();
	}

	@Override
	public boolean isMainDialogShowing() {
		AppLog.e("Controller", "isShowing() = " + isShowing());
		return isShowing();
	}

	/**
	 * Returns null here and setUIListener ignores its argument. show and dismiss therefore notify
	 * a listener only when a subclass overrides this getter.
	 */
	public IUIListener getUIListener() {
		return null;
	}

	@Override
	public void setUIListener(IUIListener uiListener) {

	}

	
	@Override
	public void show() {
		// super.show runs before the window background is set to the plain half-screen drawable.
		// The volume manager is then disabled, and release enables it again, so show and dismiss
		// must stay paired.
		super.show();
		setBackground(false, R.drawable.half_screen_bg);
		VolumeManager mgr = (VolumeManager) AppManager.getManager(mContext, 3);
		mgr.setEnable(false);
		
		IUIListener listener = getUIListener();
		if (listener != null) {
			listener.onShow(true);
		}
	}
	
	/**
	 * Only logs here. showType is one of the UPDATE_SHOW_TYPE_* constants and is acted on by
	 * subclasses that override this.
	 */
	public void updateShow(int showType, boolean showTitleBar) {
		AppLog.d(TAG, "updateShow. type = " + showType + " updateTitleBar = " + showTitleBar);
	}
	
	@Override
	public void dismiss() {
		AppLog.d(TAG, "dismiss.");
		// release runs before super.dismiss, so pending messages are cancelled and result views
		// are torn down before the window goes. The shared soundPageType is reset to NONE, and the
		// listener hears onShow(false) last.
		this.release();
		CacheConsants.soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_NONE;
		
		super.dismiss();
		IUIListener listener = getUIListener();
		if (listener != null) {
			listener.onShow(false);
		}
	}
	
	
	protected void release() {
		AppLog.d(TAG, "release.");
		// Tear-down order: drop every pending handler message, empty the container, hide and
		// destroy the current manager, release any old manager, clear the image caches, re-enable
		// the volume manager.
		X1Utils.setFirstGrant(false);
		if (mHandler != null) {
			// Passing null removes every callback and message, including the delayed dismiss and
			// queued selection results.
			mHandler.removeCallbacksAndMessages(null);
		}
		
		// The container is emptied before the current manager is destroyed, so its view is already
		// detached when destroyManager runs.
		clearContainer();
		if (mResultManager != null) {
			View oldView = mResultManager.getResultView();
			if (oldView != null) {
				oldView.setVisibility(View.INVISIBLE);
			}
			
			mResultManager.destroyManager();
			mResultManager = null;
		}
		
		// With a null argument, setOldResultManager destroys any pending old manager and leaves
		// the field null.
		setOldResultManager(null);
		
		// 清除缓存的图片
		ImageLoaderComponent.getInstance().getmImageLoader().clearMemory();
		// Both the memory and the disk image caches are cleared on every release, not just the
		// memory cache.
		ImageLoaderComponent.getInstance().getmImageLoader().clearDiskCache();
		
		VolumeManager mgr = (VolumeManager) AppManager.getManager(mContext, 3);
		// Counterpart of the setEnable(false) in show.
		mgr.setEnable(true);

		mBlurBg = null;
	}
	
	/** 这里清除主的展现View**/
	protected void clearContainer() {
		if (mMainResultContainer != null) {
			// Each child is hidden and has its animation stopped before removeAllViews, so no
			// running animation keeps drawing a removed view.
			int count = mMainResultContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				View childView = mMainResultContainer.getChildAt(i);
				if (childView != null) {
					childView.setVisibility(View.GONE);
					childView.clearAnimation();
				}
			}
			mMainResultContainer.removeAllViews();
		} 
	}
	
	@Override
	public void onRecordStart(int sessionId) {
		AppLog.d(TAG, "onRecordStart. sessionId = " + sessionId);
		// Stores the new session id and forces the dialog visible. The state codes passed to
		// setSoundState (0, 1, 2, 4, 5 in this class) are interpreted only by the subclass.
		mSessionId = sessionId;
		forceShowAndNotDismiss(sessionId);
		setSoundState(1);
	}

	@Override
	public void onStreaming(int sessionId, String text, boolean isFinish) {
		AppLog.d(TAG, "onStreaming. sessionId = " + sessionId + " ;streamText = " + text + " ;isFinish = " + isFinish);
		forceShowAndNotDismiss(sessionId);
		if (!isFinish) {
			if (mHandler != null) {
				AppLog.d(TAG, "remove: MESSAGE_Recommend and MESSAGE_DISMISS_Vedio_No_Talk");
				// Only partial text cancels the pending MESSAGE_DISMISS_Vedio_No_Talk; the final
				// chunk leaves it in place.
				mHandler.removeMessages(MESSAGE_DISMISS_Vedio_No_Talk);
			}
		}
			
	}

	@Override
	public void onVolume(int sessionId, int volume) {
		AppLog.d(TAG, "onVolume. sessionId = " + sessionId + " ;volume = " + volume);
		forceShowAndNotDismiss(sessionId);
		// Volume above 50 selects state 5, and 11 through 50 selects state 4. A volume of 10 or
		// less leaves the state as it was; for example, 30 gives 4 and 8 changes nothing.
		if (volume > THRESHOLD_VALUE_VOLUME) {
			setSoundState(5);
		} else if (volume > MOST_LOW_VALUE_VOLUME){
			setSoundState(4);
		}
	}

	@Override
	public void onRecordStop(int sessionId) {
		AppLog.d(TAG, "onRecordStop. sessionId = " + sessionId);
		forceShowAndNotDismiss(sessionId);
		// Any pending dismiss is cancelled here too, so the dialog stays up while the result is
		// awaited.
		setSoundState(2);
	}
	
	@Override
	public ReturnCode onPretreatedResult(int sessionId,
			ProtocolData protocolData, String commandDomain, String command,
			JSONObject commandParams, String question) {
		// Starts from CONTINUE and lets the current result manager decide first. Local handling
		// applies only to remote speaker sessions where the manager still returned CONTINUE and
		// the domain is non-empty. Any STOP_NO_HIDE outcome also resets the sound state to 0.
		AppLog.d(TAG, "onPretreatedResult. commandDomain = " + commandDomain + " ;command = " + command + " ;commandParams = " + commandParams + " ;question = " + question + ";mResultManager is null " + (mResultManager == null));
		
		ReturnCode result = ReturnCode.CONTINUE;
		// The session id argument is not read by forceShowAndNotDismiss, so passing 0 only cancels
		// pending dismiss and tips messages and shows the dialog.
		forceShowAndNotDismiss(0);
		if (mResultManager != null) {
			result = mResultManager.onPretreatedResult(sessionId, protocolData, commandDomain, command, commandParams, question);
		}

		if (SessionID.isRemoteSpeakerDevices(sessionId)) {
			if (result == ReturnCode.CONTINUE && !TextUtils.isEmpty(commandDomain)) {
				
				if ("Multimedia".equals(commandDomain)) { //Domain级别为“Multimedia”
					// A bare "/Select" command is stopped immediately and typed 11. The app is
					// queried on a worker thread, and the built result returns later as
					// MESSAGE_Video_Selection, where type 11 routes to dealDomainFullSearch.
					if (!TextUtils.isEmpty(command) && command.contains("/Select") && (commandParams == null || commandParams.length() == 0)) {
						AppLog.d(TAG, "onPretreatedResult.Video_Selection.");
						result = ReturnCode.STOP_NO_HIDE;
						// 选集
						protocolData.setType(11);
						querySelectionList(sessionId, protocolData, commandDomain, command, commandParams);
						
					} else if (!TextUtils.isEmpty(command) && command.contains("/Setup/Definition") && (commandParams == null || commandParams.length() == 0)) {
						// 清晰度
						protocolData.setType(12);
						
						// The definition query runs synchronously on this thread. The type is set
						// to 12 first, but the command is consumed only when the app reports a
						// non-empty definition; otherwise result stays CONTINUE.
						DefinitionInfo selectionInfo = getDefinitionInfo(commandDomain, command, commandParams);
						String definition = selectionInfo.getDefinition();
						AppLog.d(TAG, "onPretreatedResult. selectionInfo = " + selectionInfo);
						if (!TextUtils.isEmpty(definition)) {
							
							result = ReturnCode.STOP_NO_HIDE;							
							ProtocolData dealProtocolData = ProtocolDataBuilder.parserDefinition(protocolData, selectionInfo);
							onRecognizeResult(sessionId, dealProtocolData);
						}
						
					} else if (!TextUtils.isEmpty(command) && command.contains("/Setup/Aspectratio")
							&& (commandParams == null || commandParams.length() == 0)) {
						// 画面比例
						protocolData.setType(13);
						
						// Same pattern as definition: typed 13, which onRecognizeResult routes to
						// dealDomainRatio, and consumed only when a non-empty ratio comes back.
						RatioInfo ratioInfo = getRatioInfo(commandDomain, command, commandParams);
						String ratio = ratioInfo.getRatio();
						AppLog.d(TAG, "onPretreatedResult. ratioInfo = " + ratioInfo);
						if (!TextUtils.isEmpty(ratio)) {
							result = ReturnCode.STOP_NO_HIDE;
							
							ProtocolData dealProtocolData = ProtocolDataBuilder.parserRatio(protocolData, ratioInfo);
							onRecognizeResult(sessionId, dealProtocolData);
						}
					} 
				} else if ("Quit".equals(commandDomain) || "Close".equals(commandDomain)) {// 退出视频播放
					AppLog.d(TAG, "onPretreatedResult.QUIT.");
					// Quit and Close are consumed only on a play page. There,
					// dealExitDetailMessage queues a recommendation refresh with
					// UPDATE_SHOW_TYPE_EXIT_PLAY.
					if (this.isPlayPage()) {
						result = ReturnCode.STOP_NO_HIDE;
						this.dealExitDetailMessage();
					}
				} else if ("Return".equals(commandDomain)) {// 返回
					AppLog.d(TAG, "onPretreatedResult.RETURN.");
					// Return is consumed with STOP only while results are shown. STOP is not
					// STOP_NO_HIDE, so the sound state is left unchanged.
					if (mMainResultContainer != null && mMainResultContainer.getChildCount() > 0) {
						result = ReturnCode.STOP;
					}
				}					
			}
		}
		
		if (result == ReturnCode.STOP_NO_HIDE) {
			setSoundState(0);
		}
		
		AppLog.d(TAG, "onPretreatedResult returnCode = " + result);
		return result;
	}
	
	
	/**
	 * 获取常规的信息
	 * 
	 * @param commandDomain
	 * @param command
	 * @param commandParams
	 * @return
	 */
	private VideoSelectionInfo getGeneralInfo(String commandDomain,
            String command,JSONObject commandParams) {
		// Asks the ASR callback registered for the current top package for scene info, using host,
		// path and param keys, and reads "general" and "index". It returns an info object with
		// unset fields when there is no callback, the bundle is empty, or any Throwable (including
		// a remote failure) occurs. It is called from the selection worker thread.
		AppLog.d(TAG, "getGeneralInfo. commandDomain = " + commandDomain + " ;command = " + command + " ;commandParams = " + commandParams);
		VideoSelectionInfo mVideoSelectionInfo = new VideoSelectionInfo();
		CoreManager coreMgr = CoreManager.getCoreManager();
		String currentPackage = AppUtils.getTopPackageName(this.mContext);
		IAliTVASRCallback mASRCallback = coreMgr.getASRListenner(currentPackage);
		
		try {
			if (mASRCallback != null) {
				Bundle bundle = new Bundle();
				bundle.putString("host", commandDomain);
				bundle.putString("path", command);
				bundle.putString("param", commandParams == null ? null : commandParams.toString());
				
				Bundle sendBundle = mASRCallback.getSceneInfo(bundle);				
				AppLog.d(TAG, "getGeneralInfo bundle = " + sendBundle);
				
				if (sendBundle != null && sendBundle.size()>0) {
					
					// 获取当前视频详细信息
					String general = sendBundle.getString("general");
					mVideoSelectionInfo.setGeneral(general);					
						
					// 获得第几选集
					String index = sendBundle.getString("index");
					mVideoSelectionInfo.setIndex(index);
					
					AppLog.d(TAG, "getGeneralInfo bundle.index = "+ index + ";general = " + general);
					
				}				
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return mVideoSelectionInfo;
	}
	
	/**
	 * 構造清晰度信息
	 * 
	 * @param commandDomain
	 * @param command
	 * @param commandParams
	 * @return
	 */
	private DefinitionInfo getDefinitionInfo(String commandDomain, String command, JSONObject commandParams) {
		// Same query as getGeneralInfo, but it reads "definition" and "index". The empty
		// DefinitionInfo returned on failure has no definition, which makes onPretreatedResult
		// leave the command as CONTINUE.
		AppLog.d(TAG, "getDefinitionInfo. commandDomain = " + commandDomain + " ;command = " + command + " ;commandParams = " + commandParams);
		DefinitionInfo definitionInfo = new DefinitionInfo();
		CoreManager coreMgr = CoreManager.getCoreManager();
		String currentPackage = AppUtils.getTopPackageName(this.mContext);
		IAliTVASRCallback mASRCallback = coreMgr.getASRListenner(currentPackage);
		
		if (mASRCallback != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("host", commandDomain);
				bundle.putString("path", command);
				bundle.putString("param", commandParams == null ? null : commandParams.toString());
				
				Bundle sendBundle = mASRCallback.getSceneInfo(bundle);				
				AppLog.d(TAG, "getDefinitionInfo bundle = " + sendBundle);
				
				if (sendBundle != null && sendBundle.size()>0) {
					
					// 获取当前清晰度
					String definition = sendBundle.getString("definition");
					definitionInfo.setDefinition(definition);
						
					// 获取序号信息
					String index = sendBundle.getString("index");
					definitionInfo.setIndex(index);
					
					AppLog.d(TAG, "getDefinitionInfo bundle. definition = " + definition + " ,index = " + index);
					
				}				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return definitionInfo;
	}
	
	
	/**
	 * 构造尺寸信息
	 * 
	 * @param commandDomain
	 * @param command
	 * @param commandParams
	 * @return
	 */
	private RatioInfo getRatioInfo(String commandDomain, String command, JSONObject commandParams) {
		// Same query again, reading "ratio" and "index". An empty ratio keeps onPretreatedResult
		// from consuming the aspect-ratio command.
		AppLog.d(TAG, "getRatioInfo. commandDomain = " + commandDomain + " ;command = " + command + " ;commandParams = " + commandParams);
		RatioInfo ratioInfo = new RatioInfo();
		CoreManager coreMgr = CoreManager.getCoreManager();
		String currentPackage = AppUtils.getTopPackageName(this.mContext);
		IAliTVASRCallback mASRCallback = coreMgr.getASRListenner(currentPackage);
		
		if (mASRCallback != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("host", commandDomain);
				bundle.putString("path", command);
				bundle.putString("param", commandParams == null ? null : commandParams.toString());
				
				Bundle sendBundle = mASRCallback.getSceneInfo(bundle);				
				AppLog.d(TAG, "getRatioInfo bundle = " + sendBundle);
				
				if (sendBundle != null && sendBundle.size()>0) {
					
					// 获取当前屏幕尺寸信息
					String ratio = sendBundle.getString("ratio");
					ratioInfo.setRatio(ratio);
					
					// 获取序号信息
					String index = sendBundle.getString("index");
					ratioInfo.setIndex(index);
					
					AppLog.d(TAG, "getRatioInfo bundle. ratio = " + ratio + " ;index = " + index);
					
				}				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return ratioInfo;
	}
	
	
	/**
	 * Turns a final result into display text and optional speech. Code 0 dispatches by data type
	 * to a handler returning a RemoteResultInfo; other codes map to fixed error strings. The text
	 * always ends up non-empty before addResultText. After that come the sound reset, a
	 * feedback-driven dismiss check, the auto-dismiss timer, and, for remote speakers, the spoken
	 * notice.
	 */
	@Override
	public void onRecognizeResult(int sessionId, ProtocolData protocolData) 
	{
		AppLog.d(TAG, "onRecognizeResult. protocolData = " + protocolData);
		RemoteResultInfo resultInfo = new RemoteResultInfo();
		forceShowAndNotDismiss(sessionId);
		
		String result = null;
		String spokenReult = null;
		boolean needSpoken = false;
		boolean isOpenMic = false;
		int nCruDataType = -1;
		
		// Reset before inspection, so error codes and a null protocol leave it at -1.
		// dealAutoDismissAfterResult then treats -1 as the default case, which posts no 12-second
		// dismiss.
		mCruDataType = -1;
				
		if (protocolData != null) {
			int code = protocolData.getCode();
			protocolData.getEmotion();
			switch (code) {
			case 0://解析成功
				int dataType = protocolData.getType();
				mCruDataType = dataType;
				AppLog.d(TAG, "onRecognizeResult. CODE_SUCCESS dataType = " + dataType);
				
				nCruDataType = dataType;
				
				// Routing: 1, 2, 9, 10, 11 and 15 go to full search; 3 to weather; 4 to feedback;
				// 5 and 6 to text with scene 6, 7 with scene 8, 8 with scene 7; 12 to definition;
				// 13 to ratio; 14 to AI text; 16 through 21 to AI; any other type to the default
				// handler.
				switch (dataType) {
				case 1:
				case 2:
				case 9:
				case 10:
				case 11:
				case 15:
				{
					resultInfo = dealDomainFullSearch(sessionId, protocolData);
				}break;
				
				/******************* weather *******************/
				case 3:
				{
					resultInfo = dealDomainWeather(sessionId, protocolData);
				}break;
				
				case 5:
				case 6:
				{
					resultInfo = dealDomainText(sessionId, 6, protocolData);
				}break;
				
				case 7:
				{
					resultInfo = dealDomainText(sessionId, 8, protocolData);
				}break;
				
				case 8:
				{
					resultInfo = dealDomainText(sessionId, 7, protocolData);
				}break;
				
				case 4:
				{
					resultInfo = dealDomainFeedback(sessionId, protocolData);
					
				}break;
				case 13:
				{
					resultInfo = dealDomainRatio(sessionId, 6, protocolData);
				}break;
					
				case 12:
				{
					resultInfo = dealDomainDefinition(sessionId, 6, protocolData);
				}break;
					
				case 14:
					resultInfo = dealDomainAiText(sessionId, 6, protocolData);
					break;
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				{
					resultInfo = dealDomainAI(sessionId, protocolData);
				}break;	
				
				default:
				{
					resultInfo = dealDomainDefault(sessionId, protocolData);
				}break;
				
				}
				
				AppLog.d(TAG, "onRecognizeResult remoteResultInfo = " + resultInfo);
				result = resultInfo.getResultText();
				spokenReult = resultInfo.getSpokenText();
				needSpoken = resultInfo.isNeedSpoken();
				isOpenMic = resultInfo.isOpenMic();
				
				// Fallback chain: the handler's text, else the protocol's written text. For
				// speech: the handler's spoken text, else the protocol's spoken text, else the
				// display text.
				if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(protocolData.getWrittenText())) {
					result = protocolData.getWrittenText();
				}
				
				if (TextUtils.isEmpty(spokenReult)) {
					if (!TextUtils.isEmpty(protocolData.getSpokenText())) {
						spokenReult = protocolData.getSpokenText();
					} else {
						spokenReult = result;
					}
					
				}
				break;
			case 2:// 麦克风错误
				AppLog.d(TAG, "onRecognizeResult CODE_RECORD_ERROR.");
				result = this.mContext.getString(R.string.mic_unavailable_text);
				spokenReult = result;
				break;

			case 4://没有识别到问题
				AppLog.d(TAG, "onRecognizeResult CODE_NO_QUESTION.");
				result = this.mContext.getString(R.string.asr_no_question_error_text_x1);
				spokenReult = result;
				
				CoreManager.getIController().getSessionManager().isYingshiPage();
				
				// With no question recognized, off the play page and with nothing on screen, a
				// recommendation refresh is queued at once. Any queued copy is removed first, so
				// only one is pending.
				if (!this.isPlayPage() && mMainResultContainer != null && mMainResultContainer.getChildCount() == 0) {
					if (mHandler != null) {
						mHandler.removeMessages(MESSAGE_Recommend);
						Message msg = Message.obtain();
						msg.what = MESSAGE_Recommend;
						msg.arg1 = UPDATE_SHOW_TYPE_RECOMMMEND;
						msg.obj = true;
						mHandler.sendMessage(msg);
					}
				} 
				
				break;
			case 3:// 服务错误
				AppLog.d(TAG, "onRecognizeResult CODE_NLP_ERROR.");
				ProtocolError error = (ProtocolError)protocolData.getData();
				// Defaults to 1 when no ProtocolError is attached, which selects the server-result
				// error text. Code 0 gives the no-network text; 2 and every other value give the
				// generic ASR error.
				int errorCode = 1;
				if (error != null) {
					errorCode = error.getCode();
				}
				
				if (errorCode == 2) {
					result = this.mContext.getString(R.string.asr_error_text);
				} else if (errorCode == 1) {
					result = this.mContext.getString(R.string.asr_server_result_error_text);
				} else if (errorCode == 0) {
					result = this.mContext.getString(R.string.asr_no_network_error_text);
				} else {
					result = this.mContext.getString(R.string.asr_error_text);
				}
				spokenReult = result;
			
				break;
			default:
				AppLog.d(TAG, "onRecognizeResult default.");
				result = this.mContext.getString(R.string.system_not_understand);					
				spokenReult = result;
				break;
			}
		} else {
			AppLog.d(TAG, "onRecognizeResult protocolData == null.");
			result = this.mContext.getString(R.string.system_not_understand);
			spokenReult = result;
		}
		
		// Guarantees non-empty display and spoken text, whatever the branch above left unset.
		if (TextUtils.isEmpty(result)) {
			result = this.mContext.getString(R.string.system_not_understand);
		}
		
		if (TextUtils.isEmpty(spokenReult)) {
			spokenReult = result;
		} 
			
		addResultText(result, sessionId, protocolData);	
		//每次onRecognizeResult完后，设置成非录音状态
		setSoundState(0);
		
		// Applies only to feedback results (type 4) when the session's feedback type is 2. The
		// dialog closes when the dialogue-manager JSON, as a string, contains Multimedia together
		// with Setup plus Definition or Aspectratio, or with Fullscreen plus Enter. These are
		// plain substring tests over the whole JSON text, so a match in any field counts.
		if (nCruDataType == 4) {
			
			int feedbackType = CoreManager.getIController().getSessionManager().getFeedbackType();
			
			if (feedbackType == 2) {
				ProtocolExtra extra = (ProtocolExtra)protocolData.getExtraData();
				if (extra != null) {
					Object dmResultJson = extra.dmResultJson;
					if (dmResultJson != null) {
						String dmResult = dmResultJson.toString();
						AppLog.d(TAG, "onRecognizeResult. dmResultJson = " + dmResult);
						if (!TextUtils.isEmpty(dmResult)) {
							
							if (dmResult.contains("Multimedia")) { // 视频结果
								// 清晰度或画面比例设置
								if (dmResult.contains("Setup") && (dmResult.contains("Definition") || dmResult.contains("Aspectratio"))) {
									dismiss();
								} 
								if (dmResult.contains("Fullscreen") && dmResult.contains("Enter")) { // 全屏播放
									dismiss();
								}
								
							}
						}
						
					}
				}
			}
			
		}
		
		// Runs even after a dismiss above, so a fresh dismiss message can be queued on the
		// handler.
		dealAutoDismissAfterResult();
		// Speech is sent back only for remote speaker sessions and only when the handler asked for
		// it. isOpenMic tells the client whether to reopen the far-field microphone.
		if (SessionID.isRemoteSpeakerDevices(sessionId)) {
			if (needSpoken) {
				CoreManager coreMgr = CoreManager.getCoreManager();
				String notice = CommUtils.sendNoticeToClient(spokenReult, isOpenMic);
				coreMgr.sendPackageToClient(null, notice, X1Utils.getCid());
				
			}
		}
	}
	
	
	/**
	 * Hides the old view and removes it from the container. The removal is wrapped so that a
	 * failure, including a null container, does not skip destroyManager or the final null
	 * assignment.
	 */
	protected void releaseOldResultManager() {
		if (mOldResultManager != null) {
			View oldView = mOldResultManager.getResultView();
			if (oldView != null) {
				oldView.clearAnimation();
				oldView.setVisibility(View.GONE);
				try {
					mMainResultContainer.removeView(oldView);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			mOldResultManager.destroyManager();
			AppLog.d(TAG, "releaseOldResultManager: " + mOldResultManager + ", view = " + oldView + " destroy view = " + mOldResultManager.getResultView());
			mOldResultManager = null;
		}		
	}
	
	/**
	 * Keeps at most one pending old manager. For example, if A is shown and B replaces it, old
	 * becomes A; when C then replaces B, A is destroyed and old becomes B. Passing the same
	 * manager again destroys nothing.
	 */
	private void setOldResultManager(IMainResultManager newResultManager) {
		if (mOldResultManager != null && mOldResultManager != newResultManager) {
			releaseOldResultManager();
		}
		mOldResultManager = newResultManager;
	}
	
	/**
	 * Called at the start of every session callback. It cancels the pending auto-dismiss and tips
	 * messages, and shows the dialog if it is hidden, which repeats show's background and volume
	 * setup.
	 */
	public void forceShowAndNotDismiss(int sessionId) {
		AppLog.d(TAG, "forceShowAndNotDismiss.");
		if (mHandler != null) {
			AppLog.d(TAG, "forceShowAndNotDismiss. remove: MESSAGE_DISMISS");
			mHandler.removeMessages(MESSAGE_DISMISS);
			mHandler.removeMessages(MESSAGE_TIPS);
		}
		if (!this.isShowing()) {
			this.show();
		}
	}
	
	/**
	 * Only key-down events are handled. On a play page each key press restarts the 20-second
	 * dismiss timer; elsewhere it only cancels the pending dismiss. The result view gets the event
	 * first; MENU falls through to BACK, and both close the dialog and consume the key.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {		
		
		AppLog.d(TAG, "dispatchKeyEvent. event.keyCode = " + event.getKeyCode());
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {	        			
			if (mHandler != null) {
				mHandler.removeMessages(MESSAGE_DISMISS);
				AppLog.d(TAG, "dispatchKeyEvent. send: MESSAGE_DISMISS.");
				if (isPlayPage()) {
					mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS, DURATION_DESTROY_DIALOG_DELAY);
				}
			}
	        
			boolean isHandled = false;
			if (mResultManager != null) {
				View view = mResultManager.getResultView();
				if (view != null) {
					isHandled = view.dispatchKeyEvent(event);
					if (isHandled) {						
						return true;
					}
				} 
			} 
			
			// 自己处理
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
			// 退出了
			case KeyEvent.KEYCODE_BACK:
				// 关闭对话框
				dismiss();
				return true;
			}		
        
		}				
		return super.dispatchKeyEvent(event);	
	}
	
	/**
	 * Close and hide both map to dismiss, so either runs the full release.
	 */
	@Override
	public void onDialogStateUpdate(DialogState dialogState) 
	{
		if (dialogState == DialogState.DIALOG_CLOSE 
				|| dialogState == DialogState.DIALOG_HIDE) {
			dismiss();
		}
	}
	/**
	 * Receives every handler message not handled above, including MESSAGE_Recommend with its
	 * UPDATE_SHOW_TYPE_* in arg1.
	 */
	protected abstract void handleOtherMessage(Message msg);
	
	protected abstract void setSoundState(int soundState);
	
	/**
	 * Called once per onRecognizeResult with the final non-empty text.
	 */
	protected abstract void addResultText(String tipsText, int sessionId, ProtocolData protocolData);
	protected abstract void addResultView(View resultView, int direction, ProtocolData protocolData);
	
	/**
	 * The definition and ratio handlers call this overload with needDelay false; the other
	 * handlers use the three-argument form.
	 */
	protected abstract void addResultView(View resultView, int direction, ProtocolData protocolData, boolean needDelay);
	
	/****************************************************主界面结果构造*************************************************************/
		
	/**
	 * 处理全网兜底有结果的情况
	 * 
	 * @param sessionId
	 * @param protocolData
	 * @return
	 */
	private RemoteResultInfo dealDomainFullSearch(int sessionId, ProtocolData protocolData)
	{	
		// Swaps in a new manager for the result type and adds its view. On a first search, type 15
		// shows the written text and other types the grant tip. Otherwise the written text is
		// shown, and for non-15 types the spoken text becomes the result tip while the TTS count
		// is positive; a count of 2, for instance, drops to 1. The mic reopens except when type 15
		// reports no far-field mic. With no view, the generic error is shown.
		AppLog.d(TAG, "dealDomainFullSearch start.");
		String result = "";
		String spokenReult = "";
		boolean isOpenMic = false;
		boolean needSpoken = false;
		RemoteResultInfo resultInfo = new RemoteResultInfo();
		
		// 设置老的资源管理类
		IMainResultManager oldResultManager = mResultManager;
		
		setOldResultManager(oldResultManager);
		
		mResultManager = mResultManagerFactory.createResultManager(this.mContext, protocolData.getType(), sessionId);
		mResultManager.setOnDialogListener(this);
						
		AppLog.d(TAG, "dealDomainFullSearch start.111111");
		View view = mResultManager.createResultView(sessionId, protocolData, CacheConsants.mUIStyle);
		AppLog.d(TAG, "dealDomainFullSearch start.222222");
		if (view != null) {
			addResultView(view, sessionId, protocolData);
			int ttsCount = 0;
			boolean isFirstSearch = false;
			isFirstSearch = X1Utils.isFirstSearch();
			
			if (isFirstSearch) {
				if (protocolData != null) {
					if (15 == protocolData.getType()) {
						result = protocolData.getWrittenText();
					} else {
						result = this.mContext.getString(R.string.x1_video_search_grant_tips);
					}
					
				}
				spokenReult = result;
				
			} else {
				if (protocolData != null) {
					result = protocolData.getWrittenText();
					spokenReult = result;
					if (15 != protocolData.getType()) {
						ttsCount = X1Utils.getTtsCount();
						if (ttsCount > 0) {
							X1Utils.setTtsCount(ttsCount - 1);
							spokenReult = this.mContext.getString(R.string.x1_video_search_result_tips);
						}
					} 
				}
			}
			
			needSpoken = true;
			isOpenMic = true;
			if (protocolData.getType() == 15) {
				isOpenMic = protocolData.isOpenFarMic();
			}
			
		} else {
			result = this.mContext.getString(R.string.asr_error_text);	
			isOpenMic = false;
			needSpoken = true;
		}
		
		AppLog.d(TAG, "dealDomainFullSearch start.333333");
		
		resultInfo.setResultText(result);
		resultInfo.setSpokenText(spokenReult);
		resultInfo.setNeedSpoken(needSpoken);
		resultInfo.setOpenMic(isOpenMic);
		
		return resultInfo;
		
	}
	
	/**
	 * 处理天气的情况
	 * 
	 * @param sessionId
	 * @param protocolData
	 * @return
	 */
	private RemoteResultInfo dealDomainWeather(int sessionId, ProtocolData protocolData) 
	{
		// Weather shows a fixed default title once its view is added. No spoken text is set, so
		// onRecognizeResult falls back to the protocol's spoken text or the title, and the mic
		// stays closed.
		AppLog.d(TAG, "dealDomainWeather start.");
		String result = null;
		boolean isOpenMic = false;
		boolean needSpoken = false;
		RemoteResultInfo resultInfo = new RemoteResultInfo();
		
		// 设置老的资源管理类
		IMainResultManager oldResultManager = mResultManager;
		
		setOldResultManager(oldResultManager);
		
		mResultManager = mResultManagerFactory
				.createResultManager(this.mContext, protocolData.getType(), sessionId);
		mResultManager.setOnDialogListener(this);
		
		View view = mResultManager.createResultView(sessionId, protocolData, CacheConsants.mUIStyle);
		if (view != null) {
			addResultView(view, sessionId, protocolData);
			result = ResUtils.getString(R.string.full_search_title_weather_default);
			
			needSpoken = true;
		} else {
			result = this.mContext.getString(R.string.asr_error_text);				
			
			needSpoken = true;
		}
		
		resultInfo.setResultText(result);
		resultInfo.setNeedSpoken(needSpoken);
		resultInfo.setOpenMic(isOpenMic);
		return resultInfo;
	}
		
	/**
	 * 处理全网兜底搜索无结果的情况
	 * 
	 * @param sessionId
	 * @param sceneId
	 * @return
	 */
	private RemoteResultInfo dealDomainText(int sessionId, int sceneId, ProtocolData protocolData) 
	{
		// The payload is read as a String and used directly, falling back to
		// system_not_understand. needSpoken stays false, so nothing is sent to a remote speaker
		// and no view or manager changes.
		AppLog.d(TAG, "dealDomainChat start.");
		String result = null;
		boolean isOpenMic = false;
		boolean needSpoken = false;
		RemoteResultInfo resultInfo = new RemoteResultInfo();
		
		Object data = protocolData.getData();
		result = (String) data;
		if (TextUtils.isEmpty(result)) {
			result = this.mContext.getString(R.string.system_not_understand);				
		}
		
		resultInfo.setResultText(result);
		resultInfo.setNeedSpoken(needSpoken);
		resultInfo.setOpenMic(isOpenMic);
		return resultInfo;		
	}
	
	/**
	 * 处理AI文本结果的情况
	 * 
	 * @param sessionId
	 * @param sceneId
	 * @return
	 */
	private RemoteResultInfo dealDomainAiText(int sessionId, int sceneId, ProtocolData protocolData) 
	{
		// Same handling as dealDomainText: string payload, fallback text, no speech.
		AppLog.d(TAG, "dealDomainAiText start.");
		String result = null;
		boolean isOpenMic = false;
		boolean needSpoken = false;
		RemoteResultInfo resultInfo = new RemoteResultInfo();
		
		Object data = protocolData.getData();
		result = (String) data;
		if (TextUtils.isEmpty(result)) {
			result = this.mContext.getString(R.string.system_not_understand);				
		}
		
		resultInfo.setResultText(result);
		resultInfo.setNeedSpoken(needSpoken);
		resultInfo.setOpenMic(isOpenMic);
		return resultInfo;		
	}
	
	
	/**
	 * 处理清晰度的情况
	 * 
	 * @param sessionId
	 * @param protocolData
	 * @return
	 */
	private RemoteResultInfo dealDomainDefinition(int sessionId, int sceneId, ProtocolData protocolData) 
	{
		// The view is added without delay. Speech and mic reopening are requested only when the
		// protocol carries written text; otherwise the fallback text is shown silently.
		AppLog.d(TAG, "dealDomainDefinition start.");
		String result = null;
		boolean isOpenMic = false;
		boolean needSpoken = false;
		RemoteResultInfo resultInfo = new RemoteResultInfo();
		// 设置老的资源管理类
		IMainResultManager oldResultManager = mResultManager;
		
		setOldResultManager(oldResultManager);
		
		mResultManager = mResultManagerFactory.createResultManager(this.mContext, protocolData.getType(), sessionId);
		mResultManager.setOnDialogListener(this);
		View view = mResultManager.createResultView(sessionId, protocolData, CacheConsants.mUIStyle);
		if (view != null) {
			addResultView(view, sessionId, protocolData, false);
		} 
		
		result = protocolData.getWrittenText();
		if (!TextUtils.isEmpty(result)) {
			needSpoken = true;
			isOpenMic = true;
		} else {
			result = this.mContext.getString(R.string.system_not_understand);				
		}
		
		resultInfo.setResultText(result);
		resultInfo.setNeedSpoken(needSpoken);
		resultInfo.setOpenMic(isOpenMic);
		return resultInfo;
	}
		
	
	/**
	 * 处理画面比例的情况
	 * 
	 * @param sessionId
	 * @param protocolData
	 * @return
	 */
	private RemoteResultInfo dealDomainRatio(int sessionId, int sceneId, ProtocolData protocolData) 
	{
		// Mirrors dealDomainDefinition for aspect-ratio results, including the no-delay insertion
		// and the written-text-driven speech.
		AppLog.d(TAG, "dealDomainRatio start.");
		String result = null;
		boolean isOpenMic = false;
		boolean needSpoken = false;
		RemoteResultInfo resultInfo = new RemoteResultInfo();
		// 设置老的资源管理类
		IMainResultManager oldResultManager = mResultManager;
		
		setOldResultManager(oldResultManager);
		
		mResultManager = mResultManagerFactory
				.createResultManager(this.mContext, protocolData.getType(), sessionId);
		mResultManager.setOnDialogListener(this);
		View view = mResultManager.createResultView(sessionId, protocolData, CacheConsants.mUIStyle);
		if (view != null) {
			addResultView(view, sessionId, protocolData, false);
		}
		
		result = protocolData.getWrittenText();
		if (!TextUtils.isEmpty(result)) {
			needSpoken = true;
			isOpenMic = true;
		} else {
			result = this.mContext.getString(R.string.system_not_understand);				
		}
		
		resultInfo.setResultText(result);
		resultInfo.setNeedSpoken(needSpoken);
		resultInfo.setOpenMic(isOpenMic);
		return resultInfo;		
	}
	
		
	/**
	 * 处理继续说的情况
	 * 
	 * @param sessionId
	 * @param protocolData
	 * @return
	 */
	private RemoteResultInfo dealDomainFeedback(int sessionId, ProtocolData protocolData) 
	{
		// No view is created, so the current manager stays. Speech is requested only when spoken
		// text exists, and the mic state follows the protocol's far-field flag.
		AppLog.d(TAG, "dealDomainFeedback start.");
		String result = null;
		boolean isOpenMic = false;
		boolean needSpoken = false;
		RemoteResultInfo resultInfo = new RemoteResultInfo();
		
		result = protocolData.getWrittenText();
		
		if (!TextUtils.isEmpty(result)) {
			String spokenText = protocolData.getSpokenText();
			if (!TextUtils.isEmpty(spokenText)) {
				needSpoken = true;
			}
			isOpenMic = protocolData.isOpenFarMic();
		} else {
			result = this.mContext.getString(R.string.system_not_understand);				
		}
		
		resultInfo.setResultText(result);
		resultInfo.setNeedSpoken(needSpoken);
		resultInfo.setOpenMic(isOpenMic);
		return resultInfo;
	}
	
	
	private RemoteResultInfo dealDomainDefault(int sessionId, ProtocolData protocolData)
	{
		// Chooses a message from the domain, compared case-insensitively. flight_ticket gets the
		// result-error text. Any domain with a command, and tv_channel, alitv_setting or
		// tv_command, get no_support_action; everything else, including an empty domain, gets
		// system_not_understand. No manager or view is created.
		AppLog.d(TAG, "dealDomainDefault start.");
		String result = null;
		boolean isOpenMic = false;
		boolean needSpoken = false;
		RemoteResultInfo resultInfo = new RemoteResultInfo();
		String domain = protocolData.getDomain();
		
		if (TextUtils.isEmpty(domain)) {
			result = this.mContext.getString(R.string.system_not_understand);
			
		} else {
			if (StrUtils.equalsIgnoreCase(domain, "flight_ticket")) {
				// 搜索结果有错哦,我们一会儿改.
				result = this.mContext.getString(R.string.asr_error_result);	
			} else if (protocolData.isHasCommand()) {
				// 当前不支持该动作
				result = this.mContext.getString(R.string.no_support_action);				
			} else {
				if (StrUtils.equalsIgnoreCase(domain, "tv_channel")) {
					// 当前不支持该动作
					result = this.mContext.getString(R.string.no_support_action);	
				} else 	if (StrUtils.equalsIgnoreCase(domain, "alitv_setting") || StrUtils.equalsIgnoreCase(domain, "tv_command")) {
					// 当前不支持该动作
					result = this.mContext.getString(R.string.no_support_action);	
				} else {
					result = this.mContext.getString(R.string.system_not_understand);			
				}
			}
		}
		
		addResultText(result, sessionId, protocolData);		
		resultInfo.setResultText(result);
		resultInfo.setNeedSpoken(needSpoken);
		resultInfo.setOpenMic(isOpenMic);
		return resultInfo;
	}
	
	/**
	 * 处理AI的情况
	 * 
	 * @param sessionId
	 * @param protocolData
	 * @return
	 */
	private RemoteResultInfo dealDomainAI(int sessionId, ProtocolData protocolData) 
	{
		// Speech is always requested and the mic follows the far-field flag. The written text is
		// kept when a view is created, and replaced by the generic error when the view is null.
		AppLog.d(TAG, "dealDomainAITakeoutDish start.");
		String result = null;
		boolean isOpenMic = false;
		boolean needSpoken = true;
		RemoteResultInfo resultInfo = new RemoteResultInfo();
				
		isOpenMic = protocolData.isOpenFarMic();
		
		// 设置老的资源管理类
		IMainResultManager oldResultManager = mResultManager;
		
		setOldResultManager(oldResultManager);
		
		mResultManager = mResultManagerFactory.createResultManager(this.mContext, protocolData.getType(), sessionId);
		mResultManager.setOnDialogListener(this);
		
		View view = mResultManager.createResultView(sessionId, protocolData, CacheConsants.mUIStyle);
		
		result = protocolData.getWrittenText();
		if (view != null) {					
			addResultView(view, sessionId, protocolData);			
			
		} else {
			result = this.mContext.getString(R.string.asr_error_text);
		}		
				
		resultInfo.setResultText(result);
		resultInfo.setNeedSpoken(needSpoken);
		resultInfo.setOpenMic(isOpenMic);		
		
		return resultInfo;
		
	}
	
	/****************************************************主界面结果构造结束*************************************************************/
		
	/**
	 * 当前结果的数据类型
	 */	
	private int mCruDataType;
	/**
	 * Each call starts a new thread, so the scene-info query stays off the handler thread. The
	 * page type comes from the client business data, defaulting to PAGE_TYPE_DEFAULT when that is
	 * empty. The message is posted even when no general info came back, in which case obj is null.
	 */
	private void querySelectionList(final int sessionId, final ProtocolData finalProtocolData, final String commandDomain,
            final String command, final JSONObject commandParams) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				 VideoSelectionInfo videoSelectionInfo = getGeneralInfo(commandDomain, command, commandParams);				
				 String gerenalInfo = videoSelectionInfo.getGeneral();
				 
				 String curIndex = videoSelectionInfo.getIndex();
				
				 ProtocolData protocolData = null;
				 int msgWhat = MESSAGE_Video_Selection;				
				 AppLog.d(TAG, "querySelectionList. videoSelectionInfo = " + videoSelectionInfo);
				 if (!TextUtils.isEmpty(gerenalInfo)) {
					 String clientBusinessData = CoreManager.getIController().getSessionManager().getClientBusinessData();
					 
					 AppContextType.PageType pageType = AppContextType.PageType.PAGE_TYPE_DEFAULT;
					 if (!TextUtils.isEmpty(clientBusinessData)) {
						 pageType = X1Utils.getPageTypeFromClientBusinessData(clientBusinessData);
					 }
					
					 protocolData = ProtocolDataBuilder.parserSelection(pageType, finalProtocolData, gerenalInfo, curIndex);						
				 
				 } 
				
				AppLog.e(TAG, "querySelectionList protocolData = " + protocolData );
				if (mHandler != null) {
					AppLog.d(TAG, "onRecognizeResult. send: MESSAGE show history or favor.");					

					Message message = new Message();
					message.what = msgWhat;
					message.obj = protocolData;
					message.arg1 = sessionId;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * With blur requested, a cached blur drawable wins over the resource. A resource id of 0 or
	 * less leaves the background unchanged. Any Throwable is swallowed, so a missing window only
	 * logs a trace.
	 */
	protected void setBackground(boolean isBlur, int defaultResId) {
		try {
			Window window = getWindow();
			if (isBlur) {
				if (mBlurBg != null) {
					window.setBackgroundDrawable(mBlurBg);
				} else {
					if (defaultResId > 0) {
						window.setBackgroundDrawableResource(defaultResId);
					}
				}

			} else {
				if (defaultResId > 0) {
					window.setBackgroundDrawableResource(defaultResId);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	 /**
     * 处理退出详情页事件
     */
    protected void dealExitDetailMessage() {
    	// Removes any queued recommendation message first, so only one exit refresh is pending.
    	AppLog.e(TAG, "dealExitDetailMessage.");
		if (mHandler != null) {
			mHandler.removeMessages(MESSAGE_Recommend);
			Message msg = Message.obtain();
			msg.what = MESSAGE_Recommend;
			msg.arg1 = BaseDialog.UPDATE_SHOW_TYPE_EXIT_PLAY;
			msg.obj = true;
			mHandler.sendMessage(msg);
		}
    }
    
    /**
     * 处理结果后自动退出
     */
    protected void dealAutoDismissAfterResult() {
    	// Timer choice: on a play page, 9 s when nothing is shown and 20 s otherwise. Off a play
    	// page, 9 s when nothing is shown; with results shown, 12 s only for data types 4–8 and
    	// 12–14, so a full-search result (type 1, say) posts no auto-dismiss at all.
    	if (mHandler != null) {
    		mHandler.removeMessages(MESSAGE_DISMISS);
    		int autoDelayTime = 9000;
    		if (this.isPlayPage()) {
    			if (mMainResultContainer != null && mMainResultContainer.getChildCount() == 0) {
    				mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS, autoDelayTime);
    				
    			} else {
    				mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS, DURATION_DESTROY_DIALOG_DELAY);
    			}
    		} else {
    			if (mMainResultContainer != null && mMainResultContainer.getChildCount() == 0) {
    				mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS, autoDelayTime);
    			} else {
    				switch (mCruDataType) {
	    			case 4:
	    			case 5:
	    			case 6:
	    			case 7:
	    			case 8:
	    			case 12:
	    			case 13:
	    			case 14:
	     				mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS, 12000);
	    				break;
	
	    			default:
	    				break;
	    			}
    			}
    		}
		}
    }
    
    /**
     * Returns false when the session has no client business data; otherwise it asks X1Utils
     * whether the parsed page type is a play page.
     */
    protected boolean isPlayPage() {
    	boolean isPlayPage = false;
    	String clientBusinessData = CoreManager.getIController().getSessionManager().getClientBusinessData();   
    	
    	if (!TextUtils.isEmpty(clientBusinessData)) {
    		AppContextType.PageType pageType = X1Utils.getPageTypeFromClientBusinessData(clientBusinessData);
    		isPlayPage = X1Utils.isPlayPage(pageType);
    	}
		return isPlayPage;
    }
		
}
