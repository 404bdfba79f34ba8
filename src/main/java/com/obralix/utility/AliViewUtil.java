package com.obralix.utility;

import android.content.Context;
import android.media.AudioManager;

/**
 * View helpers of the widgets.
 */
public class AliViewUtil {

    /** The "cannot move further" key sound. */
    public static void playInvalidSoundEffect(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.playSoundEffect(AudioManager.FX_KEYPRESS_INVALID);
        }
    }
}
