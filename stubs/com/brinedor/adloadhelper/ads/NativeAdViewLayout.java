// Stand-in for the ad loader library's ad view: it loads an ad for a placement into the given
// AdViewBaseLayout. Here no ad is ever delivered: every load request ends, posted on the main
// thread, in a failure told to the listener set at that time, so callers hide their containers.
// The view stays empty.
package com.brinedor.adloadhelper.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.brinedor.adloadhelper.ads.base.BaseAd;
import com.brinedor.adloadhelper.ads.model.LoadedAd;

public class NativeAdViewLayout extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IAdViewCallBackListener callBackListener;
    private AdLoadListener loadListener;

    /** Shows an ad the manager already holds (useCachedAd); none is ever held here. */
    public NativeAdViewLayout(Context context, AdViewBaseLayout adView, String placementId,
            boolean useCachedAd) {
        super(context);
        requestAd();
    }

    public NativeAdViewLayout(Context context, AdViewBaseLayout adView, String placementId,
            IAdViewCallBackListener listener) {
        super(context);
        callBackListener = listener;
        requestAd();
    }

    public NativeAdViewLayout(Context context, AdViewBaseLayout adView, String placementId,
            AdLoadListener listener) {
        super(context);
        loadListener = listener;
        requestAd();
    }

    /** Asks for a new ad for the same placement. */
    public void reloadAd() {
        requestAd();
    }

    public void setIAdViewCallBackListener(IAdViewCallBackListener listener) {
        callBackListener = listener;
    }

    /** Whether an ad has been loaded into this view: never here. */
    public boolean getIsLoadSuccessed() {
        return false;
    }

    private void requestAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBackListener != null) {
                    callBackListener.onAdLoadFailed(new BaseAd());
                }
                if (loadListener != null) {
                    loadListener.onAdFailed(new LoadedAd());
                }
            }
        });
    }
}
