/*
 * A translucent OpenGL ES 2.0 surface that draws above other views with a VisSoundGLRendererIcon,
 * redrawing continuously. State changes and center picture names are passed to the renderer. Drags
 * are turned into changes of the renderer's rotation angle.
 */
package com.yunos.tv.ui.xoneui.common.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yunos.tv.ui.xoneui.common.widget.VisSView.VisSoundGLRendererIcon;

/**
 * A view container where OpenGL ES graphic objects
 * can be drawn.
 */
public class VisSoundIcon extends GLSurfaceView {
    /**
     * Icon states for setState; TitleBar starts the icon in STATE_HIDE.
     */
    public static final int STATE_HIDE = 0;
    public static final int STATE_SOUND_LOW = 1;
    public static final int STATE_SOUND_HIGH = 2;
    public static final int STATE_STANDBY = 3;
    public static final int STATE_ICONONLY = 4;
    private VisSoundGLRendererIcon mRenderer;
    private int mState = STATE_SOUND_HIGH;
    public static boolean mipmap_ena = false;

    public VisSoundIcon(Context context ) {
        this(context, null);
    }

    public VisSoundIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set the Renderer for drawing on the GLSurfaceView
        setEGLContextClientVersion(2);
        // Asks for 8 bits per RGBA channel with no depth or stencil buffer; the translucent format
        // lets the alpha channel show the views beneath.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderMediaOverlay(true);
        setZOrderOnTop(true);
        mRenderer = new VisSoundGLRendererIcon(this);
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public void setState(int state) {
        mRenderer.setState(state);
    }

    public void setCenterPicNames(String picAsr, String picUnde) {
        mRenderer.setCenterPicNames(picAsr, picUnde);
    }

    /**
     * Last touch position, used to measure the drag on the next event.
     */
    private float mPreviousX;
    private float mPreviousY;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // MotionEvent reports input details from the touch screen
        // and other input controls. In this case, you are only
        // interested in events where the touch position changed.

        float x = e.getX();
        float y = e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:

                float dx = x - mPreviousX;
                float dy = y - mPreviousY;

                // Deltas are mirrored in the lower half and the left half, so a drag around the
                // center turns the same way all round; for example, moving right along the bottom
                // gives a negative dx.
                if (y > getHeight() / 2) {
                    dx = dx * -1;
                }

                if (x < getWidth() / 2) {
                    dy = dy * -1;
                }

                // With TOUCH_SCALE_FACTOR at 180/320, a 320-pixel drag changes the angle by 180.
                mRenderer.setAngle(
                        mRenderer.getAngle() +
                                ((dx + dy) * TOUCH_SCALE_FACTOR));
                requestRender();
        }

        // Saved on every event, including the touch-down, so the first move is measured from where
        // the finger landed.
        mPreviousX = x;
        mPreviousY = y;
        return true;
    }

    private final float TOUCH_SCALE_FACTOR = 180.0f / 320;
}
