/*
 * Tip strip with an icon and text that appears with an animation when setText gets non-empty text.
 * reset clears and hides it again. The animation is loaded once and replayed on the container for
 * each tip.
 */
package com.yunos.tv.ui.xoneui.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.utils.AppLog;

public class TipsBar extends LinearLayout {
    private static final String TAG = "TipsBar";
    private LinearLayout mContainer;
    private ImageView mImageView;
    private TextView mTextView;
    String mText = "";
    private AnimationSet mAnimationSet;

    public TipsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TipsBar(Context context) {
        this(context, null, 0);
    }

    public TipsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors share this; the two shorter ones pass null attrs and style 0. The
     * AnimationSet cast below holds only when tips_appear_animation has a set at its root.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.main_dialog_tipsbar, this);
        /*
         * 有动画效果
         */
        mAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.tips_appear_animation);

        mContainer = (LinearLayout) findViewById(R.id.main_dialog_tipsbar_container);
        mImageView = (ImageView) findViewById(R.id.main_dialog_tipsbar_imageview);
        mTextView = (TextView) findViewById(R.id.main_dialog_tipsbar_textview);
    }

    public void setText(String text) {
        AppLog.d(TAG, "setText text = " + text);
        // Null or empty text is ignored, leaving any current tip and its visibility as they were.
        if (!TextUtils.isEmpty(text)) {
            mContainer.setVisibility(View.VISIBLE);
            mText = text;
            mTextView.setText(mText);
            mImageView.setImageResource(R.drawable.tips_icon);
            startAnimation();
        }
    }

    private void startAnimation() {
        mContainer.startAnimation(mAnimationSet);
    }

    public void reset() {
        AppLog.d(TAG, "reset.");
        mText = "";
        mTextView.setText(mText);
        mImageView.setImageDrawable(null);
        // INVISIBLE rather than GONE keeps the container's space in the layout, so the bar's size
        // does not change between tips.
        mContainer.setVisibility(View.INVISIBLE);
        // Stops a running appear animation so the hidden container is not left mid-animation.
        mContainer.clearAnimation();
    }
}
