package com.brinedor.myphotokeyboard.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class AppUtils {

    /**
     * Logs a usage event with the app version and whether this keyboard is enabled and selected.
     * MainActivity calls it at most once every 12 hours.
     */
    public static void reportUsage(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        HashMap<String, String> usage = new HashMap<>();
        usage.put("versionCode", String.valueOf(EventLogger.getAppVersionCode()));
        usage.put("keyboardEnabled", String.valueOf(InputMethodUtils.isImeEnabled(context, imm)));
        usage.put("keyboardSelected", String.valueOf(InputMethodUtils.isImeSelected(context, imm)));
        FlurryAgent.logEvent("APP_USAGE", usage);
    }

    /**
     * Frees the decoded theme pictures that image-heavy screens leave in Fresco's memory cache
     * when they close; the disk cache stays, so they load again quickly.
     */
    public static void releaseResources(Context context) {
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }
}
