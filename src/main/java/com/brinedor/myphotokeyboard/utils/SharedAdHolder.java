package com.brinedor.myphotokeyboard.utils;

import com.brinedor.adloadhelper.ads.NativeAdViewLayout;

/**
 * Ad views kept across screens, so a screen opened again reloads the ad it had instead of
 * building a new one. Each is made with the application context.
 */
public class SharedAdHolder {

    /**
     * Shared by PreviewKeyboardActivity and PreviewKeyboardAfterGetBgActivity.
     */
    public static NativeAdViewLayout adLayout;

    /**
     * Used by TemplateSkinActivity.
     */
    public static NativeAdViewLayout adView;
}
