// Stand-in for the ad loader library's callback of a NativeAdViewLayout. Here only
// onAdLoadFailed is ever called.
package com.brinedor.adloadhelper.ads;

import com.brinedor.adloadhelper.ads.base.BaseAd;

public interface IAdViewCallBackListener {

    void onAdLoaded(BaseAd ad);

    void onAdClicked(BaseAd ad);

    void onAdLoadFailed(BaseAd ad);
}
