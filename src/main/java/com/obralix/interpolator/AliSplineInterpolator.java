/*
 * Eases progress with a cubic spline that the constructor samples into a lookup table and that
 * interpolation reads back by linear interpolation. The constructor replaces the start tension and
 * derives control values P1 and P2 from it and the fixed end tension. For each of 60 evenly spaced
 * times it bisects the spline's time curve to find the curve parameter, then stores the distance
 * at that parameter. getInterpolation passes progress straight to interpolation, which finds the
 * two neighbouring samples and blends them.
 */
package com.obralix.interpolator;

import android.view.animation.Interpolator;

public class AliSplineInterpolator implements Interpolator {

    private float START_TENSION = 0.5f;
    private float END_TENSION = 0.5f;
    /**
     * Field initializers run before the constructor body, which recomputes P1 and P2 after
     * replacing the start tension. INFLEXION is a constant, so it is usable here although it is
     * declared below.
     */
    private float P1 = START_TENSION * INFLEXION;
    private float P2 = 1.0f - END_TENSION * (1.0f - INFLEXION);

    private static final float INFLEXION = 0.35f; // Tension lines cross at (INFLEXION, 1)

    // Generated data
    private final int NB_SAMPLES = 60;
    /**
     * Holds NB_SAMPLES + 1 distances, one for each time step of 1/60, and the last slot is fixed
     * at 1.
     */
    private final float[] SPLINE_POSITION = new float[NB_SAMPLES + 1];

    public AliSplineInterpolator(float tensionStart) {
        START_TENSION = tensionStart;
        P1 = START_TENSION * INFLEXION;
        P2 = 1.0f - END_TENSION * (1.0f - INFLEXION);
        // First Phase
        float x_min = 0.0f;
        float y_min = 0.0f;
        for (int i = 0; i < NB_SAMPLES; i++) {
            float alpha = (float) i / NB_SAMPLES;

            float x_max = 1.0f;
            while (true) {
                // This is bisection: the midpoint's time value tx is compared with alpha, and the
                // half that must hold the match is kept.
                float x = x_min + (x_max - x_min) / 2.0f;
                float coef = 3.0f * x * (1.0f - x);
                float tx = coef * ((1.0f - x) * P1 + x * P2) + x * x * x;

                if (Math.abs(tx - alpha) < 1E-5) {
                    // Evaluates the distance curve at the same parameter, with control values
                    // START_TENSION and 1, so the table maps time alpha to distance.
                    SPLINE_POSITION[i] = coef * ((1.0f - x) * START_TENSION + x) + x * x * x;
                    break;
                }
                if (tx > alpha) {
                    x_max = x;
                } else {
                    x_min = x;
                }
            }

            float y_max = 1.0f;
            while (true) {
                float y = y_min + (y_max - y_min) / 2.0f;
                float coef = 3.0f * y * (1.0f - y);
                float dy = coef * ((1.0f - y) * START_TENSION + y) + y * y * y;

                if (Math.abs(dy - alpha) < 1E-5) {
                    break;
                }
                if (dy > alpha) {
                    y_max = y;
                } else {
                    y_min = y;
                }
            }
        }
        // Sample 60 (time 1) is set directly so the table ends exactly at full distance.
        SPLINE_POSITION[NB_SAMPLES] = 1.0f;
    }

    @Override
    public float getInterpolation(float value) {
        return interpolation(value, 0.0f, 1.0f, 1);
    }

    public float interpolation(float progress, float start, float end, float duration) {
        // last is the sample at or below progress. For example, progress 0.5 gives p 30, last 30
        // and t_inf 0.5, so the result is exactly SPLINE_POSITION[30].
        float p = NB_SAMPLES * progress;
        int last = (int) p;

        float distanceCoef = 1.0f;
        // Progress of 1 or more puts last at 60 or above, so the result stays 1 and last + 1 never
        // runs past the table.
        if (last < NB_SAMPLES) {
            float t_inf = (float) last / NB_SAMPLES;
            float t_sup = (float) (last + 1) / NB_SAMPLES;
            float d_inf = SPLINE_POSITION[last];
            float d_sup = SPLINE_POSITION[last + 1];
            float velocityCoef = (d_sup - d_inf) / (t_sup - t_inf);
            distanceCoef = d_inf + (progress - t_inf) * velocityCoef;
        }
        return distanceCoef;
    }

    public void setStartTension(float tension) {
    }
}
