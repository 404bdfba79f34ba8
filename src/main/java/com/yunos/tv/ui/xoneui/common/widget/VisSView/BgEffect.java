package com.yunos.tv.ui.xoneui.common.widget.VisSView;

import android.content.Context;
import android.opengl.GLES20;

/**
 * A soft blue glow rising from the bottom edge of the surface, breathing slowly. The glow is
 * computed from the fragment position, so setWidthHeight must give the viewport size.
 */
public class BgEffect {
	private static final String VERTEX_SHADER =
			"attribute vec4 vPosition;" +
			"void main() {" +
			"  gl_Position = vPosition;" +
			"}";
	private static final String FRAGMENT_SHADER =
			"precision mediump float;" +
			"uniform vec2 resolution;" +
			"uniform float time;" +
			"void main() {" +
			"  float y = gl_FragCoord.y / resolution.y;" +
			"  float glow = (1.0 - y) * (0.75 + 0.25 * sin(time));" +
			"  gl_FragColor = vec4(0.2, 0.71, 0.9, glow * 0.6);" +
			"}";

	private final int mProgram;
	private final Square mSquare = new Square();
	private final float[] mResolution = { 1f, 1f };
	private long mStartTime = -1;

	public BgEffect(Context context) {
		mProgram = VisSoundGLRendererBg.buildProgram(VERTEX_SHADER, FRAGMENT_SHADER);
	}

	public void setWidthHeight(float width, float height) {
		mResolution[0] = width;
		mResolution[1] = height;
	}

	/** now is the frame time in ms; one breath takes about 6.3 s. */
	public void draw(long now) {
		if (mStartTime == -1) {
			mStartTime = now;
		}
		GLES20.glUseProgram(mProgram);
		GLES20.glUniform2fv(GLES20.glGetUniformLocation(mProgram, "resolution"), 1, mResolution, 0);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "time"), (now - mStartTime) / 1000f);
		int position = GLES20.glGetAttribLocation(mProgram, "vPosition");
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 12, mSquare.vertexBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
	}
}
