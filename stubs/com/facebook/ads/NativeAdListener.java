// Stand-in for the Facebook Audience Network class of the same name: ad services are not rebuilt
// in this project. Only the members the app calls are here.
package com.facebook.ads;

/**
 * What a native ad reports while it loads and shows.
 */
public interface NativeAdListener {

    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
