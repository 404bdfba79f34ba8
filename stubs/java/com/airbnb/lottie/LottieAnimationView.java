/*
 * Stand-in for Lottie's LottieAnimationView: an ImageView that plays a composition's progress
 * (0..1) over its duration once per resume, one step per frame of the composition's frame rate,
 * shows the composition's first image asset from the image folder, and draws the progress as an
 * arc around its centre. Update listeners are called on each step.
 */
package com.airbnb.lottie;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LottieAnimationView extends ImageView {

    /** Handed to the update listeners; the steps come from mStep. */
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final List<ValueAnimator.AnimatorUpdateListener> mUpdateListeners = new ArrayList<ValueAnimator.AnimatorUpdateListener>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private LottieComposition mComposition;
    private String mImageFolder;
    private float mProgress;
    private float mSpeed = 1f;
    private long mLastStepTime;
    private boolean mPlaying;
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public LottieAnimationView(Context context) {
        super(context);
        init();
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    private void step() {
        if (!mPlaying) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long duration = mComposition.getDuration();
        if (duration > 0) {
            mProgress = Math.min(1f, mProgress + (now - mLastStepTime) * mSpeed / duration);
        }
        mLastStepTime = now;
        invalidate();
        for (ValueAnimator.AnimatorUpdateListener l : new ArrayList<ValueAnimator.AnimatorUpdateListener>(mUpdateListeners)) {
            // Listeners get mAnimator, which is never started, so its animated value does not
            // follow mProgress. In Lottie the listeners' animator is the one driving the progress,
            // so call getProgress() here instead.
            l.onAnimationUpdate(mAnimator);
        }
        // Played to the end and nobody moved it back: stop, as a one-shot animation does.
        if (mProgress >= 1f) {
            mPlaying = false;
        }
        if (mPlaying) {
            removeCallbacks(mStep);
            postDelayed(mStep, frameMillis());
        }
    }

    private long frameMillis() {
        return (long) (1000 / Math.max(1f, mComposition.frameRate));
    }

    public void setImageAssetsFolder(String folder) {
        mImageFolder = folder;
    }

    public void addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        mUpdateListeners.add(listener);
    }

    public void setComposition(LottieComposition composition) {
        if (composition == null) {
            return;
        }
        mComposition = composition;
        setImageDrawable(null);
        // Only the first image asset is loaded, as one bitmap filling the view, unlike Lottie,
        // which places each image where its layers use it.
        if (mImageFolder != null && !composition.imageFiles.isEmpty()) {
            try {
                InputStream in = getContext().getAssets().open(mImageFolder + composition.imageFiles.get(0));
                setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } catch (Exception e) {
                setImageDrawable(null);
            }
        }
        invalidate();
    }

    public boolean isAnimating() {
        return mPlaying;
    }

    public void pauseAnimation() {
        mPlaying = false;
        removeCallbacks(mStep);
    }

    /** Plays on from the current progress. */
    public void resumeAnimation() {
        if (mComposition == null || mPlaying) {
            return;
        }
        mPlaying = true;
        mLastStepTime = SystemClock.uptimeMillis();
        removeCallbacks(mStep);
        postDelayed(mStep, frameMillis());
    }

    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mComposition == null) {
            return;
        }
        float stroke = Math.max(2f, getWidth() / 16f);
        mPaint.setStrokeWidth(stroke);
        mArc.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The progress is drawn as a white arc clockwise from twelve o'clock; Lottie draws the
        // composition's layers instead.
        canvas.drawArc(mArc, -90f, 360f * mProgress, false, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseAnimation();
        super.onDetachedFromWindow();
    }
}
