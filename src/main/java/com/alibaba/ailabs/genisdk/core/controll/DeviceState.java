package com.alibaba.ailabs.genisdk.core.controll;

import com.alibaba.ailabs.genisdk.utils.LogUtils;

/**
 * The device's state: 0 not active, 1 active (idle), 2 awake, 4 working (one-shot, suspended,
 * pairing), 8 audio playing, 16 TTS playing. setState replaces the value; removeState clears one
 * bit.
 */
public class DeviceState {
    private static final DeviceState INSTANCE = new DeviceState();
    private int state = 0;

    public static DeviceState getInstance() {
        return INSTANCE;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        LogUtils.d("state " + this.state + " -> " + state, DeviceState.class);
        this.state = state;
    }

    public synchronized void removeState(int bit) {
        setState(state & ~bit);
    }
}
