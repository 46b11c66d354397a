package com.brinedor.myphotokeyboard.locksceen;

import android.content.Context;
import android.content.Intent;

/**
 * Tells BatteryCoreService whether the charge lock has an app other than the system's own lock
 * screen to show: this app's LockScreenActivity, declared and not disabled. It holds on a device
 * as installed, so with the option on, connecting power opens the lock screen.
 */
public class LockScreenDetector {
    private static LockScreenDetector instance;

    public static LockScreenDetector getInstance() {
        if (instance == null) {
            instance = new LockScreenDetector();
        }
        return instance;
    }

    public boolean hasOtherApp(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
