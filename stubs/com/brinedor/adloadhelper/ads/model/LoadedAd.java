// Stand-in for the ad loader library's load result, as handed to AdLoadListener. No ad is ever
// delivered here, so it carries nothing.
package com.brinedor.adloadhelper.ads.model;

public class LoadedAd {
}
