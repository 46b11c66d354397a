// Stand-in for the Fabric SDK (the Crashlytics/Answers host): with() only records that the app
// asked to start it, and isInitialized() reports whether that has happened. Nothing is sent
// anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static boolean started;

    /** Records that the given kits (Crashlytics, Answers) were asked to start. */
    public static void with(Context context, Object... kits) {
        started = true;
        Log.d("Fabric", "with: " + kits.length + " kit(s)");
    }

    /** True once with() has been called; callers guard every Crashlytics/Answers call with it. */
    public static boolean isInitialized() {
        return started;
    }
}
