/*
 * Base for a family of easing formulas of the form interpolation(t, b, c, d): elapsed time t,
 * start value b, change c and duration d. Each nested subclass supplies only that formula.
 * getInterpolation calls it with start 0, change 1 and duration 1, so Android animations get a 0–1
 * curve. getValue and getReverseValue instead pass the stored start, change and duration and yield
 * tween values directly. The three-argument constructor and setStartAndTarget both keep mChange
 * equal to target minus start.
 */
package com.obralix.interpolator;

import android.view.animation.Interpolator;

public abstract class AliTweenInterpolator implements Interpolator {

	/**
	 * These instances are static and their start, target and duration can be changed through
	 * setters, so any state set by one caller is seen by every user.
	 */
	public static final AliTweenInterpolator ALIINTERPOLATOR = new EaseInOutCirc();
	public static final AliTweenInterpolator SCROLL_INTERPOLATOR = new spline();

	private int mDuration;
	private float mStart;
	private float mTarget;
	/**
	 * Cached target minus start, recomputed whenever start or target is set; the formulas receive
	 * it as c.
	 */
	private float mChange;

	/**
	 * Leaves start, target, change and duration at zero. Set duration before calling getValue,
	 * because a duration of 0 makes the formulas divide by zero and give non-finite results.
	 */
	public AliTweenInterpolator() {
	}

	public AliTweenInterpolator(float start, float target, int duration) {
		mStart = start;
		mTarget = target;
		mDuration = duration;
		mChange = target - start;
	}

	public int getDuration() {
		return mDuration;
	}

	@Override
	public float getInterpolation(float value) {
		// Start 0, change 1 and duration 1 let input in 0–1 map directly to eased progress.
		return interpolation(value, 0, 1, 1);
	}

	public float getReverseValue(int run) {
		// Evaluates the curve at time mDuration - run, so the curve plays backwards. For example,
		// duration 300 and run 100 evaluates time 200.
		return interpolation((float) (this.mDuration - run), this.mStart, this.mChange, (float) this.mDuration);
	}

	public float getStart() {
		return this.mStart;
	}

	public float getTarget() {
		return this.mTarget;
	}

	public float getValue(int run) {
		// run is elapsed time in the same unit as mDuration. For example, Linear with start 10,
		// target 30 and duration 200 gives 20 at run 100.
		return interpolation((float) run, this.mStart, this.mChange, (float) this.mDuration);
	}

	/**
	 * t is elapsed time, b the start value, c the total change and d the duration.
	 */
	public abstract float interpolation(float t, float b, float c, float d);


	public void setDuration(int duration) {
		this.mDuration = duration;
	}

	public void setStartAndTarget(float start, float target) {
		this.mStart = start;
		this.mTarget = target;
		this.mChange = target - start;
	}

