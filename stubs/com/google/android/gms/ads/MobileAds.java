// Stand-in for the Google Mobile Ads (AdMob) start-up call: does nothing, no ads are delivered.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
