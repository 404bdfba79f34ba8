/*
 * Starts short view animations (fade in, fade out, centre scale, translate), each with a linear
 * interpolator and an optional listener, and wraps a view so its layout height can be read and set
 * as a property. Each animation method does nothing for a null view or when the view's visibility
 * is not what the animation expects, so a repeated fade call does not restart.
 */
package com.yunos.tv.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Define Animation Untilities.
 *
 */
public final class AnimUtils {

    /**
     *
     * Wraps a view so that its layout height can be read and animated.
     */
    public static class ObjectAnimatorViewWrapperHeight {
        /**
         * The view must already have layout params, because both accessors dereference
         * getLayoutParams().
         */
        private View mTarget;

        public ObjectAnimatorViewWrapperHeight(View target) {
            mTarget = target;
        }

        public int getHeight() {
            // Returns the raw layout param, which can be the negative MATCH_PARENT or WRAP_CONTENT
            // constant rather than a pixel size.
            return mTarget.getLayoutParams().height;
        }

        public void setHeight(int height) {
            mTarget.getLayoutParams().height = height;
            // Changing the field alone does not re-measure the view; requestLayout applies the new
            // height on the next layout pass.
            mTarget.requestLayout();
        }
    }

    /**
     * Start a fade in animation.
     * 
     * @param duration
     *            in ms
     * @param listener
     *            AnimationListener
     */
    public static void viewFadeIn(View v, int duration, Animation.AnimationListener listener) {
        if (null == v) {
            return;
        }

        // A view that is already visible has nothing to fade in, so the call is ignored.
        if (View.VISIBLE == v.getVisibility()) {
            return;
        }

        Animation ani = new AlphaAnimation(0f, 1.0f);
        ani.setDuration(duration);
        ani.setInterpolator(new LinearInterpolator());
        // Visibility is switched before the animation starts, so the view is drawn from the first
        // frame and stays visible after the alpha animation ends.
        v.setVisibility(View.VISIBLE);
        if (null != listener) {
            ani.setAnimationListener(listener);
        }
        v.startAnimation(ani);
    }

    /**
     * Start a fade out animation.
     * 
     * @param duration
     *            in ms
     * @param listener
     *            AnimationListener
     */
    public static void viewFadeOut(View v, int duration, Animation.AnimationListener listener) {
        if (null == v) {
            return;
        }

        // Only a VISIBLE view fades out; INVISIBLE and GONE views are left alone.
        if (View.VISIBLE != v.getVisibility()) {
            return;
        }

        Animation ani = new AlphaAnimation(1.0f, 0f);
        ani.setDuration(duration);
        ani.setInterpolator(new LinearInterpolator());
        // The view is marked INVISIBLE up front, which is the state it is left in after the fade.
        v.setVisibility(View.INVISIBLE);
        if (null != listener) {
            ani.setAnimationListener(listener);
        }
        v.startAnimation(ani);
    }

    /**
     * Start a scale animation.
     * 
     * @param duration
     *            in ms
     * @param listener
     *            AnimationListener
     */
    public static void viewScale(View v, float fromX, float toX, float fromY, float toY, int duration,
            Animation.AnimationListener listener) {
        if (null == v) {
            return;
        }

        if (View.VISIBLE != v.getVisibility()) {
            return;
        }

        // The pivot is 0.5 of the view's own width and height, so the view scales about its
        // centre. For example, fromX 1.0 to toX 1.2 widens it by 20% on both sides. Without
        // fillAfter, the view returns to its normal size when the animation ends.
        Animation ani = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ani.setDuration(duration);
        ani.setInterpolator(new LinearInterpolator());
        if (null != listener) {
            ani.setAnimationListener(listener);
        }
        v.startAnimation(ani);
    }

    /**
     * Start a translate animation.
     * 
     * @param duration
     *            in ms
     * @param listener
     *            AnimationListener
     */
    public static void viewTranslate(View v, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta,
            int duration, Animation.AnimationListener listener) {
        if (null == v) {
            return;
        }

        if (View.VISIBLE != v.getVisibility()) {
            return;
        }

        // These deltas are absolute pixels from the view's laid-out position, and the view snaps
        // back there when the animation ends.
        Animation ani = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        ani.setDuration(duration);
        ani.setInterpolator(new LinearInterpolator());
        if (null != listener) {
            ani.setAnimationListener(listener);
        }
        v.startAnimation(ani);
    }
}