	public static class Linear extends AliTweenInterpolator {
		public Linear() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			return (c * t) / d + b;
		}
	}

	public static class EaseInQuad extends AliTweenInterpolator {
		public EaseInQuad() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			return (c * (t / d) * (t / d)) + b;
		}
	}

	public static class EaseOutQuad extends AliTweenInterpolator {
		public EaseOutQuad() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			return (-c) * (t / d) * ((t / d) - 2) + b;
		}
	}

	public static class EaseInOutQuad extends AliTweenInterpolator {
		public EaseInOutQuad() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			// t2 counts half-durations: the first half accelerates from b to b + c/2 and the
			// second decelerates to b + c. For example, t = d gives t2 2, then 1 after the
			// decrement, and -c/2 · (1·(-1) - 1) = c.
			float t2 = t / (d / 2);
			if (t2 < 1) {
				return (c / 2 * t2 * t2) + b;

			} else {
				t2--;
				return (-c / 2) * (t2 * (t2 - 2) - 1) + b;
			}
		}
	}

	public static class EaseInCubic extends AliTweenInterpolator {
		public EaseInCubic() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			t /= d;
			return (c * t * t * t) + b;
		}
	}

	public static class EaseOutCubic extends AliTweenInterpolator {
		public EaseOutCubic() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			t /= d;
			// Shifts time into -1..0 so t³ + 1 rises quickly and then flattens, reaching b + c at
			// t = d.
			t--;
			return (c * (t * t * t + 1)) + b;
		}
	}

	public static class EaseInOutCubic extends AliTweenInterpolator {
		public EaseInOutCubic() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			float t2 = t / (d / 2);
			if (t2 < 1) {

				return (c / 2 * t2 * t2 * t2) + b;
			} else {
				// Shifts the second half into -1..0 so t2³ + 2 runs from 1 to 2, which is from b +
				// c/2 to b + c.
				t2 -= 2;
				return (c / 2 * (t2 * t2 * t2 + 2)) + b;
			}
		}
	}

	public static class EaseInQuart extends AliTweenInterpolator {
		public EaseInQuart() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			t /= d;
			return (c * t * t * t * t) + b;
		}
	}

	public static class EaseOutQuart extends AliTweenInterpolator {
		public EaseOutQuart() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			t /= d;
			t--;
			return -c * (t * t * t * t - 1) + b;
		}
	}

	public static class EaseInOutQuart extends AliTweenInterpolator {
		public EaseInOutQuart() {
			super();
		}

		@Override
		public float interpolation(float time, float start, float delta, float total) {
			float t2 = time / (total / 2);
			if (t2 < 1) {
				return (delta / 2 * t2 * t2 * t2 * t2) + start;
			}
			t2 -= 2;
			// As t2 goes from -1 to 0, t2⁴ - 2 runs from -1 to -2, so the result moves from b +
			// c/2 to b + c.
			return (-delta / 2) * (t2 * t2 * t2 * t2 - 2) + start;
		}
	}

	public static class EaseInQuint extends AliTweenInterpolator {
		public EaseInQuint() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			t /= d;
			return (c * t * t * t * t * t) + b;
		}
	}

	public static class EaseOutQuint extends AliTweenInterpolator {
		public EaseOutQuint() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			t /= d;
			t--;
			return (c * (t * t * t * t * t + 1)) + b;
		}
	}

	public static class EaseInOutQuint extends AliTweenInterpolator {
		public EaseInOutQuint() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			float t2 = t / (d / 2);
			if (t2 < 1) {
				return (c / 2 * t2 * t2 * t2 * t2 * t2) + b;

			} else {
				t2 -= 2;

				return (c / 2) * (t2 * t2 * t2 * t2 * t2 + 2) + b;
			}
		}
	}

	public static class EaseInSine extends AliTweenInterpolator {
		public EaseInSine() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			// 1.5707963267948966 is π/2. The cosine falls from 1 to 0 over the duration, so the
			// result runs from b to b + c.
			return (float) ((-c * Math.cos((t / d) * 1.5707963267948966d)) + ((double) c) + ((double) b));
		}
	}

	public static class EaseOutSine extends AliTweenInterpolator {
		public EaseOutSine() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			return (float) ((((double) c) * Math.sin((t / d) * 1.5707963267948966d)) + ((double) b));
		}
	}

	public static class EaseInOutSine extends AliTweenInterpolator {
		public EaseInOutSine() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			// Half a cosine period over the duration: (1 - cos(πt/d))·c/2 gives b at t = 0, b +
			// c/2 at the midpoint and b + c at t = d.
			return (float) (((-(((double) c) / 2.0d)) * (Math.cos((3.141592653589793d * ((double) t)) / ((double) d)) - 1.0d)) + ((double) b));
		}
	}

	public static class EaseInExpo extends AliTweenInterpolator {
		public EaseInExpo() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			// At t = 0 this gives b + c·2^-10, about b + c/1024, rather than exactly b; it reaches
			// b + c at t = d.
			return (float) ((((double) c) * Math.pow(2.0d, (double) (10.0f * (t / d - 1.0f)))) + ((double) b));
		}
	}

	public static class EaseOutExpo extends AliTweenInterpolator {
		public EaseOutExpo() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			// Mirrors the ease-in: b at t = 0, rising to b + c·(1 - 2^-10) at t = d.
			return (float) (((double) c) * (-Math.pow(2.0d, (double) ((-t) * 10.0f / d)) + 1.0d) + ((double) b));
		}
	}

	public static class EaseOutCirc extends AliTweenInterpolator {
		public EaseOutCirc() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			// Maps time into -1..0 so sqrt(1 - t²) traces a quarter circle rising from 0 to 1.
			t = (t / d) - 1;
			return (float) (((double) c) * Math.sqrt((double) (1 - (t * t))) + ((double) b));
		}
	}

	public static class EaseInOutExpo extends AliTweenInterpolator {
		public EaseInOutExpo() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			float t2 = t / (d / 2);
			if (t2 < 1) {
				// Each half is an exponential scaled to c/2. The second half starts near b + c/2,
				// and at t = d (t2 2) it gives b + c/2·(2 - 2^-10), just short of b + c.
				return (float) (((double) (c / 2)) * Math.pow(2.0d, (double) (10 * (t2 - 1))) + ((double) b));

			} else {
				return (float) ((((double) (c / 2)) * (2.0d - Math.pow(2.0d, (double) (-10 * (t2 - 1))))) + ((double) b));
			}

		}
	}

	public static class EaseInCirc extends AliTweenInterpolator {
		public EaseInCirc() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			t /= d;
			// 1 - sqrt(1 - t²) is a quarter circle from 0 to 1. Time beyond d makes 1 - t²
			// negative and the square root NaN.
			return (float) (-c * (Math.sqrt((double) (1 - (t * t))) - 1.0d) + b);
		}
	}

	public static class EaseInOutCirc extends AliTweenInterpolator {
		public EaseInOutCirc() {
			super();
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			// Rescales t in place to half-durations. The first half is an ease-in circle scaled to
			// c/2. The second half, shifted by -2 into -1..0, is an ease-out circle from b + c/2
			// to b + c.
			t /= d / 2;
			if (t < 1) {
				return (float) (((double) ((-c) / 2)) * (Math.sqrt((double) (1 - (t * t))) - 1.0d) + ((double) b));

			} else {
				t -= 2;
				return (float) (((double) (c / 2)) * (Math.sqrt((double) (1 - (t * t))) + 1.0d) + ((double) b));

			}
		}
	}

	/**
	 * Reads progress from a 101-entry table built once in the static block, with 100 steps and end
	 * tension 1. The result depends only on t, so t is treated as 0–1 progress whatever start,
	 * change and duration are passed.
	 */
	public static class spline extends AliTweenInterpolator {
		private static final int NB_SAMPLES = 100;
		private static final float INFLEXION = 0.35f;
		private static final float START_TENSION = 0.5f;
		private static final float END_TENSION = 1.0f;
		private static final float P1 = START_TENSION * INFLEXION;
		private static final float P2 = 1.0f - END_TENSION * (1.0f - INFLEXION);
		private static float DECELERATION_RATE = (float) (Math.log(0.78d) / Math.log(0.9d));
		private static final float[] SPLINE_POSITION = new float[(NB_SAMPLES + 1)];

		static {
			// x_min and y_min carry across samples, so each bisection starts from the previous
			// sample's parameter as alpha grows by 0.01.
			float x_min = 0.0f;
			float y_min = 0.0f;
			for (int i = 0; i < NB_SAMPLES; i++) {
				float alpha = ((float) i) / 100.0f;
				float x_max = 1.0f;
				while (true) {
					float x = x_min + ((x_max - x_min) / 2.0f);
					float coef = (3.0f * x) * (1.0f - x);
					// tx is the time curve at parameter x with control values P1 and P2. Bisection
					// narrows x until tx is within 1e-5 of alpha.
					float tx = (((1.0f - x) * P1) + (P2 * x)) * coef + (x * (x * x));
					if (((double) Math.abs(tx - alpha)) < 1.0E-5d) {
						// Uses distance control values START_TENSION and END_TENSION (0.5 and 1)
						// at the matched parameter, storing the distance reached at time alpha.
						SPLINE_POSITION[i] = ((((1.0f - x) * START_TENSION) + (x * END_TENSION)) * coef) + (x * (x * x));
						break;
					} else if (tx > alpha) {
						x_max = x;
					} else {
						x_min = x;
					}
				}
				float y_max = 1.0f;
				while (true) {
					float y = y_min + ((y_max - y_min) / 2.0f);
					float coef = (3.0f * y) * (1.0f - y);
					float dy = (((1.0f - y) * START_TENSION) + (y * END_TENSION)) * coef + (y * (y * y));
					if (((double) Math.abs(dy - alpha)) < 1.0E-5d) {
						break;
					} else if (dy > alpha) {
						y_max = y;
					} else {
						y_min = y;
					}
				}
			}
			// Sample 100 is fixed at 1 so the end of the timeline maps to full distance.
			SPLINE_POSITION[100] = 1.0f;
		}

		@Override
		public float interpolation(float t, float b, float c, float d) {
			float v = 0.0f;
			// Negative time returns 0 at once, so the index computed below is never negative.
			if (((double) t) < 0.0d) {
				return 0.0f;
			}
			// For example, t = 0.255 gives idx 25, and the result lies halfway from
			// SPLINE_POSITION[25] to [26]. Any t of 1 or more gives idx 100 or above and returns
			// 1.
			int idx = (int) (((float) 100) * t);
			if (idx < 100) {
				float t_inf = ((float) idx) / 100.0f;
				float t_sup = ((float) (idx + 1)) / 100.0f;
				float d_inf = SPLINE_POSITION[idx];
				float d_sup = SPLINE_POSITION[idx + 1];
				float velocityCoef = (d_sup - d_inf) / (t_sup - t_inf);
				v = d_inf + ((t - t_inf) * velocityCoef);
			} else {
				v = 1.0f;
			}
			return v;
		}
	}
}
