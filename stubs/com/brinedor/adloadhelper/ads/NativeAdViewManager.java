// Stand-in for the ad loader library's manager, which fetches the ad placement config and caches
// loaded ads. Here no config is fetched and no ad is ever cached.
package com.brinedor.adloadhelper.ads;

import android.content.Context;

public class NativeAdViewManager {

    private static final NativeAdViewManager INSTANCE = new NativeAdViewManager();

    public static NativeAdViewManager getInstance() {
        return INSTANCE;
    }

    /** Takes the config address and its local file name; nothing is fetched. */
    public void initConfig(Context context, String configUrl, String configFileName) {
    }

    /** Whether an ad for the placement is already loaded: never here. */
    public boolean hasLoadedAd(String placementId) {
        return false;
    }
}
