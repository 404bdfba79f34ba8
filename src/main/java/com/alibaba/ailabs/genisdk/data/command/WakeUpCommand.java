/*
 * Runs as one fixed sequence inside deal, wrapped in an optional screen wake lock that is taken
 * first and released last. The steps act on shared singletons: MediaOutputBridge, AudioController,
 * DeviceState and DeviceSettings. checkVolume and wakeupFeedback are private helpers called only
 * from deal. Volume is checked first, so a muted device is raised before any prompt plays.
 */
package com.alibaba.ailabs.genisdk.data.command;

import android.content.Context;
import android.os.PowerManager;

import com.alibaba.ailabs.genisdk.R;
import com.alibaba.ailabs.genisdk.bridge.audio.AudioController;
import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceSettings;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.data.STSLogger;
import com.alibaba.ailabs.genisdk.utils.DateUtils;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Random;

/**
 * Handles a wake-up command: pauses audio if flag 8 is set in deviceLastStatus, clears TP,
 * restores a zero volume, sets device state 2, plays the wake-up feedback outside night mode and
 * uploads an "asr"/"wakeup" log.
 */
public class WakeUpCommand extends BaseCommand {

    public WakeUpCommand(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean deal(int deviceLastStatus) {
        LogUtils.d("deal wakeup Command!", WakeUpCommand.class);

        // A new lock is made on every call but is acquired only when the screen is already on.
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the display fully on, and
        // ON_AFTER_RELEASE keeps it lit a little longer after release.
        PowerManager pm = (PowerManager) SystemInfo.getContext().getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SimpleTimer");

        if (pm.isScreenOn()) {
            LogUtils.d("screen is on hold FULL_WAKE_LOCK to exit screen saver!", WakeUpCommand.class);
            wakeLock.acquire();
        }

        //唤醒的时候如果判断前一次状态为是playing的话 我们需要暂停audio
        if ((deviceLastStatus & 8) != 0) {
             LogUtils.i("Current is playing state, suspend audio first!", WakeUpCommand.class);
            MediaOutputBridge.getInstance().suspendAudioPlaying();
        }

        // Clean TP if any.
        MediaOutputBridge.getInstance().cleanTP();

        checkVolume();

        // 更新device状态
        DeviceState.getInstance().setState(2);
        wakeupFeedback();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status","active");
        STSLogger.getInstance().uploadLogAsyncWithAsrLogId("asr", "wakeup", jsonObject);

    // Release happens only if the lock was acquired above.
    if (wakeLock.isHeld()) {
        LogUtils.d("need release wakelock!", WakeUpCommand.class);
        wakeLock.release();
    }
        // Returns true on every path that completes; nothing in this method reports failure.
        return true;
    }

    /**
     * Only an exact 0 is raised to 20; any other level, low or high, is left untouched.
     */
    private void checkVolume() {
        if (AudioController.getInstance().getVolume() == 0) {
            LogUtils.d("Recover volume to 20!");
            AudioController.getInstance().setVolume(20);
        }
    }

    /**
     * Two gates must pass before a prompt plays: the wake-up sound setting must be enabled, and
     * the current time must fall outside the night-mode window.
     */
    private void wakeupFeedback() {
        if (!DeviceSettings.getInstance().isWakupSoundEnable()) {
            LogUtils.w("Wake up feedback not enabled!", WakeUpCommand.class);
        } else {
            // The times are zero-padded "HH:mm" strings, so String.compareTo orders them like
            // clock times, e.g. "09:05" sorts before "22:00".
            String timeNow = DateUtils.format(new Date(), "HH:mm");
            String nightModeStart = DeviceSettings.getInstance().getNightModeStart();
            String nightModeEnd = DeviceSettings.getInstance().getNightModeEnd();

            // Plays only when now is at or before the night-mode start and at or after its end.
            // With start "22:00" and end "07:00", "12:30" passes both tests; "23:10" fails the
            // first and "06:00" fails the second, so those log night mode instead.
            if (timeNow.compareTo(nightModeStart) <= 0 &&
                    timeNow.compareTo(nightModeEnd) >= 0) {
                LogUtils.d("wake up feedback", WakeUpCommand.class);
                Random random = new Random();
                // Picks one of the six feedback prompts (1..6)
                int randomNum = random.nextInt(6) + 1;
                switch (randomNum) {
                    case 1:
                        MediaOutputBridge.getInstance().startPromptPlaying(R.raw.feedback_01);
                        break;
                    case 2:
                        MediaOutputBridge.getInstance().startPromptPlaying(R.raw.feedback_02);
                        break;
                    case 3:
                        MediaOutputBridge.getInstance().startPromptPlaying(R.raw.feedback_03);
                        break;
                    case 4:
                        MediaOutputBridge.getInstance().startPromptPlaying(R.raw.feedback_04);
                        break;
                    case 5:
                        MediaOutputBridge.getInstance().startPromptPlaying(R.raw.feedback_05);
                        break;
                    case 6:
                        MediaOutputBridge.getInstance().startPromptPlaying(R.raw.feedback_06);
                        break;
                    // Not reached, since randomNum is always in 1..6.
                    default:
                        break;
                }
            } else {
                LogUtils.w("It is night mode time: " + timeNow, WakeUpCommand.class);
            }
        }
    }
}
