// Stand-in for the ad loader library's listener of an AnimateNativeAdViewLayout. It has no
// failure callback, and no ad is ever delivered here, so it is never called.
package com.brinedor.adloadhelper.ads;

import com.brinedor.adloadhelper.ads.model.NativeAdModel;

public interface NativeAdListener {

    void onAdLoaded(NativeAdModel ad);

    void onAdClicked(NativeAdModel ad);

    void onAdImpression(NativeAdModel ad);
}
