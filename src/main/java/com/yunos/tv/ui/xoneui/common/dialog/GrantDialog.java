/*
 * A full-screen dialog asks the user to grant a connection and offers two buttons. Confirming asks
 * the config manager to check for updates, turns the button into an animated "connecting" frame
 * and reports true to the callback. Declining reports false, shows a toast and closes the dialog.
 * The constructor builds, wires and shows the dialog at once, so callers set the callback and cid
 * after it is already visible. A later setConnectResult call swaps the buttons for a success or
 * failure message, then 3 seconds later animates the title up and smaller while the subtitle
 * grows; every dismiss cancels pending delayed work and view animations.
 */
package com.yunos.tv.ui.xoneui.common.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.cachemanager.manager.AppManager;
import com.yunos.tv.cachemanager.manager.ConfigManager;
import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.common.interfaces.IX1ManagerCallBack;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.WeakHandler;

/**
 * 用Dialog来实现“授权”的功能
 */
public class GrantDialog extends Dialog {
    private static final String TAG = "GrantDialog";
    /**
     * Receives the user's grant choice; it may stay null, in which case clicks change the UI but
     * report nothing.
     */
    private IX1ManagerCallBack mMainDialogManager;
    private Context mContext;
    /**
     * Runs on the main looper; setConnectResult posts the delayed title animation here, and
     * release removes it.
     */
    protected Handler mHandler = new WeakHandler(Looper.getMainLooper(), null);
    private LinearLayout titleLayout;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private LinearLayout connectSelectLayout;
    private TextView connectView;
    private TextView nextTimeConnectView;
    private ImageView resultImageView;
    public static final int DURATION_FOCUS_ANIMATION = 100;
    /**
     * Applied through each AnimatorSet, so every title and subtitle animator runs for 400 ms.
     */
    public static final int DURATION_TITLE_ANIMATION = 400;
    public static final int DURATION_CONNECT_RESULT_TIMEOUT = 15 * 1000;
    /**
     * One Animation instance is shared by both buttons, so starting it on one button restarts the
     * same object the other may be using.
     */
    private ScaleAnimation largeScaleAnimation;
    private ScaleAnimation smallScaleAnimation;
    private TextView testTextView;
    /**
     * Only stored and returned for callers; nothing else in this class reads it.
     */
    private int cid;

    public GrantDialog(Context context) {
        super(context,R.style.MainWindowDialog);
        mContext = context;
        init();
    }

    /**
     * Called from the constructor, so every view and listener is set before the dialog appears.
     */
    protected void init() {
        this.setContentView(R.layout.dialog_speaker_grant );
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A toast-type window, stretched to fill the screen by the two MATCH_PARENT lines below.
        lp.type = WindowManager.LayoutParams.TYPE_TOAST;

        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        titleLayout = (LinearLayout)findViewById(R.id.grant_connect_title_container);
        titleTextView = (TextView)findViewById(R.id.grant_connect_title_textview);
        subTitleTextView = (TextView)findViewById(R.id.grant_connect_subtitle_textview);
        connectSelectLayout = (LinearLayout) findViewById(R.id.grant_connect_select_layout);
        connectView = (TextView)findViewById(R.id.grant_connect_textview);
        nextTimeConnectView = (TextView)findViewById(R.id.grant_connect_next_time_textview);
        resultImageView = (ImageView)findViewById(R.id.grant_connect_title_image);

        // Both buttons share one focus listener and one click listener, and each listener branches
        // on the view id.
        connectView.setOnFocusChangeListener(mOnFocusChangeListener);
        connectView.setOnClickListener(mOnClickListener);
        nextTimeConnectView.setOnFocusChangeListener(mOnFocusChangeListener);
        nextTimeConnectView.setOnClickListener(mOnClickListener);

        testTextView = (TextView)findViewById(R.id.dialog_test_textview);

        initFont();
        initAnimation();

        // The dialog shows itself at the end of construction; callers do not need to call show().
        show();
    }

    private void initFont() {
        ResUtils.applyFont(titleLayout, ResUtils.getFZZYRegular());
        ResUtils.applyFont(subTitleTextView, ResUtils.getFZZYRegular());
        ResUtils.applyFont(connectView, ResUtils.getFZZYRegular());
        ResUtils.applyFont(nextTimeConnectView, ResUtils.getFZZYRegular());
    }

