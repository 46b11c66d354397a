/*
 * Shows a native ad as a banner. The constructor inflates the banner layout into this view, finds
 * its title, body, button, media container and click area, and hands them to the base layout's
 * setters. updateLayout writes the ad's texts and registers the whole click area for interaction
 * and the container for media. It calls the base implementation last, once the views already hold
 * the ad's data.
 */
package com.brinedor.myphotokeyboard.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.adloadhelper.ads.AdViewBaseLayout;
import com.brinedor.adloadhelper.ads.model.NativeAdInfo;
import com.brinedor.wallpaperkeyboard.R;

public class BannerAdViewCommon extends AdViewBaseLayout {

    private LinearLayout mNativeAdMediaView;
    private TextView mNativeAdTitle;
    private TextView mNativeAdBody;
    private TextView mNativeAdBtn;
    private LinearLayout mNativeAdClickArea;

    public BannerAdViewCommon(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Attached to this view as root, so the lookups below find its own children.
        LayoutInflater.from(getContext()).inflate(R.layout.adview_banner_common, this, true);

        mNativeAdMediaView = (LinearLayout) findViewById(R.id.ad_mediaview_content);
        mNativeAdBody = (TextView) findViewById(R.id.ad_adview_body);
        mNativeAdTitle = (TextView) findViewById(R.id.ad_adview_title);
        mNativeAdBtn = (TextView) findViewById(R.id.ad_adview_btn);
        mNativeAdClickArea = (LinearLayout) findViewById(R.id.ad_adview_click_area);

        setTitleView(mNativeAdTitle);
        setBodyView(mNativeAdBody);
        setActionView(mNativeAdBtn);
        setRegisterView(mNativeAdClickArea);
        setMediaView(mNativeAdMediaView);

    }

    @Override
    public void updateLayout(NativeAdInfo adInfo) {
        mNativeAdTitle.setText(adInfo.getTitle());
        mNativeAdBody.setText(adInfo.getBody());
        mNativeAdBtn.setText(adInfo.getCallToAction());
        adInfo.registerViewForInteraction((View) mNativeAdClickArea);
        adInfo.registerMediaView(mNativeAdMediaView);
        super.updateLayout(adInfo);
    }
}
