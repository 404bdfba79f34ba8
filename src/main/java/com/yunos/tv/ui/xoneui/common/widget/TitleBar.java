/*
 * A title bar that shows a tips line, a sound icon and two stacked marquee text lines. Each new
 * text pushes the current line up as a shrinking, fading old line and fades in a fresh line in its
 * place. createNewText drives that swap and then fills the new line either at once through
 * updateText or one character at a time through updateVerbatimText. updateVerbatimText reschedules
 * itself through a main-looper WeakHandler, which calls back into onHandleMessage. The reveal
 * state lives in mText and index, and any pending step is cancelled before each new text or reset.
 * The global CacheConsants.mUIStyle picks the background, and in the ALICE style init,
 * updateUIStyle, reset and setVisibility hide both sound views.
 */
package com.yunos.tv.ui.xoneui.common.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obralix.view.MarqueeTextView;
import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.WeakHandler;

public class TitleBar extends FrameLayout implements WeakHandler.WeakHandlerCallback {
    private static final String TAG = "TitleBar";
    /**
     * Milliseconds for the old line's move, fade and shrink, and also the delay and length of the
     * new line's fade-in.
     */
    private static final int DURATION_ANIMATION = 300;
    private static final int MESSAGE_UPDATE_VERBATIM_TEXT = 10000;
    /**
     * Milliseconds between revealed characters: a 10-character text goes from "" to full in 10
     * steps, about 300 ms.
     */
    private static final int DURATION_ANIMATION_VERBATIM = 30;
    private FrameLayout mContainer;
    /**
     * Line currently being written; it becomes mOldTextView on the next createNewText.
     */
    private MarqueeTextView mNewTextView;
    /**
     * Previous line, kept only for its exit animation; the following swap removes it from the
     * container.
     */
    private MarqueeTextView mOldTextView;
    private TextView mTipsTextView;
    private VisSoundIcon mVisSoundIcon;
    private VisSoundBackground mVisSoundBackground;
    private Context mContext;
    private Handler mHandler;

    public TitleBar(Context context) {
        this(context, null, 0);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Bound to the main looper so reveal steps run on the UI thread; it must exist before
        // init, because init's createNewText cancels messages on it.
        mHandler = new WeakHandler(Looper.getMainLooper(), this);
        init(context);
    }