    /**
     * Scales 1.0 to 1.05 on focus and back on blur around the view's centre; setFillAfter keeps
     * the final scale, so a focused button stays 5% larger until it loses focus.
     */
    private void initAnimation() {
        // 以控件自身中心为基准放大/缩小
        largeScaleAnimation = new ScaleAnimation(1.0f,1.05f,1.0f,1.05f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        largeScaleAnimation.setDuration(DURATION_FOCUS_ANIMATION);
        largeScaleAnimation.setFillAfter(true);
        smallScaleAnimation = new ScaleAnimation(1.05f,1.0f,1.05f,1.0f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        smallScaleAnimation.setDuration(DURATION_FOCUS_ANIMATION);
        smallScaleAnimation.setFillAfter(true);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Runs after super.dismiss so every close path, whether Back, "next time" or an external
        // call, cancels timers and animations.
        release();
    }

    private void release() {
        // Drops the pending 3000 ms runnable, so startTitleAnimation cannot fire on a dialog that
        // is already gone.
        mHandler.removeCallbacksAndMessages(null);
        if(largeScaleAnimation != null){
            largeScaleAnimation.cancel();
        }
        if(smallScaleAnimation != null){
            smallScaleAnimation.cancel();
        }
        if(titleLayout != null){
            titleLayout.clearAnimation();
        }
        if(subTitleTextView != null){
            subTitleTextView.clearAnimation();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled here; the matching ACTION_UP and all other keys go to the
        // default dispatch.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back closes the dialog without calling grantStatus, so the callback hears
                    // neither true nor false.
                    dismiss();
                    return true;

                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener(){

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The two checks are separate ifs, but a view id matches at most one, so only one
            // button animates per focus change.
            if(v.getId() == R.id.grant_connect_textview){
                if(hasFocus){
                    if(largeScaleAnimation != null){
                        connectView.startAnimation(largeScaleAnimation);
                    }
                }else{
                    if(smallScaleAnimation != null){
                        connectView.startAnimation(smallScaleAnimation);
                    }
                }
            }
            if(v.getId() == R.id.grant_connect_next_time_textview){
                if(hasFocus){
                    if(largeScaleAnimation != null){
                        nextTimeConnectView.startAnimation(largeScaleAnimation);
                    }
                }else{
                    if(smallScaleAnimation != null){
                        nextTimeConnectView.startAnimation(smallScaleAnimation);
                    }
                }
            }
        }
    };

    private  View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.grant_connect_textview){
                if(nextTimeConnectView != null){
                    // Both buttons lose focusability, so the user cannot move to or click the
                    // other choice while connecting.
                    nextTimeConnectView.setFocusable(false);
                }

                // The manager fetched with key 0 is cast to ConfigManager; the cast fails with
                // ClassCastException if that key returns another type.
                ConfigManager configmanager = (ConfigManager) AppManager.getManager(mContext, 0);
                configmanager.onCheckUpdate();

                if(connectView != null){
                    connectView.setFocusable(false);
                    connectView.setText(R.string.grant_connect_ing);
                    connectView.setBackgroundResource(R.drawable.connecting_frame);
                    // The cast works only if connecting_frame resolves to an AnimationDrawable;
                    // start() then runs its frames as a connecting indicator.
                    AnimationDrawable anim = (AnimationDrawable) connectView.getBackground();
                    anim.start();
                }

                if (mMainDialogManager != null) {
                    mMainDialogManager.grantStatus(true);
                }
            }
            if(v.getId() == R.id.grant_connect_next_time_textview){
                // Reports the refusal before dismiss, while the dialog is still showing.
                if (mMainDialogManager != null) {
                    mMainDialogManager.grantStatus(false);
                }
                Toast.makeText(mContext, R.string.grant_connect_failed_tips, Toast.LENGTH_LONG).show();
                // dismiss also runs release, clearing any pending work.
                dismiss();
            }
        }
    };

