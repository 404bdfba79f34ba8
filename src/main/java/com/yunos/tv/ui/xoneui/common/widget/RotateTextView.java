/*
 * TextView that draws its text rotated 45 degrees about its centre, with an optional shift set
 * through setTranslate.
 */
package com.yunos.tv.ui.xoneui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 扩展TextView，支持旋转
 */
public class RotateTextView extends TextView {

    private static final String TAG = "RotateTextView";
    private static final String ATTR_ROTATE = "rotate";

    private static final int DEFAULT_VALUE_ROTATE = 45;
    private static final int DEFAULT_VALUE_TRANSLATE_X = 0;
    private static final int DEFAULT_VALUE_TRANSLATE_Y = 0;
    private int rotate = DEFAULT_VALUE_ROTATE;
    private float translateX = DEFAULT_VALUE_TRANSLATE_X;
    private float translateY = DEFAULT_VALUE_TRANSLATE_Y;

    public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shift takes effect on the next draw, because this setter does not invalidate the view.
     */
    public void setTranslate(float x, float y) {
        translateX = x;
        translateY = y;
    }

    /**
     * Rotates about the centre of the measured size, then translates in the rotated frame. For
     * example, setTranslate(10, 0) moves the text 10 px along the 45-degree axis. Only drawing
     * changes, not layout bounds or touch area.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(rotate, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        canvas.translate(translateX, translateY);
        super.onDraw(canvas);
    }
}
