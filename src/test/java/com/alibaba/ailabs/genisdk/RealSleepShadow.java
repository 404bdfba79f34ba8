package com.alibaba.ailabs.genisdk;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's SystemClock.sleep blocks the calling thread, as on a device; Robolectric's own only
 * moves its clock, which turns the agent's polling loops (the gateway link) into busy loops that
 * run the clock away. Registered for all tests in robolectric.properties.
 */
@Implements(SystemClock.class)
public class RealSleepShadow extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