    /**
     * Replaces the choice UI with the outcome, either the success text and image or the failed
     * ones. It assumes init has found every view, because none is null-checked here.
     */
    public void setConnectResult(boolean result){
        // Drops the 1.05 scale left by setFillAfter before the button is hidden.
        connectView.clearAnimation();
        connectView.setVisibility(View.GONE);
        nextTimeConnectView.setVisibility(View.GONE);
        connectSelectLayout.setVisibility(View.GONE);

        if(result){
            titleTextView.setText(R.string.grant_connect_success);
            resultImageView.setImageResource(R.drawable.bind_success);
            resultImageView.setVisibility(View.VISIBLE);
            subTitleTextView.setText(R.string.grant_connect_success_tips);
            // Alpha 0.5 matches the start value of the subtitle alpha animator, so the later
            // fade-in begins without a jump.
            subTitleTextView.setAlpha(0.5f);
            subTitleTextView.setVisibility(View.VISIBLE);
        }else{
            titleTextView.setText(R.string.grant_connect_failed);
            resultImageView.setImageResource(R.drawable.bind_failed);
            resultImageView.setVisibility(View.VISIBLE);
            subTitleTextView.setText(R.string.grant_connect_failed_tips);
            subTitleTextView.setAlpha(0.5f);
            subTitleTextView.setVisibility(View.VISIBLE);
        }
        titleLayout.requestLayout();

        /**
         * Post message到delay为3000毫秒执行
         */
        mHandler.postDelayed(new Runnable(){

            public void run() {
                AppLog.d(TAG, "postDelayed run:startTitleAnimation.");
                startTitleAnimation();
            }
        }, 3000);

    }

    /**
     * Each animation starts from the view's current translationY; from 0 the title moves to -30. A
     * second setConnectResult call would run it again from -30 to -60.
     */
    private void startTitleAnimation(){
        AppLog.d(TAG, "startTitleAnimation.");
        float title_translationY = titleLayout.getTranslationY();
        // The title rises 30 px, fades from 1.0 to 0.5 and shrinks to 60% in both axes.
        ObjectAnimator title_translateYAnimator = ObjectAnimator.ofFloat(titleLayout, "translationY", new float[] {title_translationY, title_translationY - 30.0f});
        ObjectAnimator title_alphaAnimator = ObjectAnimator.ofFloat(titleLayout, "alpha", new float[] {1.0f, 0.5f});
        ObjectAnimator title_scaleXAnimator = ObjectAnimator.ofFloat(titleLayout, "scaleX", new float[] {1.0f, 0.6f});
        ObjectAnimator title_scaleYAnimator = ObjectAnimator.ofFloat(titleLayout, "scaleY", new float[] {1.0f, 0.6f});
        // 创建动画集以确保动画将同时开始
        AnimatorSet title_animSet = new AnimatorSet();
        // Tying each animator to the translate animator with play().with() makes all four start
        // together.
        title_animSet.play(title_alphaAnimator).with(title_translateYAnimator);
        title_animSet.play(title_scaleXAnimator).with(title_translateYAnimator);
        title_animSet.play(title_scaleYAnimator).with(title_translateYAnimator);
        title_animSet.setDuration(DURATION_TITLE_ANIMATION);
        title_animSet.start();

        float subTitle_translationY = subTitleTextView.getTranslationY();
        ObjectAnimator subTitle_translateYAnimator = ObjectAnimator.ofFloat(subTitleTextView, "translationY", new float[] {subTitle_translationY, subTitle_translationY - 30.0f});
        // The subtitle mirrors the title: it rises 30 px, fades in from 0.5 to 1.0 and grows to
        // 125%.
        ObjectAnimator subTitle_alphaAnimator = ObjectAnimator.ofFloat(subTitleTextView, "alpha", new float[] {0.5f, 1.0f});
        ObjectAnimator subTitle_scaleXAnimator = ObjectAnimator.ofFloat(subTitleTextView, "scaleX", new float[] {1.0f, 1.25f});
        ObjectAnimator subTitle_scaleYAnimator = ObjectAnimator.ofFloat(subTitleTextView, "scaleY", new float[] {1.0f, 1.25f});
        // 创建动画集以确保动画将同时开始
        AnimatorSet subTitle_animSet = new AnimatorSet();
        subTitle_animSet.play(subTitle_alphaAnimator).with(subTitle_translateYAnimator);
        subTitle_animSet.play(subTitle_scaleXAnimator).with(subTitle_translateYAnimator);
        subTitle_animSet.play(subTitle_scaleYAnimator).with(subTitle_translateYAnimator);
        subTitle_animSet.setDuration(DURATION_TITLE_ANIMATION);
        subTitle_animSet.start();
    }

    /**
     * Until this is called, clicks report nothing to any callback.
     */
    public void setMainDialogManager(IX1ManagerCallBack mainDialogManager) {
        this.mMainDialogManager = mainDialogManager;
    }

    public void setTestText(String testText) {
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
}
