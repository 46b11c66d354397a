package com.android.inputmethod.latin.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.brinedor.myphotokeyboard.utils.EventLogger;

/**
 * Whether this app's keyboard is enabled in the system's input settings and whether it is the
 * one in use. Each method asks the system afresh.
 */
public class InputMethodUtils {

    /**
     * True when the user has turned this keyboard on among the enabled input methods.
     */
    public static boolean isImeEnabled(Context context, InputMethodManager imm) {
        String packageName = context.getPackageName();
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (packageName.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the system's default input method is this keyboard's id, as the input method
     * list gives it.
     */
    public static boolean isImeSelected(Context context, InputMethodManager imm) {
        InputMethodInfo info = EventLogger.getImeInfo(context, imm);
        if (info == null) {
            return false;
        }
        String currentImeId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        return info.getId().equals(currentImeId);
    }

    /**
     * True when the system's default input method setting names a component of this package.
     * Unlike isImeSelected it reads only the setting, so it also holds while the input method
     * list does not show this keyboard.
     */
    public static boolean isImeDefault(Context context, InputMethodManager imm) {
        String currentImeId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (currentImeId == null) {
            return false;
        }
        ComponentName component = ComponentName.unflattenFromString(currentImeId);
        return component != null && context.getPackageName().equals(component.getPackageName());
    }
}
