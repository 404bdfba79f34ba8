/*
 * Holds one integer value per feature from the featureList section of the config JSON. Config.init
 * fills all eight, and other code reads them through the getters.
 */
package com.alibaba.ailabs.genisdk.config;

public class FeatureListConfig {
    /**
     * The fields are package-private and stay 0 until set. Config.init reads each from a JSON key
     * spelled like the field.
     */
    int otaUpdate;

    int countDown;

    int utpControl;

    int askCmdQueue;

    int voiceMessage;

    int deviceSetting;

    int iotSubDevice;

    int clockTimer;

    public int getOtaUpdate() {
        return otaUpdate;
    }

    public void setOtaUpdate(int otaUpdate) {
        this.otaUpdate = otaUpdate;
    }

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public int getUtpControl() {
        return utpControl;
    }

    public void setUtpControl(int utpControl) {
        this.utpControl = utpControl;
    }

    public int getAskCmdQueue() {
        return askCmdQueue;
    }

    public void setAskCmdQueue(int askCmdQueue) {
        this.askCmdQueue = askCmdQueue;
    }

    public int getVoiceMessage() {
        return voiceMessage;
    }

    public void setVoiceMessage(int voiceMessage) {
        this.voiceMessage = voiceMessage;
    }

    public int getDeviceSetting() {
        return deviceSetting;
    }

    public void setDeviceSetting(int deviceSetting) {
        this.deviceSetting = deviceSetting;
    }

    public int getIotSubDevice() {
        return iotSubDevice;
    }

    public void setIotSubDevice(int iotSubDevice) {
        this.iotSubDevice = iotSubDevice;
    }

    public int getClockTimer() {
        return clockTimer;
    }

    public void setClockTimer(int clockTimer) {
        this.clockTimer = clockTimer;
    }

}
