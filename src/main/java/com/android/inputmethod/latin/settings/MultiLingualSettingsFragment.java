/*
 * Builds the multilingual settings screen from its XML resource, and drops the language-switch
 * options when switching is turned off.
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;

import com.brinedor.wallpaperkeyboard.R;

public final class MultiLingualSettingsFragment extends BaseSettingsFragment {

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs_screen_multilingual);
        // The preferences are removed only after the XML has added them, and the flag is read only
        // here, once per creation.
        if (!LanguageSwitchSettings.languageSwitchEnabled) {
            removePreference("pref_show_language_switch_key");
            removePreference("pref_include_other_imes_in_language_switch_list");
        }
    }
}
