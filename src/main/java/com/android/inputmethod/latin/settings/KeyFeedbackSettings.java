package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.brinedor.wallpaperkeyboard.R;

/**
 * Key press sound and vibration as SettingsActivity stores them; a key never stored reads as the
 * build's default.
 */
public final class KeyFeedbackSettings {
    public static boolean readSoundOn(final SharedPreferences prefs, final Resources res) {
        return prefs.getBoolean("sound_on", res.getBoolean(R.bool.config_default_sound_on));
    }

    public static boolean readVibrateOn(final SharedPreferences prefs, final Resources res) {
        return prefs.getBoolean("vibrate_on", res.getBoolean(R.bool.config_default_vibrate_on));
    }
}
