package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinedor.myphotokeyboard.theme.ThemeItemManager;
import com.brinedor.wallpaperkeyboard.R;

/**
 * The built-in keyboard themes, and the current theme id as stored in the default preferences.
 * The stored id may also be a theme outside this table: an APK theme or a template skin
 * (1000000 and above).
 */
public class KeyboardSettings {

    /** Preference that holds the current theme id, as a decimal string. */
    public static final String PREF_KEYBOARD_THEME = "pref_keyboard_layout_20110916";

    /** The theme used while no theme id is stored. */
    public static final int DEFAULT_THEME_ID = 16;

    /** The built-in themes; the first two are also offered in the theme list's own group. */
    public static final KeyboardSettings[] entries = {
        new KeyboardSettings(DEFAULT_THEME_ID, "Classic", "theme_menu_preview_16", "theme_preview_16", R.style.KeyboardTheme_Classic),
        new KeyboardSettings(17, "Dark", "theme_menu_preview_17", "theme_preview_17", R.style.KeyboardTheme_Dark),
        // The theme that photo themes are built on (CustomThemeActivity); it has no previews.
        new KeyboardSettings(5, "Photo", "", "", R.style.KeyboardTheme_Photo),
    };

    public final int id;
    public final String name;
    /** Name of the drawable shown for the theme in menus. */
    public final String menuPreviewPath;
    /** Name of the drawable, or an http:// address, shown for the theme in the theme list. */
    public final String previewPath;
    /** The style the input view is inflated with: its colours and the strip's and panels' styles. */
    public final int themeStyle;

    private KeyboardSettings(int id, String name, String menuPreviewPath, String previewPath, int themeStyle) {
        this.id = id;
        this.name = name;
        this.menuPreviewPath = menuPreviewPath;
        this.previewPath = previewPath;
        this.themeStyle = themeStyle;
    }

    /**
     * The stored theme id, or -1 when none is stored or it is not a number.
     */
    public static int loadKeyboardTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return Integer.parseInt(prefs.getString(PREF_KEYBOARD_THEME, ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The id of the theme the keyboard shows: the stored one, or DEFAULT_THEME_ID.
     */
    public static int getThemeId(Context context) {
        int themeId = loadKeyboardTheme(context);
        return themeId == -1 ? DEFAULT_THEME_ID : themeId;
    }

    /**
     * The style of the theme the keyboard shows; a photo theme takes the style of the theme it was
     * built from, and a theme outside the table (an APK theme or a template skin, which bring
     * their own backgrounds) takes the default theme's.
     */
    public static int getThemeStyle(Context context) {
        int themeId = ThemeItemManager.getInstance().resolveThemeId(getThemeId(context));
        for (KeyboardSettings entry : entries) {
            if (entry.id == themeId) {
                return entry.themeStyle;
            }
        }
        return entries[0].themeStyle;
    }

    public static void saveKeyboardTheme(String themeId, SharedPreferences prefs) {
        prefs.edit().putString(PREF_KEYBOARD_THEME, themeId).apply();
    }
}
