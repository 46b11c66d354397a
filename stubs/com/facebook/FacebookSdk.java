// Stand-in for the Facebook SDK's start-up call (the app only uses it for Audience Network ads,
// which are not delivered here): does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
