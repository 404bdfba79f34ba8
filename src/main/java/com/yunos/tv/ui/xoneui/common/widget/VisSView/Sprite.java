/*
 * Each instance compiles its own shader program. On every Draw it uses that program, calls the
 * overridable bindTextures hook, sets the matrix and alpha uniforms, and draws the shared quad as
 * a four-vertex triangle strip. A subclass passes its fragment shader to the protected constructor
 * and overrides bindTextures to bind more samplers or set extra uniforms.
 */
package com.yunos.tv.ui.xoneui.common.widget.VisSView;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Draws a bound texture on the -1..1 quad with a model-view-projection matrix and an alpha.
 * Needs the GL context current on the calling thread.
 */
public class Sprite {
	/**
	 * This vertex shader is visible to the package and is the same for every subclass, so their
	 * fragment shaders must read the varying vTexCoord.
	 */
	static final String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;" +
			"attribute vec4 vPosition;" +
			"attribute vec2 aTexCoord;" +
			"varying vec2 vTexCoord;" +
			"void main() {" +
			"  gl_Position = uMVPMatrix * vPosition;" +
			"  vTexCoord = aTexCoord;" +
			"}";
	private static final String FRAGMENT_SHADER =
			"precision mediump float;" +
			"uniform sampler2D uTexture;" +
			"uniform float uAlpha;" +
			"varying vec2 vTexCoord;" +
			"void main() {" +
			"  vec4 c = texture2D(uTexture, vTexCoord);" +
			"  gl_FragColor = vec4(c.rgb, c.a * uAlpha);" +
			"}";

	/**
	 * The field is protected so that a subclass's bindTextures can look up its own uniforms. It
	 * holds 0 when buildProgram failed to link.
	 */
	protected final int mProgram;
	private final Square mSquare = new Square();
	/**
	 * The texture id is 0 until bind is called.
	 */
	private int mTexId;

	public Sprite(Context context) {
		this(FRAGMENT_SHADER);
	}

	protected Sprite(String fragmentShader) {
		mProgram = VisSoundGLRendererBg.buildProgram(VERTEX_SHADER, fragmentShader);
	}

	public void bind(int texId) {
		mTexId = texId;
	}

	/** Binds the textures to their units; runs with the program in use. */
	protected void bindTextures() {
		bindTexture(0, "uTexture", mTexId);
	}

	protected void bindTexture(int unit, String sampler, int texId) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		// The sampler uniform takes the unit index, not the texture id, so the unit given here
		// must be the same one activated above.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, sampler), unit);
	}

	public void Draw(float[] mvpMatrix, float alpha) {
		GLES20.glUseProgram(mProgram);
		// bindTextures must run after glUseProgram, because glUniform1i writes to the program
		// currently in use.
		bindTextures();
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false, mvpMatrix, 0);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uAlpha"), alpha);
		int position = GLES20.glGetAttribLocation(mProgram, "vPosition");
		int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
		GLES20.glEnableVertexAttribArray(position);
		// The stride of 12 bytes is 3 floats of 4 bytes per vertex. The texture coordinates below
		// use 8 bytes, which is 2 floats.
		GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 12, mSquare.vertexBuffer);
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, mSquare.texBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(texCoord);
		// The active unit goes back to 0, so later glBindTexture calls, such as texture loading,
		// do not land on unit 1 or 2 left active by a subclass.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	}
}