    private void init(Context context) {
        // Inflation, strings and the marquee lines all use the application context, not the
        // context passed in.
        this.mContext = context.getApplicationContext();
        AppLog.d(TAG, "init start.");

        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        inflater.inflate(R.layout.main_dialog_titlebar, this);

        // The bar itself is the parent the marquee lines are added to and removed from.
        this.mContainer = this;
        this.mVisSoundIcon = (VisSoundIcon) this.findViewById(R.id.main_dialog_titlebar_vissoundicon);
        this.mVisSoundIcon.setState(VisSoundIcon.STATE_HIDE);
        this.mVisSoundBackground = (VisSoundBackground) this.findViewById(R.id.main_dialog_titlebar_VisSoundBackground);
        this.mTipsTextView = (TextView) this.findViewById(R.id.main_dialog_titlebar_tips_textview);
        this.mTipsTextView.setGravity(Gravity.LEFT);
        this.mTipsTextView.setTextColor(Color.WHITE);

        // Creates the first line with the welcome string; mNewTextView is still null, so no exit
        // animation runs. createNewText hides the tips view, which is why it is shown again right
        // after.
        this.createNewText(this.mContext.getString(R.string.asr_welcome), false);
        this.mTipsTextView.setVisibility(View.VISIBLE);

        if (CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE) {
            this.mContainer.setBackgroundResource(R.drawable.instruction_bg);
        } else {
            this.mContainer.setBackgroundResource(R.drawable.titlebar_bg);
        }
        if (CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE) {
            if (this.mVisSoundIcon != null) {
                this.mVisSoundIcon.setVisibility(View.GONE);
            }
            if (this.mVisSoundBackground != null) {
                this.mVisSoundBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty text is ignored and the previous tip stays.
     */
    public void updateTipsText(String text) {
        AppLog.d(TAG, "updateTipsText text = " + text);
        if (this.mTipsTextView != null) {
            if (!TextUtils.isEmpty(text)) {
                this.mTipsTextView.setText(text);
            }
        }
    }

    /**
     * Only the current line is set back to the welcome string, with no swap or animation.
     */
    public void initTextView() {
        AppLog.d(TAG, "initTextView.");

        if (this.mNewTextView != null) {
            this.mNewTextView.setText(mContext.getString(R.string.asr_welcome));
        }
    }

    /**
     * Replaces the whole text at once and starts a single, non-looping marquee pass, so text
     * longer than the line scrolls once.
     */
    public void updateText(String text) {
        AppLog.d(TAG, "updateText text = " + text);

        if (this.mNewTextView != null) {
            this.mNewTextView.setText(text);
            this.mNewTextView.setLoopPlaying(false);
            this.mNewTextView.startMarquee();
        }
    }

    /**
     * Reveal state shared with onHandleMessage, which re-enters updateVerbatimText with the stored
     * mText; index counts the characters shown so far.
     */
    String mText = "";
    int index = 0;

    // Shows the text one character more on each step until it is complete.
    public void updateVerbatimText(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.mText = text;
            int length = this.mText.length();
            AppLog.d("DEV", "updateVerbatimText index = " + index + "length = " + length + " ;mText = " + mText);
            // Clamps index to the length, so a shorter text passed in mid-reveal is shown in full
            // and substring stays in range.
            index = index < length ? index : length;
            if (mNewTextView != null) {
                // Example for "abc": the first call shows "" with index 0, and later steps show
                // "a", "ab" and "abc"; once index is 3, no further message is sent.
                String subString = mText.substring(0, index);
                this.mNewTextView.setText(subString);
            }

            if (index < length) {
                index = index + 1;
                Message msg = Message.obtain();
                msg.what = MESSAGE_UPDATE_VERBATIM_TEXT;
                // Clearing any pending step first keeps at most one step queued, so repeated calls
                // do not speed up the reveal.
                mHandler.removeMessages(MESSAGE_UPDATE_VERBATIM_TEXT);
                mHandler.sendMessageDelayed(msg, DURATION_ANIMATION_VERBATIM);
            }
        }
    }


    public void createNewText(String text, boolean isVerbatim) {
        AppLog.d(TAG, "createNewText text = " + text);
        if (!TextUtils.isEmpty(text)) {
            // Stops a running reveal so it cannot keep writing into the line that is about to
            // become the old one.
            if (this.mHandler != null) {
                this.mHandler.removeMessages(MESSAGE_UPDATE_VERBATIM_TEXT);
            }
            if (null != mTipsTextView) {
                mTipsTextView.setVisibility(View.INVISIBLE);
            }
            // Drops the line whose exit animation ran on the previous swap, then shifts the
            // current line into the old slot.
            this.mContainer.removeView(this.mOldTextView);
            this.mOldTextView = null;
            this.mOldTextView = this.mNewTextView;

            if (this.mOldTextView != null) {
                float startY = this.mOldTextView.getY();
                // The old line moves from its current y to a fixed top offset while its alpha goes
                // from 1.0 to 0.6.
                float endY = this.getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_text_margin_top_end);
                try {
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(this.mOldTextView, "y", startY, endY);
                    ObjectAnimator anim5 = ObjectAnimator.ofFloat(this.mOldTextView, "alpha", 1.0f, 0.6f);
                    AnimatorSet anim4 = new AnimatorSet();
                    anim4.play(anim5).with(anim2);
                    anim4.setDuration(DURATION_ANIMATION);

                    // Also scales it to 60% about its top-left corner (pivot 0,0); setFillAfter
                    // keeps it at that size after the animation ends.
                    ScaleAnimation anim3 = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, 0, 0);
                    anim3.setDuration(DURATION_ANIMATION);
                    anim3.setFillAfter(true);

                    this.mOldTextView.stopMarquee();
                    this.mOldTextView.startAnimation(anim3);
                    anim4.start();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            this.mNewTextView = this.createTextView(this.mContainer);
            // Reset before filling, so a verbatim reveal always starts from an empty string.
            index = 0;
            if (isVerbatim) {
                updateVerbatimText(text);
            } else {
                updateText(text);
            }
        }
    }

    /**
     * Builds a marquee line whose size and position come from dimension resources, and adds it to
     * parent. Its alpha fades from 0 to 1 over 300 ms after a 300 ms delay, so it appears after
     * the old line's exit animation has run.
     */
    private MarqueeTextView createTextView(FrameLayout parent) {
        AppLog.d(TAG, "createTextView.");
        MarqueeTextView marquee = new MarqueeTextView(this.mContext);
        marquee.setTextGravity(0);
        marquee.setTextColor(Color.WHITE);
        marquee.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.text_size_t5));

        int width = this.getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_text_width);
        int height = this.getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_text_height);
        int marginLeft = this.getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_text_margin_left);
        int marginTop = this.getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_text_margin_top);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.topMargin = marginTop;
        lp.leftMargin = marginLeft;
        lp.gravity = Gravity.LEFT;
        // Starts fully transparent; the animator below brings it in.
        marquee.setAlpha(0.0f);
        marquee.setLoopPlaying(false);
        marquee.setAchorRight(66);
        parent.addView(marquee, lp);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(marquee, "alpha", 0.0f, 1.0f);

        try {
            AnimatorSet set = new AnimatorSet();
            set.play(anim1);
            set.setStartDelay(DURATION_ANIMATION);
            set.setDuration(DURATION_ANIMATION);
            set.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return marquee;
    }

    /**
     * Re-applies white text and the style-dependent background; outside the ALICE style it does
     * not show the sound views again.
     */
    public void updateUIStyle() {
        if(mTipsTextView != null){
            mTipsTextView.setTextColor(Color.WHITE);
        }
        if(mOldTextView != null){
            mOldTextView.setTextColor(Color.WHITE);
        }
        if(mNewTextView != null){
            mNewTextView.setTextColor(Color.WHITE);
        }
        if (CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE) {
            this.mContainer.setBackgroundResource(R.drawable.instruction_bg);
        } else {
            this.mContainer.setBackgroundResource(R.drawable.titlebar_bg);
        }
        if (CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE) {
            if (this.mVisSoundIcon != null) {
                this.mVisSoundIcon.setVisibility(View.GONE);
            }
            if (this.mVisSoundBackground != null) {
                this.mVisSoundBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels the reveal, blanks both lines, hides and detaches the old line and shows an empty
     * tips view, then re-applies colours and style. The current line stays attached and becomes
     * the old line on the next createNewText.
     */
    public void reset() {
        AppLog.d(TAG, "reset.");
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_UPDATE_VERBATIM_TEXT);
        }

        String initText = "";
        if (this.mNewTextView != null) {
            this.mNewTextView.setText(initText);
        }
        if (this.mOldTextView != null) {
            this.mOldTextView.setText(initText);
            this.mOldTextView.setVisibility(View.GONE);
        }
        this.mContainer.removeView(this.mOldTextView);
        this.mTipsTextView.setText(initText);
        this.mTipsTextView.setVisibility(View.VISIBLE);

        // Only index is cleared; mText keeps the last text.
        index = 0;
        if (this.mTipsTextView != null) {
            this.mTipsTextView.setTextColor(Color.WHITE);
        }
        if (this.mOldTextView != null) {
            this.mOldTextView.setTextColor(Color.WHITE);
        }
        if (this.mNewTextView != null) {
            this.mNewTextView.setTextColor(Color.WHITE);
        }
        this.mTipsTextView.setVisibility(View.VISIBLE);
        if (CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE) {
            this.mContainer.setBackgroundResource(R.drawable.instruction_bg);
        } else {
            this.mContainer.setBackgroundResource(R.drawable.titlebar_bg);
        }
        if (CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE) {
            if (this.mVisSoundIcon != null) {
                this.mVisSoundIcon.setVisibility(View.GONE);
            }
            if (this.mVisSoundBackground != null) {
                this.mVisSoundBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The type is passed straight to VisSoundIcon.setState, which forwards it to its renderer.
     */
    public void setVisSoundIconType(int type) {
        AppLog.d(TAG, "setVisSoundIconType state = " + type);
        if (this.mVisSoundIcon != null) {
            this.mVisSoundIcon.setState(type);
        }
    }

    public void setVisSoundIcon(int value) {
        if (this.mVisSoundIcon != null) {
        }
    }

    /**
     * In the ALICE style both sound views stay hidden whatever is asked. Otherwise the icon
     * follows the bar's visibility and the background stays hidden.
     */
    @Override
    public void setVisibility(int visibility) {
        if (CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE) {
            if (this.mVisSoundIcon != null) {
                this.mVisSoundIcon.setVisibility(View.GONE);
            }
            if (this.mVisSoundBackground != null) {
                this.mVisSoundBackground.setVisibility(View.GONE);
            }
        } else {
            if (this.mVisSoundIcon != null) {
                this.mVisSoundIcon.setVisibility(visibility);
            }
            if (this.mVisSoundBackground != null) {
                this.mVisSoundBackground.setVisibility(View.GONE);
            }
        }

        super.setVisibility(visibility);
    }

    @Override
    public void onHandleMessage(Message message) {
        // Each MESSAGE_UPDATE_VERBATIM_TEXT reveals one more character of mText; other messages
        // are ignored.
        switch (message.what) {
            case MESSAGE_UPDATE_VERBATIM_TEXT:
                AppLog.d("DEV", "MESSAGE_UPDATE_VERBATIM_TEXT index = " + index);
                updateVerbatimText(mText);
                break;
            default:
                break;
        }
    }
}
