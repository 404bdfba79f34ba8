package com.yunos.tv.ui.xoneui.common.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.yunos.tv.ui.xoneui.common.widget.VisSView.VisSoundGLRendererBg;

/**
 * The moving background behind the title bar's microphone icon, drawn with OpenGL ES 2.0 by
 * VisSoundGLRendererBg on a translucent surface.
 */
public class VisSoundBackground extends GLSurfaceView {

    public VisSoundBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderMediaOverlay(true);
        setRenderer(new VisSoundGLRendererBg(this));
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }
}
