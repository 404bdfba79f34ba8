/*
 * Stand-in for Lottie's LottieAnimationView: an ImageView that plays a composition's progress
 * (0..1) over its duration once per resume, shows the composition's first image asset from the
 * image folder, and draws the progress as an arc around its centre.
 */
package com.airbnb.lottie;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LottieAnimationView extends ImageView {

    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final List<ValueAnimator.AnimatorUpdateListener> mUpdateListeners = new ArrayList<ValueAnimator.AnimatorUpdateListener>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private LottieComposition mComposition;
    private String mImageFolder;
    private float mProgress;
    private float mSpeed = 1f;
    private long mLastPlayTime;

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
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = animation.getCurrentPlayTime();
                long duration = mComposition == null ? 0 : mComposition.getDuration();
                if (duration > 0) {
                    mProgress = Math.min(1f, mProgress + (now - mLastPlayTime) * mSpeed / duration);
                }
                mLastPlayTime = now;
                invalidate();
                for (ValueAnimator.AnimatorUpdateListener l : new ArrayList<ValueAnimator.AnimatorUpdateListener>(mUpdateListeners)) {
                    l.onAnimationUpdate(animation);
                }
                // Played to the end and nobody moved it back: stop, as a one-shot animation does.
                if (mProgress >= 1f && mAnimator.isRunning()) {
                    mAnimator.cancel();
                }
            }
        });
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
        mAnimator.setDuration(Math.max(1, composition.getDuration()));
        setImageDrawable(null);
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
        return mAnimator.isRunning();
    }

    public void pauseAnimation() {
        mAnimator.cancel();
    }

    /** Plays on from the current progress. */
    public void resumeAnimation() {
        if (mComposition == null || mAnimator.isRunning()) {
            return;
        }
        mLastPlayTime = 0;
        mAnimator.start();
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
        canvas.drawArc(mArc, -90f, 360f * mProgress, false, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }
}
