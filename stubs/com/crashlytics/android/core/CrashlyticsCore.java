// Stand-in for the Crashlytics core: messages and exceptions handed to it are written to the
// device log instead of being reported.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final CrashlyticsCore INSTANCE = new CrashlyticsCore();

    public static CrashlyticsCore getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d("CrashlyticsCore", message);
    }

    public void logException(Throwable throwable) {
        Log.w("CrashlyticsCore", "logException", throwable);
    }
}
