package com.yunos.tv.ui.xoneui.common.widget.VisSView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.InputStream;

/**
 * The centre icon: a Sprite with its own texture read from the assets. During a colour transform
 * (standby) the icon fades to grey over 300 ms, and back to colour when it ends.
 */
public class SpriteIconx extends Sprite {
	private static final String TAG = "SpriteIconx";
	private static final float TRANSFORM_MS = 300f;
	private static final String FRAGMENT_SHADER =
			"precision mediump float;" +
			"uniform sampler2D uTexture;" +
			"uniform float uAlpha;" +
			"uniform float uGrey;" +
			"varying vec2 vTexCoord;" +
			"void main() {" +
			"  vec4 c = texture2D(uTexture, vTexCoord);" +
			"  float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));" +
			"  gl_FragColor = vec4(mix(c.rgb, vec3(l), uGrey), c.a * uAlpha);" +
			"}";

	private final int[] mTexture = new int[1];
	private float mGrey;
	private float mFromGrey;
	private float mToGrey;
	private long mTransformBegin = -1;

	public SpriteIconx(Context context) {
		super(FRAGMENT_SHADER);
	}

	/**
	 * Replaces the icon's texture with the asset's picture. A missing or unreadable asset is
	 * logged and leaves the previous picture.
	 */
	public void loadAssetTexture(Context context, String assetPath) {
		Bitmap bitmap = null;
		try {
			InputStream is = context.getAssets().open(assetPath);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			Log.e(TAG, "loadAssetTexture " + assetPath, e);
		}
		if (bitmap == null) {
			return;
		}
		if (mTexture[0] == 0) {
			GLES20.glGenTextures(1, mTexture, 0);
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	public void beginColorTransform() {
		transformTo(1f);
	}

	public void endColorTransform() {
		transformTo(0f);
	}

	private void transformTo(float grey) {
		if (mToGrey != grey) {
			mFromGrey = mGrey;
			mToGrey = grey;
			mTransformBegin = -1;
		}
	}

	public void bind() {
		bind(mTexture[0]);
	}

	/**
	 * now is the frame time in ms; the scale is already in the matrix and is not applied again.
	 */
	public void Draw(long now, float[] mvpMatrix, float scale) {
		if (mTransformBegin == -1) {
			mTransformBegin = now;
		}
		float per = Math.min(1f, (now - mTransformBegin) / TRANSFORM_MS);
		mGrey = mFromGrey + (mToGrey - mFromGrey) * per;
		Draw(mvpMatrix, 1f);
	}

	@Override
	protected void bindTextures() {
		super.bindTextures();
		GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uGrey"), mGrey);
	}
}
