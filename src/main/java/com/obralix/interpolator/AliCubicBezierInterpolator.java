/*
 * Maps progress through a fixed cubic Bezier curve from 0 to 1, clamping input below 0 to 0 and
 * above 1 to 1.
 */
package com.obralix.interpolator;

import android.view.animation.Interpolator;

public class AliCubicBezierInterpolator implements Interpolator
{
	@Override
	public float getInterpolation(float input) {
		return interpolation(input, 0, 1, 1);
	}

	public float interpolation(float input, float start, float end, float duration) {
		float value;
		if (input < 0.0f) {
			value = 0.0f;
		} else if (input > 1.0f) {
			value = 1.0f;
		} else {
			// cubic Bezier from 0 to 1 with both inner control values at 0.95
			double u = 1.0f - input;
			double tt = input * input;
			double uu = u * u;
			double ttt = tt * input;
			double uuu = uu * u;
			// The weights are about 2.85, which is three times 0.95. For example, input 0.5 gives
			// 2.85·0.125·2 + 0.125 ≈ 0.84.
			value = (float) (0.0 * uuu + 2.8499999046325684 * uu * input + 2.8499999046325684 * u * tt + 1.0 * ttt);
		}
		return value;
	}
}
