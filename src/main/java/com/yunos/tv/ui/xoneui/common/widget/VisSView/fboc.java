package com.yunos.tv.ui.xoneui.common.widget.VisSView;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

/**
 * An offscreen framebuffer with a colour texture, for drawing parts of the icon before they are
 * composited. The camera looks at the -1..1 square from the front, so a Sprite drawn with the
 * returned matrix fills the buffer. Call only on the GL thread.
 */
public class fboc {
	private final int[] mFramebuffer = new int[1];
	private final int[] mTexture = new int[1];
	private final float[] mViewMatrix = new float[16];
	private final float[] mProjectionMatrix = new float[16];
	private final float[] mMVPMatrix = new float[16];
	private int mWidth;
	private int mHeight;

	public fboc(GLSurfaceView view) {
	}

	/**
	 * Creates (or re-creates at the new size) the buffer and its texture; returns the matrix that
	 * maps the -1..1 square onto it.
	 */
	public float[] InitiateFrameBuffer(int width, int height) {
		mWidth = width;
		mHeight = height;
		if (mFramebuffer[0] == 0) {
			GLES20.glGenFramebuffers(1, mFramebuffer, 0);
			GLES20.glGenTextures(1, mTexture, 0);
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTexture[0], 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0f);
		Matrix.orthoM(mProjectionMatrix, 0, -1f, 1f, -1f, 1f, 1f, 5f);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
		return mMVPMatrix;
	}

	public float[] getViewMatrix() {
		return mViewMatrix;
	}

	public float[] getProjectionMatrix() {
		return mProjectionMatrix;
	}

	/** Draws into the buffer from here on, starting from a transparent buffer. */
	public void beginFramebuffer() {
		bindFramebuffer();
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/** Draws into the buffer from here on, over what it holds. */
	public void bindFramebuffer() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
		GLES20.glViewport(0, 0, mWidth, mHeight);
	}

	/** Draws to the screen again, with a viewport of the given size. */
	public void end(int width, int height) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, width, height);
	}

	public int getTexid() {
		return mTexture[0];
	}

	public int getFboWidth() {
		return mWidth;
	}

	public int getFboHeight() {
		return mHeight;
	}
}
