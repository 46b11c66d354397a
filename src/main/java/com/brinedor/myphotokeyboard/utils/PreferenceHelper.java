/*
 * Reads and writes app settings as typed key-value pairs in the default SharedPreferences of the
 * FotoApplication instance, through static getters and setters. The class holds no state; every
 * call fetches the preferences again, so all callers share one store. Setters use apply(), which
 * updates the in-memory values at once and writes to disk in the background, so a getter called
 * right after a setter sees the new value. Skin settings append the skin package name to a fixed
 * key prefix, giving each skin its own entry.
 */
package com.brinedor.myphotokeyboard.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinedor.myphotokeyboard.FotoApplication;

/**
 * Preference Helper Class
 *
 */
public class PreferenceHelper {

    /**
     * The stored long has whatever unit the caller passes; getInterstitialAdShowTime returns 0
     * until a value is first stored.
     */
    public static void setInterstitialAdShowTime(long showTime){
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putLong("ime_show_interstitial_ad", showTime)
                .apply();
    }

    public static long getInterstitialAdShowTime(){
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getLong("ime_show_interstitial_ad", 0);
    }

    public static void setHasRated(boolean hasRated) {
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putBoolean("pre_has_rate", hasRated)
                .apply();
    }

    public static boolean hasRated() {
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getBoolean("pre_has_rate", false);
    }

    /**
     * Returns -1 when no choice was ever stored, which lets callers tell that apart from a stored
     * choice as long as they never store -1 themselves.
     */
    public static int getRateDialogLater() {
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getInt("ime_rate_dialog_later", -1);
    }

    public static void setRateDialogLater(int selectLater) {
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putInt("ime_rate_dialog_later", selectLater)
                .apply();
    }

    /**
     * Reads false until setRateDialogHasRecord stores a value.
     */
    public static boolean hasRateDialogRecord(){
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getBoolean("ime_rate_dialog_has_record", false);
    }

    public static void setRateDialogHasRecord(boolean hasRecord){
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putBoolean("ime_rate_dialog_has_record", hasRecord)
                .apply();
    }

    /**
     * Reads false until setRateDialogFirst stores a value, so a fresh install does not report
     * true.
     */
    public static boolean isRateDialogFirst(){
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getBoolean("ime_rate_dialog_is_first", false);
    }

    public static void setRateDialogFirst(boolean isFirst){
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putBoolean("ime_rate_dialog_is_first", isFirst)
                .apply();
    }

    public static boolean isCustomShow(){
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getBoolean("ime_custom_is_show", false);
    }

    public static void setCustomShow(boolean isShow){
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putBoolean("ime_custom_is_show", isShow)
                .apply();
    }

    /**
     * The key is the prefix followed directly by the package name with no separator. For example,
     * package com.a.skin gives ime_skin_backgroundcom.a.skin, and getSkinBackground builds the
     * same key to read it back.
     */
    public static void setSkinBackground(String skinPackageName, String skinPath) {
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putString("ime_skin_background"+skinPackageName, skinPath)
                .apply();
    }

    /**
     * Returns an empty string, not null, for a skin with no stored background.
     */
    public static String getSkinBackground(String packageName){
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getString("ime_skin_background"+packageName, "");
    }

    public static void setSkinBackgroundPosition(String skinPackageName, int position) {
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putInt("ime_skin_background_position" +skinPackageName, position)
                .apply();
    }

    /**
     * Defaults to 0 for a skin whose position was never stored.
     */
    public static int getSkinBackgroundPosition(String packageName){
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getInt("ime_skin_background_position"+packageName, 0);
    }

    /**
     * The background a skin theme shows: the position picked in TemplateSkinActivity, 0 being the
     * skin's bundled first background.
     */
    public static int getThemeResId(String packageName) {
        // Delegates to getSkinBackgroundPosition, so it reads the same per-skin key and shares its
        // default.
        return getSkinBackgroundPosition(packageName);
    }

    /**
     * The file stem of the picked background, as ThemeUtils.loadDrawable takes it.
     */
    public static String getThemePath(String packageName) {
        // Reads the value setSkinBackgroundLastName stored for this package.
        return getSkinBackgroundLastName(packageName);
    }

    public static void setSkinBackgroundLastName(String skinPackageName, String rawName) {
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putString("ime_skin_background_last_name" +skinPackageName, rawName)
                .apply();
    }

    public static String getSkinBackgroundLastName(String packageName){
        // Defaults to the string "0" rather than an empty string, so callers get a non-empty stem
        // even before any background is picked.
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getString("ime_skin_background_last_name"+packageName, "0");
    }

    public static void setSkinDetailHasDownload(String packageName, boolean hasDownload) {
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putBoolean("ime_skin_detail_has_download" +packageName, hasDownload)
                .apply();
    }

    /**
     * This flag is kept per package and reads false for a skin never marked.
     */
    public static boolean hasSkinDetailDownload(String packageName){
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getBoolean("ime_skin_detail_has_download" +packageName, false);
    }

    /**
     * A single global flag with no package suffix, unlike setSkinDetailHasDownload.
     */
    public static void setThemeHasDownload(boolean isDownload){
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putBoolean("ime_theme_has_download", isDownload)
                .apply();
    }

    public static boolean hasThemeDownload(){
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getBoolean("ime_theme_has_download", false);
    }

    /**
     * The whole clipboard content is kept as one string. This class does no splitting or joining,
     * so the caller owns the format. Reads return an empty string when nothing is stored.
     */
    public static void setClipboardStrings(String strings) {
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putString("ime_clipboard_strings", strings)
                .apply();
    }

    public static String getClipboardStrings() {
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getString("ime_clipboard_strings", "");
    }

    public static void setFontStylePath(String path) {
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putString("ime_font_style_path", path)
                .apply();
    }

    /**
     * Returns an empty string when no font path has been stored.
     */
    public static String getFontStylePath() {
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getString("ime_font_style_path", "");
    }

    /**
     * This uses the same edit-and-apply steps as the chained setters. The key must match the one
     * in getKeyboardLayout exactly, or reads fall back to "0".
     */
    public static void setKeyboardLayout(String layout) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("pref_keyboard_layout_20110916", layout);
        editor.apply();
    }

    public static String getKeyboardLayout() {
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getString("pref_keyboard_layout_20110916", "0");
    }

    public static void setCurrentThemePackageName(String packageName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("current_theme_package_name", packageName);
        editor.apply();
    }

    /**
     * Returns an empty string when no theme package has been stored.
     */
    public static String getCurrentThemePackageName() {
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getString("current_theme_package_name", "");
    }

    /**
     * Per SharedPreferences.Editor, passing null as the path removes the key instead of storing a
     * value.
     */
    public static void setDiyBackgroundPath(String path) {
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putString("diy_background_path", path)
                .apply();
    }

    /**
     * Stores a caller-supplied long. getPanelGiftClickTime returns 0 until one is stored.
     */
    public static void setPanelGiftClickTime(long panelGiftClickTime) {
        PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .edit()
                .putLong("panel_gift_click_time", panelGiftClickTime)
                .apply();
    }
    public static long getPanelGiftClickTime() {
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance())
                .getLong("panel_gift_click_time",0);
    }
}
