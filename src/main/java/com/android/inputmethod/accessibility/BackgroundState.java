/*
 * Reports whether accessibility is on by asking the system's AccessibilityManager, through the
 * application context, on every call; one shared instance serves all callers.
 */
package com.android.inputmethod.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.brinedor.myphotokeyboard.FotoApplication;

/**
 * Whether the system's accessibility services are on, as the accessibility manager says.
 */
public class BackgroundState {
    private static final BackgroundState INSTANCE = new BackgroundState();

    public static BackgroundState getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        // Nothing is cached, so a change to the system setting shows on the next call.
        AccessibilityManager manager = (AccessibilityManager) FotoApplication.getInstance()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager.isEnabled();
    }
}
