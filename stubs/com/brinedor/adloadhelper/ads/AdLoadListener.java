// Stand-in for the ad loader library's load listener of a NativeAdViewLayout. Here only
// onAdFailed is ever called.
package com.brinedor.adloadhelper.ads;

import com.brinedor.adloadhelper.ads.model.LoadedAd;

public interface AdLoadListener {

    void onAdLoaded(LoadedAd ad);

    void onAdFailed(LoadedAd ad);

    void onAdClicked(LoadedAd ad);
}
