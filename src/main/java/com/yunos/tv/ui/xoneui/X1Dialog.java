/*
 * Shows a full-screen overlay dialog that drives a bottom title bar through a speech session:
 * scene tips when shown, live recognized words while streaming, and result views or text once a
 * result arrives. Scene tips come from SceneTipsManager by numeric scene id, chosen from the
 * dialog type or from app-context bundles sent to onDeviceStatus. Some paths also send a TTS
 * notice to the client through CoreManager. Delayed handler messages 100002 and 100005 are posted
 * and cancelled here and shared with BaseDialog's handler. The static CacheConsants.soundPageType
 * is updated each time a result view is added.
 */
package com.yunos.tv.ui.xoneui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.yunos.tv.cachemanager.manager.AppManager;
import com.yunos.tv.cachemanager.manager.SceneTipsManager;
import com.yunos.tv.cachemanager.model.SceneInfo;
import com.yunos.tv.cachemanager.model.SceneTipInfo;
import com.yunos.tv.cachemanager.utils.AppContextType;
import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.cachemanager.utils.CommUtils;
import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.kernel.ui.IUIManager;
import com.yunos.tv.ui.xoneui.common.interfaces.IResultPropertyListener;
import com.yunos.tv.ui.xoneui.common.interfaces.IX1ManagerCallBack;
import com.yunos.tv.ui.xoneui.common.widget.BottomTitleBar;
import com.yunos.tv.ui.xoneui.result.X1ResultManagerFactory;
import com.yunos.tv.ui.xoneui.resultview.RemoteResultInfo;
import com.yunos.tv.ui.xoneui.utils.X1Utils;
import com.yunos.tv.utils.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class X1Dialog extends BaseDialog implements IResultPropertyListener {

    private static final String TAG = "X1Dialog";
    /**
     * Factor given to every DecelerateInterpolator in the appear animation; the higher it is, the
     * more the motion slows near the end.
     */
    private static final float INTERPOLATOR_INT = 3f;
    /**
     * Length in milliseconds of both the fade and the slide in startAppearAnimation.
     */
    private static final int Duration_Time = 400;
    public static final int MESSAGE_DISMISS_TIP_DIALOG = 10005;

    private static final int RECOMMEND_BIG_COUNT = 2;
    private static final int RECOMMEND_SMALL_COUNT = 5;

    private BottomTitleBar mTitleBar;
    private IX1ManagerCallBack callBack;
    private SceneTipsManager mSceneTipsManager;

    /**
     * Maps a greeting's resource string (used as key) to the date, as yyyy-MM-dd, it was last
     * recorded, so getPreTips can limit each greeting to once per period; it lives only as long as
     * this dialog instance.
     */
    private HashMap<String, String> mPreTipsMap = new HashMap<String, String>();


    public X1Dialog(Context context, final IUIManager uiManager) {
        super(context, uiManager);
        // The manager comes back untyped and is cast here; every scene lookup in this class goes
        // through it, so it must be set before init or any update runs.
        mSceneTipsManager = (SceneTipsManager) AppManager.getManager(mContext, 1);
        // Assigns the inherited factory field before init so later result handling in the base
        // class can use X1 result managers.
        mResultManagerFactory = new X1ResultManagerFactory();
        init();
    }

    protected void init() {
        // Inflating the layout must come before the findViewById calls below, which fill the title
        // bar and the inherited result container field.
        setContentView(R.layout.dialog_speaker_main);

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();

        // A toast-type window lets the dialog appear above other apps, and MATCH_PARENT on both
        // axes makes it cover the whole screen.
        lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);

        mTitleBar = (BottomTitleBar)findViewById(R.id.main_dialog_titlebar);
        mMainResultContainer = (FrameLayout)findViewById(R.id.main_dialog_result_container);
    }

    @Override
    public void show() {
        // super.show() runs first so the window exists before the title bar is updated; type 0
        // picks the scene from isPlayPage in updateShow.
        super.show();
        int type = 0;
        boolean updateTitleBar = true;
        updateShow(type, updateTitleBar);
    }

    /**
     * The callback may stay null; dealEnterDetailMessage then skips the tips dialog but still
     * sends its TTS notice.
     */
    public void setCallBack (IX1ManagerCallBack callBack) {
        this.callBack = callBack;

    }


    @Override
    public void updateShow(int type, boolean updateTitleBar) {
        AppLog.d(TAG, "updateShow.");
        // Any type other than 0 or 2 leaves the scene id at 0, which is still passed to
        // getSceneInfo; for type 1 the tip is replaced below in any case.
        int sceneId = 0;
        switch (type) {
            case 0:
                boolean isPlayPage = isPlayPage();
                if (isPlayPage) {
                    sceneId = 109;
                } else {
                    sceneId = 108;
                }
                break;
            case 2:
                sceneId = 119;
                break;
        }
        // A null SceneInfo or an empty tip string both end in the x1_recommend_tips fallback.
        SceneInfo sceneInfo = mSceneTipsManager.getSceneInfo(sceneId, mSessionId, CacheConsants.UIStyle.NORMAL);
        String tips = null;
        if (sceneInfo != null) {
             tips = sceneInfo.getString(mSessionId, CacheConsants.UIStyle.NORMAL);
        }
        AppLog.d(TAG, "show tips = " + tips);

        if (TextUtils.isEmpty(tips)) {
            tips = mContext.getString(R.string.x1_recommend_tips);
        } else {
            // prefix the main-page tips with a greeting
            if (sceneId == 108) {
                String pre = getPreTips();
                tips = pre + tips;
            }
        }
         String text = String.format(ResUtils.getString(R.string.asr_question_text_string_with_quote),
                    mContext.getResources().getString(R.string.hello_x1));
        // Type 1 always overrides whatever tip was found with the no-question text.
        if (type == 1) {
            tips = mContext.getString(R.string.asr_no_question_error_text_x1_recommend);
        }

        // When updateTitleBar is false (as in the repeating 100005 message after its first run),
        // the title bar keeps its current text and only the base-class update runs.
        if (updateTitleBar) {
            mTitleBar.updateResponText(tips);
            mTitleBar.updateReceiveTx("");
            mTitleBar.chanageTextAlpha(false);

            setSoundState(0);
            setBackground(false, R.drawable.half_screen_bg);
            mTitleBar.startMarquee();

        }

        super.updateShow(type, updateTitleBar);
    }

    @Override
    public void onRecordStart(int sessionid) {
        super.onRecordStart(sessionid);
    }

    @Override
    public void onStreaming(int sessionid, String words, boolean vadStatus) {
        super.onStreaming(sessionid, words, vadStatus);
        AppLog.d(TAG, "streamText = " + words);
        String streamText = words;
        // Removes only ASCII spaces from non-empty text, so "hello world" is shown as
        // "helloworld"; null or empty words go through as they are.
        if (!TextUtils.isEmpty(words)) {
            streamText = words.replaceAll(" ","");
        }

        // Calling chanageTextAlpha(true) here and false in updateShow and addResultText switches
        // the title bar's text style between live recognition and final text.
        mTitleBar.chanageTextAlpha(true);
        mTitleBar.updateVerbatimText( String.format(ResUtils.getString(R.string.asr_question_text_string_with_quote),
                streamText));
    }

    @Override
    public void onVolume(int sessionid, int volume) {
        super.onVolume(sessionid, volume);
    }

    @Override
    public void onRecordStop(int sessionid) {
        super.onRecordStop(sessionid);
    }

    @Override
    public ReturnCode onPretreatedResult(int viewType, ProtocolData localdata,
                                         String command, String operation, JSONObject parms, String question) {
        return super.onPretreatedResult(viewType, localdata, command, operation, parms, question);
    }

    @Override
    public void onRecognizeResult(int viewType, ProtocolData data) {
        super.onRecognizeResult(viewType, data);
        // The marquee restarts after every recognition result so long response text keeps
        // scrolling.
        mTitleBar.startMarquee();
    }

    //主要是获取场景
    @Override
    public void onDeviceStatus(int type, Object arg, int cid) {

        // Only type 4 is handled; every other status is ignored.
        switch (type) {
            //Note: update application context
            case 4:
                // The bundle must carry String values under sceneType, pageType and payType, since
                // each get is cast to String; a non-String value throws ClassCastException.
                if (arg != null && (arg instanceof Bundle)) {
                    Bundle bundle = (Bundle) arg;
                    String sceneTypeStr = (String) bundle.get("sceneType");
                    AppContextType.SceneType sceneType = null;
                    // Empty sceneType and payType strings are treated as absent, but pageType is
                    // only checked for null, so an empty pageType string still reaches
                    // valueOfPageType.
                    if (!TextUtils.isEmpty(sceneTypeStr)) {
                        sceneType = AppContextType.SceneType.valueOfSceneType(sceneTypeStr);
                    }
                    String pageTypeStr = (String) bundle.get("pageType");
                    AppContextType.PageType pageType = null;
                    if (pageTypeStr != null) {
                        pageType = AppContextType.PageType.valueOfPageType(pageTypeStr);
                    }
                    String payTypeStr = (String) bundle.get("payType");
                    AppContextType.PayType payType = null;
                    if (!TextUtils.isEmpty(payTypeStr)) {
                        payType = AppContextType.PayType.valueOfPayType(payTypeStr);
                    }

                    AppLog.d(TAG, "updateAppScene sceneTypeStr = " + sceneTypeStr + " ;sceneType:" + sceneType
                        + " ;pageTypeStr = " + pageTypeStr + " ;pageType = " + pageType + " ;payTypeStr = " + payTypeStr
                        + " ;payType = " + payType);

                    //根据场景进行处理
                    if (sceneType != null) {
                        switch (sceneType) {
                            case ENTER_DETAIL:
                                dealEnterDetailMessage(pageType, payType);
                                break;
                            case EXIT_DETAIL:
                                dealExitDetailMessage();
                                break;
                            // Both the pause and the tail buy-dialog scenes go to the same
                            // handler; which tip is used depends only on payType.
                            case POPUP_BUY_DIALOG_PAUSE:
                                dealPopupBuyDialogMessage(pageType, payType);
                                break;
                            case POPUP_BUY_DIALOG_TAIL:
                                dealPopupBuyDialogMessage(pageType, payType);
                                break;
                            default:
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void dismiss() {
        AppLog.d(TAG, "dismiss.");
        // The title bar is reset and its marquee stopped before the base dismiss so the next show
        // starts from blank text.
        mTitleBar.reset();
        mTitleBar.stopMarquee();
        super.dismiss();
    }

    @Override
    public void sendTipsMessageDelay(int type, int sessionid) {

    }

    @Override
    public void sendDisappearMessageDelay() {
        AppLog.d(TAG, "sendDisappearMessageDelay.");
        if (mHandler != null) {
            // Posts message 100002 after 3 seconds; removeDisappearMessage cancels it together
            // with the 20-second one posted by dealPopupBuyDialogMessage, since both use the same
            // code.
            mHandler.sendEmptyMessageDelayed(100002, 3 * 1000);
        }
    }
    @Override
    public void removeTipMessage() {
    }

    @Override
    public void removeDisappearMessage() {
        AppLog.d(TAG, "removeDisappearMessage.");
        if(mHandler != null){
            // removeMessages drops every pending 100002 regardless of who posted it.
            mHandler.removeMessages(100002);
        }
    }

    @Override
    protected void addResultView(View resultview, int viewType, ProtocolData data) {
        // Views added without a size flag are treated as full screen and get the full-screen layer
        // background.
        addResultView(resultview, viewType, data, true);

    }

    @Override
    protected void addResultView(View resultview, int viewType, ProtocolData data,
                                 boolean isFull) {
        if (resultview != null) {
            AppLog.d(TAG, "addResultView");
            // A view can belong to only one parent, so it is detached from any previous ViewGroup
            // first; otherwise addView below would throw IllegalStateException.
            ViewParent parent = resultview.getParent();
            if (parent != null) {
                try {
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(resultview);
                    }
                    AppLog.e(TAG, "view has been added in groupview: " + parent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mMainResultContainer != null) {
                int count = mMainResultContainer.getChildCount();
                Log.d(TAG, "childCount = " + count);
                // The background is chosen by isFull: the full-screen layer for full results, the
                // bottom tips background otherwise.
                if (isFull) {
                    setBackground(false, R.drawable.main_dialog_full_screen_layer_bg);
                } else {
                    setBackground(false, R.drawable.film_tips_bottom_bg);
                }
            }

            if (mMainResultContainer != null) {
                // The container is cleared first so it holds at most the newest result view, which
                // then fades and slides in.
                clearContainer();
                mMainResultContainer.addView(resultview);
                startAppearAnimation(resultview);
                // Passing data here sets the global sound page type from the response type before
                // the old result manager is released.
                setResultSoundPageType(data);
            }

            releaseOldResultManager();

            // data must not be null once resultview is non-null, because getType is called without
            // a check.
            int responseType = data.getType();

            switch (responseType) {
            case 1:
            case 2:
            case 3:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                // Listed response types cancel the repeating 100005 message; types 2 and 21 differ
                // between this list and setResultSoundPageType: type 2 is listed here but maps to
                // the default command page type, and 21 maps to a page type but is not listed
                // here.
                if (mHandler != null) {
                    mHandler.removeMessages(100005);
                }
                break;
            default:
                break;
            }
        }
    }

    private void startAppearAnimation(View v) {
        AppLog.d(TAG, "startAppearAnimation.");
        // Passing false lets the fade and the slide each keep their own interpolator instead of
        // sharing the set's.
        final AnimationSet am = new AnimationSet(false);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setFillAfter(true);
        alpha.setDuration(Duration_Time);
        alpha.setInterpolator(new DecelerateInterpolator(INTERPOLATOR_INT));
        am.addAnimation(alpha);
        // The view starts 60 pixels below its final spot and rises to 0 while fading from
        // transparent to opaque over 400 ms; setFillAfter keeps the final state after the
        // animation ends.
        TranslateAnimation trans = new TranslateAnimation(0, 0, 60, 0);
        trans.setFillAfter(true);
        trans.setDuration(Duration_Time);
        trans.setInterpolator(new DecelerateInterpolator(INTERPOLATOR_INT));
        am.addAnimation(trans);
        if (v != null) {
            v.startAnimation(am);
        }
    }

    @Override
    protected void addResultText(String text, int viewType, ProtocolData data) {
        // Text results go only to the title bar's response line, in the same style as the tips set
        // in updateShow.
        mTitleBar.chanageTextAlpha(false);
        mTitleBar.updateResponText(text);

    }

    @Override
    public void handleOtherMessage(Message msg) {
        AppLog.d(TAG, "msg.what = " + msg.what);
        switch (msg.what) {
            case 100005:
                int type = msg.arg1;
                // msg.obj must hold a Boolean; a null or other object would fail on the cast or
                // unboxing.
                boolean updateTitleBar = (Boolean) msg.obj;
                // Forces the dialog visible before refreshing, so the scene tip appears even if
                // the dialog was hiding.
                forceShowAndNotDismiss(0);
                updateShow(type, updateTitleBar);
                //处理推荐的结果
                dealRecommend();

                if (mHandler != null) {
                    // Any pending 100002 and any stray 100005 are removed before the repost, so
                    // only one 100005 is queued and it fires again every 30 seconds; obj false
                    // means later runs skip the title bar update.
                    mHandler.removeMessages(100002);
                    mHandler.removeMessages(100005);
                    Message message = Message.obtain();
                    message.what = 100005;
                    message.arg1 = type;
                    message.obj = false;
                    mHandler.sendMessageDelayed(message, 30 * 1000);
                }
                break;
        }
    }


    @Override
    public int getDialogCid() {
        // The same cid is used when sending TTS notices to the client, so dialog and notices
        // address the same target.
        return X1Utils.getCid();
    }

    /**
     * 进入详情页时，构建当前需要播报tts的业务场景
     * @param pageType
     *            页面类型,详情页详情播放，详情页全屏播放
     */
    private void dealEnterDetailMessage(AppContextType.PageType pageType, AppContextType.PayType payType) {

        AppLog.d(TAG, "dealEnterDetailMessage pageType = " + pageType + " ;payType = " + payType);

        boolean isShow = false;
        int sceneId;

        // Only free or VIP viewing chooses the scene by page type; any other payType, including
        // null, uses scene 107 and the VIP counter.
        if (payType == AppContextType.PayType.WATCH_BY_FREE || payType == AppContextType.PayType.WATCH_BY_VIP) {

            // A null pageType is treated as the default page type, so it counts against the
            // "other" counter with scene 106.
            switch (pageType == null ? AppContextType.PageType.PAGE_TYPE_DEFAULT : pageType) {
                case PAGE_TYPE_VERIETY_SHOW_DETAIL_PLAY:
                case PAGE_TYPE_VERIETY_SHOW_FULL_PLAY:
                    sceneId = 105;
                    // Each counter in X1Utils caps how many times this tip may appear: a stored
                    // count of 2 lets it show, stored as 1, then show again, stored as 0, and
                    // after that isShow stays false.
                    int enterVerietyCount = X1Utils.getEnterVerietyCount();
                    AppLog.d(TAG, "dealEnterDetailMessage enterVerietyCount = " + enterVerietyCount);
                    if (enterVerietyCount > 0) {
                        isShow = true;
                        //减去使用次数
                        X1Utils.setEnterVerietyCount(enterVerietyCount - 1);
                    }
                    break;
                case PAGE_TYPE_SERIES_DETAIL_PLAY:
                case PAGE_TYPE_SERIES_FULL_PLAY:
                    sceneId = 104;
                    int enterSeriesCount = X1Utils.getEnterSeriesCount();
                    AppLog.d(TAG, "dealEnterDetailMessage enterSeriesCount = " + enterSeriesCount);
                    if (enterSeriesCount > 0) {
                        isShow = true;
                        X1Utils.setEnterSeriesCount(enterSeriesCount - 1);
                    }
                    break;
                default:
                    sceneId = 106;
                    int enterOtherCount = X1Utils.getEnterOtherCount();
                    AppLog.d(TAG, "dealEnterDetailMessage enterOtherCount = " + enterOtherCount);
                    if (enterOtherCount > 0) {
                        isShow = true;
                        X1Utils.setEnterOtherCount(enterOtherCount - 1);
                    }
                    break;
            }

        } else {
            sceneId = 107;
            int enterVipCount = X1Utils.getEnterVipCount();
            AppLog.d(TAG, "dealEnterDetailMessage enterVipCount = " + enterVipCount);
            if (enterVipCount > 0) {
                isShow = true;
                X1Utils.setEnterVipCount(enterVipCount - 1);
            }
        }

        AppLog.d(TAG, "dealEnterDetailMessage sceneId = " + sceneId + " ;isShow = " + isShow);

        if (isShow) {
            SceneInfo sceneInfo = mSceneTipsManager.getSceneInfo(sceneId, mSessionId, CacheConsants.UIStyle.NORMAL);
            if (sceneInfo == null) {
                AppLog.d(TAG, "dealEnterDetailMessage sceneInfo == null.");
                return;
            }

            String titleText = mContext.getString(R.string.x1_can_help_you);
            String tts = null;
            boolean isOpenFarMic = false;

            final int COUNT = 3;
            List<String> contentList = new ArrayList<String>();;
            // Asks for up to three tips for the current session.
            List<SceneTipInfo> sceneTipInfos = sceneInfo.getSceneTipInfo(mSessionId, CacheConsants.UIStyle.NORMAL, COUNT, null);
            if (sceneTipInfos == null || sceneTipInfos.size() == 0) {
                return;
            }
            for (int i = 0; i < sceneTipInfos.size(); i++) {
                AppLog.d(TAG, "dealEnterDetailMessage i = " + i);
                SceneTipInfo sceneTipInfo = sceneTipInfos.get(i);
                String tip = sceneTipInfo.getTip();
                // The loop stops at the first empty tip, so tips after it are dropped; if the very
                // first is empty, contentList stays empty but is still passed to the callback.
                if (TextUtils.isEmpty(tip)) {
                    AppLog.d(TAG, "dealEnterDetailMessage tip == null.");
                    break;
                }
                contentList.add(tip);

                // The first tip with a non-empty TTS supplies both the spoken text and the far-mic
                // flag; later tips never replace them.
                if (TextUtils.isEmpty(tts)) {
                    tts = sceneTipInfo.getTts();
                    isOpenFarMic = sceneTipInfo.isOpenFarMic();
                }
            }
            //调用回调弹出提示框
            if (callBack != null) {
                callBack.showTipsDialog(titleText, contentList);
            }

            if (TextUtils.isEmpty(tts)) {
                AppLog.d(TAG, "dealEnterDetailMessage tts == null.");
                return;
            }
            CoreManager coreManager = CoreManager.getCoreManager();
            // The notice is sent only after the tips dialog was requested, and only when some tip
            // carried TTS.
            coreManager.sendPackageToClient(null, CommUtils.sendNoticeToClient(tts, isOpenFarMic), X1Utils.getCid());
        }

    }

    /**
     * 用户暂停播放到视频时，构建当前需要播报tts的业务场景
     * @param pageType
     *            页面类型,详情页详情播放，详情页全屏播放
     */
    private void dealPopupBuyDialogMessage(AppContextType.PageType pageType, AppContextType.PayType payType) {

        AppLog.d(TAG, "dealPopupBuyDialogMessage pageType = " + pageType + " ;payType = " + payType);

        // 110 is the default, used both for BUY_VIP and for a null or unlisted payType.
        int sceneId = 110;

        //根据商品类型，对应相应的场景
        if (payType != null) {
            switch (payType) {
                case BUY_VIP:
                    sceneId = 110;
                    break;
                case BUY_SINGLE:
                    sceneId = 111;
                    break;
                case BUY_VIP_SINGLE:
                    sceneId = 112;
                    break;
                case BUY_TICKET_SINGLE:
                    sceneId = 113;
                    break;
                case BUY_VIP_TICKET_SINGLE:
                    sceneId = 114;
                    break;
                default:
            }
        }


        AppLog.d(TAG, "dealPopupBuyDialogMessage sceneId = " + sceneId);

        SceneInfo sceneInfo = mSceneTipsManager.getSceneInfo(sceneId, mSessionId, CacheConsants.UIStyle.NORMAL);
        if (sceneInfo == null) {
            AppLog.d(TAG, "dealPopupBuyDialogMessage sceneInfo == null.");
            return;
        }

        SceneTipInfo sceneTipInfo = sceneInfo.getSceneTipInfo(1, 0);
        if (sceneTipInfo == null) {
            AppLog.d(TAG, "dealPopupBuyDialogMessage sceneTipInfo == null.");
            return;
        }
        String tip = sceneTipInfo.getTip();

        if (TextUtils.isEmpty(tip)) {
            AppLog.d(TAG, "dealPopupBuyDialogMessage tip == null.");
            return;
        }

        //更新场景上下文
        CoreManager.getIController().getSessionManager().updateClientContext();

        forceShowAndNotDismiss(0);
        mTitleBar.updateResponText(tip);
        mTitleBar.startMarquee();
        //设置麦克风状态
        setSoundState(0);
        if (mHandler != null) {
            AppLog.d(TAG, "dealPopupBuyDialogMessage. send: MESSAGE_DISMISS.");
            // The dialog gets a 20-second 100002 instead of the 3-second one from
            // sendDisappearMessageDelay, leaving more time to read the buy tip.
            mHandler.sendEmptyMessageDelayed(100002, 20 * 1000);
        }



        String tts = sceneTipInfo.getTts();
        boolean isOpenFarMic = sceneTipInfo.isOpenFarMic();
        // An empty TTS leaves the tip on screen and the 100002 message queued; only the spoken
        // notice is skipped.
        if (TextUtils.isEmpty(tts)) {
            AppLog.d(TAG, "dealPopupBuyDialogMessage tts == null.");
            return;
        }
        CoreManager coreManager = CoreManager.getCoreManager();
        coreManager.sendPackageToClient(null, CommUtils.sendNoticeToClient(tts, isOpenFarMic), X1Utils.getCid());
    }

    private RemoteResultInfo dealRecommend() {
        return null;
    }

    /**
     * Picks a greeting by the hour (0 to 23) and shows each at most once per period, falling back
     * to x1_hello; hours 2 to 4, 11, 12 and 18 have no branch and always get the fallback.
     */
    private String getPreTips() {
        String tipsPre = null;

        Date curDate = new Date();
        int hours = curDate.getHours();
        Date preDate = getPreDay(curDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDateStr = sdf.format(curDate);
        String preDateStr = sdf.format(preDate);

        // Before 2 o'clock the evening greeting is used but recorded under the early-morning key
        // with yesterday's date; since both yesterday's and today's dates are checked, it shows
        // once that night and not again until the next night.
        if (hours < 2) {
            String key = mContext.getString(R.string.x1_good_early_morning);
            if (!TextUtils.equals(preDateStr, mPreTipsMap.get(key)) && !TextUtils.equals(curDateStr, mPreTipsMap.get(key))) {
                tipsPre = mContext.getString(R.string.x1_good_evening);
                mPreTipsMap.put(key, preDateStr);
            }

        } else if (hours > 4 && hours < 11) {
            String key = mContext.getString(R.string.x1_good_morning);
            // Shows the greeting only when it was not recorded today; e.g. the first main-page tip
            // at 8 gets the morning greeting and stores today's date, and a second one at 9 gets
            // x1_hello.
            if (!TextUtils.equals(curDateStr, mPreTipsMap.get(key))) {
                tipsPre = mContext.getString(R.string.x1_good_morning);
                mPreTipsMap.put(key, curDateStr);
            }
        } else if (hours > 12 && hours < 18) {
            String key = mContext.getString(R.string.x1_good_afternoon);
            if (!TextUtils.equals(curDateStr, mPreTipsMap.get(key))) {
                tipsPre = mContext.getString(R.string.x1_good_afternoon);
                mPreTipsMap.put(key, curDateStr);
            }
        } else if (hours > 18) {
            // This key is separate from the early-morning one, so a greeting shown at 20 does not
            // stop the one after midnight.
            String key = mContext.getString(R.string.x1_good_evening);
            if (!TextUtils.equals(curDateStr, mPreTipsMap.get(key))) {
                tipsPre = mContext.getString(R.string.x1_good_evening);
                mPreTipsMap.put(key, curDateStr);
            }
        }
        if (TextUtils.isEmpty(tipsPre)) {
            tipsPre = mContext.getString(R.string.x1_hello);
        }
        return tipsPre;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void hideMainDialog() {
        super.hideMainDialog();
    }

    /**
     * Calendar.add rolls month and year as needed, so the first day of a month yields the last day
     * of the month before; on any exception the given date is returned unchanged.
     */
    public static Date getPreDay(Date date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            calendar.add(Calendar.DATE, -1);
            date = calendar.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    protected void setSoundState(int visSoundIconType) {
        AppLog.d(TAG, "setVisSoundIconType state = " + visSoundIconType);
        // Sound-state changes go only to the title bar's icon.
        mTitleBar.setState(visSoundIconType);
    }

    private void setResultSoundPageType(ProtocolData data) {
        if (data != null) {
            // Starts from the command page type, so an unlisted response type such as 2 ends up as
            // SOUND_PAGE_TYPE_RESULT_COMMAND.
            AppContextType.SoundPageType soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_COMMAND;
            int responseType = data.getType();
            switch (responseType) {
                case 1:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_YINGSHI;
                    break;
                case 3:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_WEATHER;
                    break;
                case 9:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_HISTORY;
                    break;
                case 10:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_FAVOR;
                    break;
                case 11:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_SELECTION;
                    break;
                case 12:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_DEFINITION;
                    break;
                case 13:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_RATIO;
                    break;
                case 15:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_FILM_NEWS;
                    break;
                case 16:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_MEMO;
                    break;
                case 17:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_TAKEOUT_DISH;
                    break;
                case 18:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_TAKEOUT_ORDER;
                    break;
                case 19:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_TAKEOUT_PAY;
                    break;
                case 20:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_TAKEOUT_PAY_RESULT;
                    break;
                case 21:
                    soundPageType = AppContextType.SoundPageType.SOUND_PAGE_TYPE_RESULT_COMMAND;
                    break;
            }

            // This static field is shared across the process, so the last result view added
            // decides its value; null data leaves the previous value in place.
            CacheConsants.soundPageType = soundPageType;
        }
    }
}
