package com.android.inputmethod.latin.settings;

/**
 * Language switching on the keyboard itself.
 */
public final class LanguageSwitchSettings {
    /**
     * The keyboard has no language switch key, so the language screen leaves out the options
     * that would set one up.
     */
    public static boolean languageSwitchEnabled = false;
}
