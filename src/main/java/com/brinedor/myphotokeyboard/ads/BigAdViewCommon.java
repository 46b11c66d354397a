/*
 * Shows a native ad in a large card whose media frame height is scaled from the screen width.
 * initView sets the rate, inflates the layout, sizes the frame through getAdHight and registers
 * title, body, media container and button with the base layout. updateLayout fills the texts and
 * registers the media container, and only the button, for interaction before deferring to the base
 * class.
 */
package com.brinedor.myphotokeyboard.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.adloadhelper.ads.AdViewBaseLayout;
import com.brinedor.adloadhelper.ads.model.NativeAdInfo;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.brinedor.wallpaperkeyboard.R;

public class BigAdViewCommon extends AdViewBaseLayout {

    private LinearLayout mllContent;
    private TextView mNativeTitle ;
    private FrameLayout mFrameLayout;
    private TextView mNativeBody;
    private Button mBtnAdView;

    // percentage of the available width used as the ad height
    private double adImageRate;

    public BigAdViewCommon(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Must be set before getAdHight runs below, or the frame height would come out as 0.
        adImageRate = 48.710601719197705;

        LayoutInflater.from(getContext()).inflate(R.layout.big_adview_common, this, true);

        mNativeTitle = (TextView) findViewById(R.id.txt_adview_title_in_bigadviewtype);
        mNativeBody = (TextView) findViewById(R.id.text_native_body);
        mBtnAdView = (Button) findViewById(R.id.btn_in_bigadview_type);
        mllContent = (LinearLayout) findViewById(R.id.ll_content);
        mFrameLayout = (FrameLayout)findViewById(R.id.fl_ad_temp);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getAdHight());
        mFrameLayout.setLayoutParams(layoutParams);

        setTitleView(mNativeTitle);
        setBodyView(mNativeBody);
        setMediaView(mllContent);
        // The button serves as both the register view and the action view.
        setRegisterView(mBtnAdView);
        setActionView(mBtnAdView);
    }

    private int getAdHight() {
        // Only half of 44dp is subtracted from the screen width before scaling. On a 1080 px
        // screen where 44dp is 132 px, this gives (1080 − 66) × 48.71 / 100 ≈ 493.9, truncated to
        // 493.
        return (int) ((EventLogger.getScreenWidth() - EventLogger.dpToPx(44.0F) / 2) * adImageRate / 100.0);
    }

    @Override
    public void updateLayout(NativeAdInfo adInfo) {
        mNativeTitle.setText(adInfo.getTitle());
        mNativeBody.setText(adInfo.getBody());
        mBtnAdView.setText(adInfo.getCallToAction());
        adInfo.registerMediaView(mllContent);
        adInfo.registerViewForInteraction(mBtnAdView);
        super.updateLayout(adInfo);
    }
}
