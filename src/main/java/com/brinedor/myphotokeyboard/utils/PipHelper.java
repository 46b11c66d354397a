package com.brinedor.myphotokeyboard.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.brinedor.myphotokeyboard.ChooseKeyboardActivity;
import com.brinedor.myphotokeyboard.SetupStep1Activity;

/**
 * Leads the user from a screen outside the setup wizard to an active keyboard: the system's input
 * method settings to enable it, then the input method picker to select it.
 */
public class PipHelper {

    /**
     * Opens the input method settings with the enable hint on top. "first_setup_is_over" is set
     * first, so the screen the user comes back to (MainActivity, ThemeMoreActivity) offers the
     * picker once the keyboard is enabled.
     */
    public static void openInputMethodSettings(Activity activity, SharedPreferences prefs) {
        prefs.edit().putBoolean("first_setup_is_over", true).apply();
        Intent settings = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        settings.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            activity.startActivities(new Intent[] { settings, new Intent(activity, SetupStep1Activity.class) });
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void promptEnableKeyboard(Activity activity, SharedPreferences prefs) {
        openInputMethodSettings(activity, prefs);
    }

    /**
     * Opens ChooseKeyboardActivity, which shows the system picker with its hint once it has
     * focus.
     */
    public static void showInputMethodPicker(Activity activity, SharedPreferences prefs, InputMethodManager inputMethodManager) {
        activity.startActivity(new Intent(activity, ChooseKeyboardActivity.class));
    }

    public static void promptSelectKeyboard(Activity activity, SharedPreferences prefs, InputMethodManager inputMethodManager) {
        showInputMethodPicker(activity, prefs, inputMethodManager);
    }

    /**
     * Called once when the user comes back enabled but not yet selected after
     * openInputMethodSettings.
     */
    public static void onSetupFinished(Activity activity, SharedPreferences prefs, InputMethodManager inputMethodManager) {
        showInputMethodPicker(activity, prefs, inputMethodManager);
    }
}
