package com.yunos.tv.ui.xoneui.common.widget.VisSView;

import java.nio.FloatBuffer;

/**
 * An upright triangle inside the -1..1 square.
 */
public class Triangle {
	static final float[] COORDS = { 0f, 1f, 0f, -1f, -1f, 0f, 1f, -1f, 0f };

	final FloatBuffer vertexBuffer = Square.floatBuffer(COORDS);

	public Triangle() {
	}
}
