package com.obralix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A one-line TextView whose text, when wider than the view, scrolls to the left while the marquee
 * runs. Stopped, it shows the start of the text ending in "...". Looping restarts the text after a
 * gap; without looping the scroll stops once the end of the text reaches the right anchor.
 */
public class MarqueeTextView extends TextView {

    private static final int FRAME_MS = 40;

    private float mSpeed = 1f;
    private int mTextIntervel;
    private int mAchorRight;
    private boolean mLoopPlaying = true;
    private boolean mRunning;
    private float mOffset;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            int textWidth = (int) getPaint().measureText(getText().toString());
            int room = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
            if (room > 0 && textWidth <= room) {
                return;
            }
            if (room > 0) {
                mOffset += mSpeed;
                if (mLoopPlaying) {
                    if (mOffset > textWidth + mTextIntervel) {
                        mOffset = -room;
                    }
                } else if (mOffset > textWidth - room + mAchorRight) {
                    mOffset = textWidth - room + mAchorRight;
                    scrollTo((int) mOffset, 0);
                    return;
                }
                scrollTo((int) mOffset, 0);
            }
            postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void startMarquee() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mOffset = 0;
        setEllipsize(null);
        setHorizontallyScrolling(true);
        removeCallbacks(mStep);
        post(mStep);
    }

    public void stopMarquee() {
        mRunning = false;
        removeCallbacks(mStep);
        mOffset = 0;
        scrollTo(0, 0);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * 0 left, 1 centre, 2 right; the text is always centred vertically.
     */
    public void setTextGravity(int gravity) {
        int horizontal = gravity == 1 ? Gravity.CENTER_HORIZONTAL : gravity == 2 ? Gravity.RIGHT : Gravity.LEFT;
        setGravity(horizontal | Gravity.CENTER_VERTICAL);
    }

    public void setLoopPlaying(boolean loopPlaying) {
        mLoopPlaying = loopPlaying;
    }

    /**
     * Pixels left free at the right when a non-looping scroll stops.
     */
    public void setAchorRight(int achorRight) {
        mAchorRight = achorRight;
    }

    /**
     * Drawn behind the text.
     */
    public void setBottomMask(int drawableRes) {
        setBackgroundResource(drawableRes);
    }

    /**
     * Gap in pixels between the end of the text and its next start when looping.
     */
    public void setTextIntervel(int intervel) {
        mTextIntervel = intervel;
    }

    /**
     * Pixels moved per frame.
     */
    public void setMarquee(float speed) {
        mSpeed = speed;
    }

    /**
     * New text starts again from its beginning, and scrolls if the marquee runs and it is too wide.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mRunning) {
            mOffset = 0;
            scrollTo(0, 0);
            removeCallbacks(mStep);
            post(mStep);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mStep);
        mRunning = false;
        super.onDetachedFromWindow();
    }
}
