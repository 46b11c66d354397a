// Stand-in for the ad loader library's ad object, as handed to IAdViewCallBackListener. No ad is
// ever delivered here, so it carries nothing.
package com.brinedor.adloadhelper.ads.base;

public class BaseAd {
}
