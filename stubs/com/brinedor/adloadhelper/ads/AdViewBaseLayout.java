// Stand-in for the ad loader library's base of an ad's look: a subclass inflates its layout into
// this FrameLayout, names its parts with the setters, and fills them in updateLayout when an ad
// arrives. No ad is ever delivered here, so the setters keep nothing and updateLayout is never
// called.
package com.brinedor.adloadhelper.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.adloadhelper.ads.model.NativeAdInfo;

public class AdViewBaseLayout extends FrameLayout {

    public AdViewBaseLayout(Context context) {
        super(context);
    }

    public void setTitleView(TextView view) {
    }

    public void setBodyView(TextView view) {
    }

    public void setActionView(TextView view) {
    }

    public void setRegisterView(View view) {
    }

    public void setMediaView(ViewGroup view) {
    }

    /** Subclasses fill their views from the ad, then call this. */
    public void updateLayout(NativeAdInfo adInfo) {
    }
}
