package com.brinedor.myphotokeyboard.locksceen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The charge lock's own flags, kept apart from the app preference "com.brinedor.fotoime.pref".
 * saveBoolean and setFlag write to the same store that getFlag reads. A flag never written reads
 * as true, so "isFirstUploadChargeLock" holds on the first run.
 */
public class LockScreenSettings {
    private static final String PREFS_NAME = "com.brinedor.fotoime.locksceen";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        setFlag(context, key, value);
    }

    public static boolean getFlag(Context context, String key) {
        return getPrefs(context).getBoolean(key, true);
    }

    public static void setFlag(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
