package com.brinedor.myphotokeyboard.utils;

/**
 * Keys, fixed lists and app-wide state flags shared by several screens.
 */
public class Constants {

    /**
     * Boolean extra of the intent that opens MainActivity from the keyboard's settings; when true
     * MainActivity opens its drawer.
     */
    public static final String FOTO_ENTER_BY_SETTING_INTENT = "foto_enter_by_setting_intent";

    /**
     * Lower-case language codes the keyboard supports, as ThemeUtils.normalizeLocale matches them.
     */
    public static final String[] SUPPORTED_LANGUAGES = {
            "cs", "da", "de", "el", "en", "es", "fi", "fr", "hr", "it", "lt", "lv", "nb", "nl",
            "pt", "ru", "sl"
    };

    /**
     * Path part that marks a template skin background on the content server; ThemeManager only
     * rewrites background paths that contain it.
     */
    public static final String themeDir = "/themes/";

    /**
     * True while this keyboard is both enabled and selected, as MainActivity last checked.
     */
    public static boolean keyboardActivated = false;

    /**
     * True while LuckyPopupManager's popup is on screen.
     */
    public static boolean isLuckyPopupShowing = false;
}
