package com.android.inputmethod.latin.settings;

import android.preference.PreferenceFragment;

/**
 * Base of the keyboard's settings screens.
 */
public abstract class BaseSettingsFragment extends PreferenceFragment {

    /**
     * Takes the preference with this key off the screen.
     */
    protected void removePreference(final String key) {
        getPreferenceScreen().removePreference(findPreference(key));
    }
}
