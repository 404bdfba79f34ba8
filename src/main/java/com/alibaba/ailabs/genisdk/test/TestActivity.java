/*
 * LED demo screen whose public handlers take a View, the signature layout onClick attributes
 * require, and call Led methods. The color field is shared state: color buttons store a new value,
 * switch the LEDs off and turn them on with it. The on, spin, step-on and breath handlers reuse
 * the last stored value. Two more handlers run fixed commands through SystemInfo.executeCmd.
 */
package com.alibaba.ailabs.genisdk.test;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.ailabs.genisdk.R;
import com.alibaba.ailabs.genisdk.bridge.led.Led;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;

public class TestActivity extends Activity {

    /**
     * Starts at 0, so on, spin, step-on and breath use 0 until a color button is pressed.
     */
    int color;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.led_demo_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onButtonRedClick(View view) {

        color = 2;
        // Switches off first, then turns on with the newly stored value; the other color handlers
        // use the same order.
        Led.ledOff();
        Led.ledOn(color);
    }

    public void onButtonBlueClick(View view) {

        color = 3;
        Led.ledOff();
        Led.ledOn(color);

    }

    public void onButtonGreenClick(View view) {

        color = 1;
        Led.ledOff();
        Led.ledOn(color);

    }

    public void onButtonWhiteClick(View view) {

        color = 0;
        Led.ledOff();
        Led.ledOn(color);

    }

    public void onButtonOnClick(View view) {

        // Turns on with whichever value was stored last, without switching off first.
        Led.ledOn(color);
    }

    public void onButtonOffClick(View view) {

        Led.ledOff();
    }

    public void onButtonSpinClick(View view) {

        Led.circleLed(color);
    }

    public void onButtonOnByStepClick(View view) {

        Led.ledOnByStep(color);
    }

    public void onButtonOffByStepClick(View view) {

        Led.ledOffByStep();
    }

    public void onButtonBreathClick(View view) {

        Led.ledBreath(color, 1);
    }

    public void onButtonStartRasClick(View view) {
        // Passes this fixed command string to SystemInfo.executeCmd; the stop handler below passes
        // its own fixed string.
        SystemInfo.executeCmd("startras");
    }

    public void onButtonStopRasClick(View view) {
        SystemInfo.executeCmd("stopras");
    }

}
