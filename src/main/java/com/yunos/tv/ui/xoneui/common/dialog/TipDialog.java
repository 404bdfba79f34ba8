/*
 * A full-screen overlay that neither takes focus nor receives touches shows a title and a list of
 * text lines, and it appears as soon as it is constructed. Callers fill it through setTitleText
 * and setContentText. They close it with destory, which fades the container out over 200 ms and
 * dismisses when the fade ends; dismiss also empties the content list.
 */
package com.yunos.tv.ui.xoneui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.ui.xoneui.R;

import java.util.List;

/**
 * 用Dialog来实现“提示”的功能
 */
public class TipDialog extends Dialog {
    private static final String TAG = "TipDialog";
    private Context mContext;
    private FrameLayout mMainContainer;
    private LayoutInflater mInflater;
    private TextView titleView;
    private LinearLayout contentLayout;

    public TipDialog(Context context) {
        super(context,R.style.MainWindowDialog);
        mContext = context;
        init();
    }

    protected void init() {
        this.setContentView(R.layout.dialog_speaker_tip );
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.type = WindowManager.LayoutParams.TYPE_TOAST;

        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Not focusable and not touchable, so keys and touches go to the windows behind this
        // overlay.
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dialogWindow.setAttributes(lp);

        mMainContainer = (FrameLayout)findViewById(R.id.dialog_tip_main_container);
        titleView = (TextView)findViewById(R.id.dialog_layout_speaker_title);
        contentLayout = (LinearLayout)findViewById(R.id.dialog_layout_speaker_content_layout);
        mInflater = LayoutInflater.from(mContext);
        setLayoutAnimation();

        show();
    }
    /**
     * Fades the container's children in over 200 ms when the container lays them out.
     */
    private void setLayoutAnimation() {
        AlphaAnimation appearAnimation = new AlphaAnimation(0f,1f);
        appearAnimation.setDuration(200);
        final LayoutAnimationController lac =
                new LayoutAnimationController(appearAnimation);
        mMainContainer.setLayoutAnimation(lac);
    }

    public void setTitleText(String titleText) {
        if(titleView != null){
            // A single space is prepended to the title text.
            String finalTitleText = " " + titleText;
            titleView.setText(finalTitleText);
        }
    }

    /**
     * Replaces every line with one inflated TextView per string, in list order. An empty list
     * clears the content, and a null list leaves it unchanged.
     */
    public void setContentText(List<String> contextTextList) {
        if(contentLayout != null && contextTextList != null){
            contentLayout.removeAllViews();
            for (int i = 0; i < contextTextList.size(); i++) {
                // Inflating with attachToRoot false keeps the item's own layout params, and
                // addView then attaches the view.
                TextView textView = (TextView) mInflater.inflate(R.layout.speaker_tip_dialog_item,
                        contentLayout, false);
                String contentStr = contextTextList.get(i);
                textView.setText(contentStr);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                contentLayout.addView(textView);
            }
        }
    }

    /**
     * Fades out instead of closing at once; the dialog is dismissed only in onAnimationEnd.
     */
    public void destory() {
        AlphaAnimation disappearAnimation = new AlphaAnimation(1f,0f);
        disappearAnimation.setDuration(200);
        disappearAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // If the container is null, no animation starts and the dialog is never dismissed through
        // this path.
        if(mMainContainer != null){
            mMainContainer.startAnimation(disappearAnimation);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Content views are removed before the window closes, so a reused dialog starts with an
        // empty list.
        if(contentLayout != null){
            contentLayout.removeAllViews();
        }
        super.dismiss();
    }
}
