// Stand-in for the Google Mobile Ads (AdMob) class of the same name: ad services are not rebuilt
// in this project. Only the members the app calls are here.
package com.google.android.gms.ads.nativead;

/**
 * A loaded native ad. This build never loads one: the loader reports no fill.
 */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract void destroy();

    /** Hears of each native ad that loads. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
