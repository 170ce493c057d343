// Stand-in for the Google Mobile Ads (AdMob) class of the same name: ad services are not rebuilt
// in this project. Only the members the app calls are here.
package com.google.android.gms.ads;

/**
 * What an ad reports while it loads and shows. As in the real SDK, each method does nothing
 * unless a listener overrides it.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
        // nothing by default
    }

    public void onAdLoaded() {
        // nothing by default
    }

    public void onAdClicked() {
        // nothing by default
    }

    public void onAdClosed() {
        // nothing by default
    }

    public void onAdOpened() {
        // nothing by default
    }
}
