// Stand-in for the ad loader library's animated ad view: it loads an ad for a placement into the
// given AdViewBaseLayout. Here no ad is ever delivered; NativeAdListener has no failure callback,
// so the listener hears nothing and the view stays empty (no height when wrapping its content).
package com.brinedor.adloadhelper.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AnimateNativeAdViewLayout extends FrameLayout {

    public AnimateNativeAdViewLayout(Context context, AdViewBaseLayout adView, String placementId,
            NativeAdListener listener) {
        super(context);
    }
}
