/*
 * Follows the same flow as the common banner view, but with the transparent keyboard banner
 * layout, a Button for the call to action and a RelativeLayout click area. The constructor
 * inflates the layout and registers the views with the base layout. updateLayout fills the texts,
 * registers the click area and media container with the ad, then defers to the base class.
 */
package com.brinedor.myphotokeyboard.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.adloadhelper.ads.AdViewBaseLayout;
import com.brinedor.adloadhelper.ads.model.NativeAdInfo;
import com.brinedor.wallpaperkeyboard.R;

public class BannerTransparentAdView extends AdViewBaseLayout {

    private LinearLayout mNativeAdMediaView;
    private TextView mNativeAdTitle;
    private TextView mNativeAdBody;
    private Button mNativeAdBtn;
    private RelativeLayout mNativeAdClickArea;
    private ImageView mNativeAdIconIndex;

    public BannerTransparentAdView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflated into this view, so the lookups below search its own children.
        LayoutInflater.from(getContext()).inflate(R.layout.kb_transparent_banner_adview_type_layout, this, true);

        mNativeAdMediaView = (LinearLayout) findViewById(R.id.ad_mediaview_content);
        mNativeAdBody = (TextView) findViewById(R.id.ad_adview_body);
        mNativeAdTitle = (TextView) findViewById(R.id.ad_adview_title);
        mNativeAdBtn = (Button) findViewById(R.id.ad_adview_btn);
        mNativeAdClickArea = (RelativeLayout) findViewById(R.id.ad_adview_click_area);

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
        // The whole click area, not only the button, receives the ad's interaction registration.
        adInfo.registerViewForInteraction((View) mNativeAdClickArea);
        adInfo.registerMediaView(mNativeAdMediaView);
        super.updateLayout(adInfo);
    }
}
