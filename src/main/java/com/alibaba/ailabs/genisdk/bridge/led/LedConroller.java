/*
 * Sequences LED effects for device states such as startup, wakeup, speech and gateway status on
 * top of Led. Each public method first calls reset, which clears every pending message and
 * switches the lights off. It then sends an immediate Led command on the caller's thread and posts
 * follow-up steps, usually a step-off, as delayed messages to LedHandler on its own HandlerThread.
 * Since every later call clears that queue, only the timers of the latest state survive.
 */
package com.alibaba.ailabs.genisdk.bridge.led;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alibaba.ailabs.genisdk.core.controll.DeviceSettings;
import com.alibaba.ailabs.genisdk.utils.LogUtils;

public class LedConroller {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built controller.
     */
    private static volatile LedConroller sInstance;
    private static final int CMD_LED_ON = 0;
    private static final int CMD_LED_OFF = 1;
    private static final int CMD_LED_CIRCLE = 2;
    private static final int CMD_LED_ON_BY_STEP = 3;
    private static final int CMD_LED_OFF_BY_STEP = 4;
    private static final int CMD_LED_BREATH = 5;
    private static final int CMD_LED_CIRCLE_INFINITE = 6;
    private static final int CMD_LED_ON_WITH_OTHERS_OFF = 7;


    private Handler mHandler;
    private HandlerThread mHandlerThread = new HandlerThread("ledcontroller");

    public static LedConroller getInstance() {
        if (sInstance == null) {
            synchronized (LedConroller.class) {
                if (sInstance == null) {
                    sInstance = new LedConroller();
                }
            }
        }
        return sInstance;
    }

    private LedConroller() {
        // The thread has to be running before getLooper returns its looper. LedHandler then
        // handles every message on that thread.
        mHandlerThread.start();
        mHandler = new LedHandler(mHandlerThread.getLooper());
    }

    public void reset() {
        // A null token removes all callbacks and messages, including a pending step-off or the
        // next round of an infinite circle.
        mHandler.removeCallbacksAndMessages(null);
        Led.ledOff();
    }

    /**
     * Clears pending steps without switching off at once; the lights step off after duration ms.
     */
    public void reset(int duration) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(CMD_LED_OFF_BY_STEP, duration);
    }


    public void on(int color, int duration) {
        LogUtils.d("breath," + "color=" + color + ",duration=" + duration, LedConroller.class);
        reset();
        Led.ledOn(color);
        // A duration of 0 or less leaves the light on until a later call resets it.
        if (duration > 0) {
            mHandler.sendEmptyMessageDelayed(CMD_LED_OFF_BY_STEP, duration);
        }
    }

    public void breath(int color, int duration) {
        LogUtils.d("breath,"+"color="+color+",duration="+duration, LedConroller.class);
        reset();
        Led.ledBreath(color);
        if (duration > 0) {
            mHandler.sendEmptyMessageDelayed(CMD_LED_OFF_BY_STEP, duration);
        }
    }

    public void shutdown() {
        LogUtils.d("shutdown", LedConroller.class);
        reset();
        Led.ledOn(Led.COLOR_BLUE);
        mHandler.sendEmptyMessageDelayed(CMD_LED_OFF_BY_STEP, 2000);
    }

    public void startUp() {
        LogUtils.d("start up", LedConroller.class);
        reset();
        Led.circleLed(Led.COLOR_WHITE);
        // arg1 carries the color and arg2 index 0. After 1 s the white circle gives way to steady
        // white.
        Message msg = mHandler.obtainMessage(CMD_LED_ON, Led.COLOR_WHITE, 0);
        mHandler.sendMessageDelayed(msg, 1000L);
    }

    public void gatewayConnected() {
        LogUtils.d("gateway connected", LedConroller.class);
        reset();

        Led.ledOn(Led.COLOR_BLUE);
    }

    public void gatewayDisconnected() {
        LogUtils.d("gateway disconnected", LedConroller.class);
        reset();
        Led.ledOn(Led.COLOR_ORANGE);
    }

    public void wakeUp(int angle) {
        LogUtils.d("wakeup", LedConroller.class);
        reset();
        int index = Led.getIndex(angle);
        // The circle starts at the LED facing the angle, e.g. index 3 for angle 90 on 12 LEDs. The
        // wakeup color name is read from DeviceSettings and mapped by getColor.
        Led.circleLed(Led.getColor(DeviceSettings.getInstance().getWakeupColor()),index);
        Message msg = mHandler.obtainMessage(CMD_LED_ON_WITH_OTHERS_OFF, Led.getColor(DeviceSettings.getInstance().getWakeupColor()),index);
        // Waits one full round, LED count × 40 ms, before marking the position. When the count is
        // 0, the delay is 0.
        mHandler.sendMessageDelayed(msg,(long) Led.getLedCount()*Led.INTERVAL_CIRCLE);

    }

    public void ttsStartSpeak() {
        LogUtils.d("tts start speak", LedConroller.class);
        reset();
        Led.circleLed(Led.COLOR_WHITE);
        // The white circle steps off after 30 s unless ttsStopSpeak or another call resets it
        // sooner.
        mHandler.sendEmptyMessageDelayed(CMD_LED_OFF_BY_STEP, Led.MAX_SPEAK_LED_DURATION);
    }

    public void ttsStopSpeak() {
        LogUtils.d("tts stop speak", LedConroller.class);
        reset(1000);
    }

    public void infiniteCircle(int color) {
        LogUtils.d("infiniteCircle", LedConroller.class);
        reset();
        // Only posts the first round; LedHandler schedules each next round, so the effect runs
        // until a call to reset clears the queue.
        Message msg = mHandler.obtainMessage(CMD_LED_CIRCLE_INFINITE, color, 0);
        mHandler.sendMessage(msg);
    }

    class LedHandler extends Handler {
        public LedHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.d("receive msg:" + msg.what, LedConroller.class);
            switch (msg.what) {
                case CMD_LED_ON:
                    Led.ledOn(msg.arg1, msg.arg2);
                    break;
                case CMD_LED_OFF:
                    Led.ledOff();
                    break;
                case CMD_LED_CIRCLE:
                    Led.circleLed(msg.arg1);
                    break;
                case CMD_LED_ON_BY_STEP:
                    Led.ledOnByStep(msg.arg1);
                    break;
                case CMD_LED_OFF_BY_STEP:
                    Led.ledOffByStep();
                    break;
                case CMD_LED_BREATH:
                    Led.ledBreath(msg.arg1, msg.arg2);
                    break;
                case CMD_LED_CIRCLE_INFINITE:
                    // Each round posts the next after one round's time, with the same color in
                    // arg1. When the count is 0, that delay is 0.
                    Led.circleLed(msg.arg1);
                    // keep the requested color for the next round
                    sendMessageDelayed(obtainMessage(CMD_LED_CIRCLE_INFINITE, msg.arg1, 0), (long) Led.getLedCount() * Led.INTERVAL_CIRCLE);
                    break;
                case CMD_LED_ON_WITH_OTHERS_OFF:
                    // Sends three commands in order: all LEDs on in the color with index 0, a
                    // step-off, then the single LED at arg2. That position light steps off after
                    // 30 s.
                    Led.ledOn(msg.arg1);
                    Led.ledOffByStep();
                    Led.ledOn(msg.arg1,msg.arg2);
                    sendEmptyMessageDelayed(CMD_LED_OFF_BY_STEP, Led.MAX_SPEAK_LED_DURATION);
                    break;


            }
        }
    }
}
