/*
 * Hosts the focus frame as a View. It builds an AliDisneyFocusUtil around itself, hands drawing
 * and the focus-rect, visibility and bitmap setters to it, and while attached listens for focus
 * changes anywhere in its view tree. Each change calls the util's invalidate(), which restarts
 * redrawing after the util has stopped because the frame stayed still.
 */
package com.obralix.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 自定义焦点框
 */
public class AliSmartViewFocusSquare extends View {

    AliFocusUtil mFocusUtil;

    public AliSmartViewFocusSquare(Context context) {

        this(context, null);
    }

    public AliSmartViewFocusSquare(Context context, AttributeSet attrs) {

        this(context, attrs, android.R.attr.defaultValue);
    }

    public AliSmartViewFocusSquare(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        // While this constructor runs, mFocusUtil is still null, so getFocusBitmapResId yields -1.
        // The frame then has no drawable until setViewFocusBitmap is called.
        mFocusUtil = new AliDisneyFocusUtil(context, this,getFocusBitmapResId());
    }


    protected int getFocusBitmapResId() {
        AliFocusUtil focusUtil = getFocusUtil();
        if (focusUtil != null) return getFocusUtil().getFocusBitmapResId();
        return -1;
    }

   public void setViewFocusBitmap(Resources res, int resId){
       mFocusUtil.setViewFocusBitmap(res, resId);
   }

    @Override
    protected void onDraw(Canvas canvas) {
        mFocusUtil.onDraw(canvas);
    }

    public void setFocusRect(Rect rect) {
        setFocusRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void setFocusRect(int left, int top, int right, int bottom) {
        mFocusUtil.setFocusRect(left, top, right, bottom);
    }

    public void setFocusRect(View v) {
        mFocusUtil.setFocusRect(v);
    }

    ViewTreeObserver.OnGlobalFocusChangeListener mOnGlobalFocusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // Invalidates whenever focus moves to a different view or arrives from none, resetting
            // the idle count.
            if (oldFocus == null || !oldFocus.equals(newFocus)) {
                mFocusUtil.invalidate();
            }
        }
    };

    public void setFocusVisible(boolean isVisible) {
        mFocusUtil.setFocusVisible(isVisible);
    }

    public void setFocusVisible(boolean isVisible, int delayedtimeMills) {
        mFocusUtil.setFocusVisible(isVisible, delayedtimeMills);
    }

    public void setNoDraw(boolean noDraw) {
        mFocusUtil.setNoDraw(noDraw);
    }

    public Rect getFocusOutlineRect() {
        return mFocusUtil.getFocusOutlineRect();
    }

    public AliFocusUtil getFocusUtil() {
        return mFocusUtil;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registered here and removed on detach, so focus changes are only heard while the view is
        // in a window.
        super.onAttachedToWindow();
        //getViewTreeObserver()是获取整个树的枝节的观察者，这里其实就是注册一个整个viewTree的FocusChangeListener。
        getViewTreeObserver()
                .addOnGlobalFocusChangeListener(mOnGlobalFocusChangeListener);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver()
                .removeOnGlobalFocusChangeListener(mOnGlobalFocusChangeListener);
    }

}
