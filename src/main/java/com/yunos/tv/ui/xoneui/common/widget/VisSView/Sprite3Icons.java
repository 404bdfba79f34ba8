package com.yunos.tv.ui.xoneui.common.widget.VisSView;

import android.content.Context;

/**
 * A Sprite that lays three textures over each other (the three bubble buffers), each blended over
 * the ones before by its own alpha.
 */
public class Sprite3Icons extends Sprite {
	private static final String FRAGMENT_SHADER =
			"precision mediump float;" +
			"uniform sampler2D uTexture;" +
			"uniform sampler2D uTexture1;" +
			"uniform sampler2D uTexture2;" +
			"uniform float uAlpha;" +
			"varying vec2 vTexCoord;" +
			"void main() {" +
			"  vec4 a = texture2D(uTexture, vTexCoord);" +
			"  vec4 b = texture2D(uTexture1, vTexCoord);" +
			"  vec4 c = texture2D(uTexture2, vTexCoord);" +
			"  vec4 ab = b + a * (1.0 - b.a);" +
			"  vec4 abc = c + ab * (1.0 - c.a);" +
			"  gl_FragColor = vec4(abc.rgb, abc.a * uAlpha);" +
			"}";

	private final int[] mTexIds = new int[3];

	public Sprite3Icons(Context context) {
		super(FRAGMENT_SHADER);
	}

	public void bind(int texId, int texId1, int texId2) {
		mTexIds[0] = texId;
		mTexIds[1] = texId1;
		mTexIds[2] = texId2;
	}

	@Override
	protected void bindTextures() {
		bindTexture(0, "uTexture", mTexIds[0]);
		bindTexture(1, "uTexture1", mTexIds[1]);
		bindTexture(2, "uTexture2", mTexIds[2]);
	}
}
