// Stand-in for the ad loader library's native ad content, which an AdViewBaseLayout shows in
// updateLayout. No ad is ever delivered here, so nothing implements it.
package com.brinedor.adloadhelper.ads.model;

import android.view.View;
import android.view.ViewGroup;

public interface NativeAdInfo {

    String getTitle();

    String getBody();

    String getCallToAction();

    /** The view that takes taps on the ad. */
    void registerViewForInteraction(View view);

    /** The container that shows the ad's image or video. */
    void registerMediaView(ViewGroup mediaView);
}
