package com.alibaba.ailabs.genisdk.core;

import android.accessibilityservice.AccessibilityService;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.ailabs.genisdk.bridge.BluetoothWakeupEngineBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.yunos.tv.alitvasr.CoreAppManager;

/**
 * Filters the remote's keys (res/xml/key_accessibility_service.xml): the voice key held down
 * records a query, the mute and volume keys go to DeviceController, registered function keys to
 * CoreAppManager.
 */
public class KeyAccessibilityService extends AccessibilityService {

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        // A held key repeats its down event; only the first one counts.
        boolean firstDown = down && event.getRepeatCount() == 0;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_SEARCH:
                LogUtils.d("voice key " + (down ? "down" : "up"), KeyAccessibilityService.class);
                if (firstDown) {
                    DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_SPEECH_WAKE_UP);
                } else if (!down) {
                    BluetoothWakeupEngineBridge.getInstance().stopRecord();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                if (firstDown) {
                    DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_KEY_MUTE);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // The system still changes the volume; the controller reads it back afterwards.
                if (firstDown) {
                    DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_KEY_VOLUME_CHANGE);
                }
                return false;
            default:
                // A key an app registered for (com.yunos.tv.mkey.Interested) starts that app, with
                // the key's down and up.
                return event.getRepeatCount() == 0
                        && CoreAppManager.getCoreAppManager(this).startFnKey(event.getKeyCode(), event.getAction());
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
