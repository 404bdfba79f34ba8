/*
 * Sends LED commands to a daemon through DaemonExecutorImpl. Each effect method first checks
 * canExecuteCommand, then passes a command name plus the color code, the start index and, for
 * animations, an interval in ms, all as strings. getColor turns color names into these codes.
 * getLedCount asks the daemon once for the ring size and caches it, and getIndex uses that size to
 * turn an angle into an LED position.
 */
package com.alibaba.ailabs.genisdk.bridge.led;

import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.yunos.tv.remoteassistant.daemon.DaemonEventUtil;
import com.yunos.tv.remoteassistant.daemon.DaemonExecutorImpl;

public class Led {
    /**
     * Milliseconds per LED in a circle animation. LedConroller multiplies it by the LED count to
     * time one full round, e.g. 12 LEDs × 40 = 480 ms.
     */
    public static final int INTERVAL_CIRCLE = 40;
    public static final int INTERVAL_BREATH = 2000;
    public static final int INTERVAL_STEP = 1000;
    public static final int COLOR_WHITE = 0;
    public static final int COLOR_CYAN = 1;
    /**
     * Several names share one code: GREEN equals CYAN (1), RED equals ORANGE (2) and BLUE equals
     * BABYBLUE (3).
     */
    public static final int COLOR_GREEN = COLOR_CYAN;
    public static final int COLOR_ORANGE = 2;
    public static final int COLOR_RED = COLOR_ORANGE;

    public static final int COLOR_BABYBLUE = 3;
    public static final int COLOR_BLUE = COLOR_BABYBLUE;
    public static final int COLOR_PURPLE = 6;
    public static final int COLOR_YELLOW = 8;
    public static final String TEXT_COLOR_BABYBLUE = "babyblue";
    public static final String TEXT_COLOR_BLUE = "blue";
    public static final String TEXT_COLOR_CYAN = "cyan";
    public static final String TEXT_COLOR_PURPLE = "purple";
    public static final String TEXT_COLOR_ORANGE = "orange";
    public static final String TEXT_COLOR_YELLOW = "yellow";

    /**
     * Calls equals on the constants, so a null or unknown name falls through to COLOR_WHITE
     * instead of throwing. Both "blue" and "babyblue" give 3.
     */
    public static int getColor(String color) {
        if (TEXT_COLOR_BLUE.equals(color) || TEXT_COLOR_BABYBLUE.equals(color)) {
            return COLOR_BLUE;
        } else if (TEXT_COLOR_CYAN.equals(color)) {
            return COLOR_CYAN;
        } else if (TEXT_COLOR_PURPLE.equals(color)) {
            return COLOR_PURPLE;
        } else if (TEXT_COLOR_ORANGE.equals(color)) {
            return COLOR_ORANGE;
        } else if (TEXT_COLOR_YELLOW.equals(color)) {
            return COLOR_YELLOW;
        }
        return COLOR_WHITE;
    }
    public static final int MAX_SPEAK_LED_DURATION = 30 * 1000;
    /**
     * Cached ring size, where 0 means not yet known. Until a nonzero count is parsed, every call
     * queries the daemon again.
     */
    public static int sLedCount = 0;

    public static int getLedCount() {
        if (sLedCount != 0) return sLedCount;
        if (DaemonExecutorImpl.getInstance().canExecuteCommand()) {
            Object result = DaemonExecutorImpl.getInstance().execute("ledgetcount");
            String count = DaemonEventUtil.getMessage(result);
            LogUtils.d("led count=" + count, Led.class);
            // A reply that is not an integer is only logged and leaves the cache at 0, so the
            // method returns 0.
            try {
                sLedCount = Integer.valueOf(count);
            } catch (Exception e) {
                LogUtils.e("e=" + e, Led.class);
            }
        }
        return sLedCount;
    }

    public static int getIndex(int angle) {
        // Rounds to the nearest LED. With 12 LEDs and angle 90, the int product 1080 divided by
        // 360.0 is 3.0, and adding 0.5 truncates to 3. Angle 359 gives 12.47, so 12.
        int index = (int) (getLedCount() * angle / 360.0f + 0.5f);
        // Indexes start at 1, so an angle that rounds to 0 maps to the first LED. When the count
        // is 0, the clamp below turns this 1 back into 0.
        index = index == 0 ? 1 : index;
        if (index > getLedCount()) {
            index = getLedCount();
        }
        return index;
    }

    /**
     * Returns 0 in both branches, so the result does not show whether the command was sent. The
     * daemon reply is only logged.
     */
    public static int ledOn(int color, int index) {
        if (DaemonExecutorImpl.getInstance().canExecuteCommand()) {
            Object result = DaemonExecutorImpl.getInstance().execute("ledon", String.valueOf(color), String.valueOf(index));
            LogUtils.d("message=" + DaemonEventUtil.getMessage(result), Led.class);
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * The overloads without an index pass index 0.
     */
    public static int ledOn(int color) {
        return ledOn(color, 0);
    }

    public static int ledOff(int color, int index) {
        if (DaemonExecutorImpl.getInstance().canExecuteCommand()) {
            DaemonExecutorImpl.getInstance().execute("ledoff", String.valueOf(color), String.valueOf(index));
            return 0;
        } else {
            return 0;
        }
    }

    public static int ledOff() {
        return ledOff(0, 0);
    }

    public static int circleLed(int color, int index) {
        if (DaemonExecutorImpl.getInstance().canExecuteCommand()) {
            DaemonExecutorImpl.getInstance().execute("circleled", String.valueOf(color), String.valueOf(index), String.valueOf(INTERVAL_CIRCLE));
            return 0;
        } else {
            return 0;
        }
    }

    public static int circleLed(int color) {
        return circleLed(color, 0);
    }


    public static int ledOnByStep(int color, int index) {
        if (DaemonExecutorImpl.getInstance().canExecuteCommand()) {
            DaemonExecutorImpl.getInstance().execute("ledonbystep", String.valueOf(color), String.valueOf(index), String.valueOf(INTERVAL_STEP));
            return 0;
        } else {
            return 0;
        }
    }

    public static int ledOnByStep(int color) {
        return ledOnByStep(color, 0);
    }


    public static int ledOffByStep(int color, int index) {
        if (DaemonExecutorImpl.getInstance().canExecuteCommand()) {
            DaemonExecutorImpl.getInstance().execute("ledoffbystep", String.valueOf(color), String.valueOf(index), String.valueOf(INTERVAL_STEP));
            return 0;
        } else {
            return 0;
        }
    }

    public static int ledOffByStep() {
        return ledOffByStep(0, 0);
    }


    public static int ledBreath(int color, int index, int interval) {
        if (DaemonExecutorImpl.getInstance().canExecuteCommand()) {
            DaemonExecutorImpl.getInstance().execute("ledbreath", String.valueOf(color), String.valueOf(index), String.valueOf(interval));
            return 0;
        } else {
            return 0;
        }
    }

    public static int ledBreath(int color, int interval) {
        return ledBreath(color, 0, interval);
    }

    /**
     * The default breathing interval is INTERVAL_BREATH, 2000 ms.
     */
    public static int ledBreath(int color) {
        return ledBreath(color, INTERVAL_BREATH);
    }

}
