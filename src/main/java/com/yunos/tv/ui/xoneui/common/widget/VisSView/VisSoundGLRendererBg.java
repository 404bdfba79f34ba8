/*
 * GLSurfaceView calls onSurfaceCreated, then onSurfaceChanged, then onDrawFrame on its GL thread.
 * The BgEffect is created in the first call, given the viewport size in the second and drawn in
 * the third, so the later calls depend on the first having run. The static helpers compile and
 * link shader programs for the sprite and effect classes.
 */
package com.yunos.tv.ui.xoneui.common.widget.VisSView;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of VisSoundBackground: clears to transparent and draws the BgEffect glow over the whole
 * surface. Also holds the shader helpers the sprites and bubble effects use.
 */
public class VisSoundGLRendererBg implements GLSurfaceView.Renderer {
	private static final String TAG = "VisSoundGLRendererBg";

	private final Context mContext;
	private BgEffect mBgEffect;

	public VisSoundGLRendererBg(GLSurfaceView view) {
		// The renderer keeps the application context rather than the view's own.
		mContext = view.getContext().getApplicationContext();
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		// The effect is rebuilt for every new surface because a new GL context has none of the old
		// programs.
		mBgEffect = new BgEffect(mContext);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		mBgEffect.setWidthHeight(width, height);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		// Clearing to transparent every frame, with alpha blending, lets the glow blend over
		// whatever lies behind the translucent surface.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mBgEffect.draw(SystemClock.uptimeMillis());
	}

	/**
	 * Compile errors are not reported here; they only show up as a failed link in buildProgram.
	 */
	public static int loadShader(int type, String shaderCode) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * Compiles and links both shaders; a failed link is logged and leaves program 0.
	 */
	static int buildProgram(String vertexShaderCode, String fragmentShaderCode) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode));
		GLES20.glLinkProgram(program);
		int[] link = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
		if (link[0] != GLES20.GL_TRUE) {
			Log.e(TAG, GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			// Callers keep the 0 and pass it to glUseProgram like any other program.
			return 0;
		}
		return program;
	}
}
