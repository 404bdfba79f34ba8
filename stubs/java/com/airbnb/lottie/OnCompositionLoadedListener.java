/*
 * Stand-in for Lottie's OnCompositionLoadedListener: told when a composition has been read
 * (null when the file could not be read).
 */
package com.airbnb.lottie;

public interface OnCompositionLoadedListener {
    void onCompositionLoaded(LottieComposition composition);
}
