package com.yunos.tv.ui.xoneui.common.widget.VisSView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A quad from -1 to 1 drawn as a triangle strip, with texture coordinates that keep a bitmap
 * upright.
 */
public class Square {
	static final float[] COORDS = { -1f, 1f, 0f, -1f, -1f, 0f, 1f, 1f, 0f, 1f, -1f, 0f };
	static final float[] TEX_COORDS = { 0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f };

	final FloatBuffer vertexBuffer = floatBuffer(COORDS);
	final FloatBuffer texBuffer = floatBuffer(TEX_COORDS);

	public Square() {
	}

	/** GLES20 reads client-side arrays from direct, native-order memory. */
	static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
