// Stand-in for the ad loader library's native ad, as handed to NativeAdListener. No ad is ever
// delivered here, so it carries nothing.
package com.brinedor.adloadhelper.ads.model;

public class NativeAdModel {
}
