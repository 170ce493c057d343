// Stand-in for the Google Mobile Ads (AdMob) class of the same name: ad services are not rebuilt
// in this project. Only the members the app calls are here.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The size of a banner in dp.
 */
public final class AdSize {

    /** A width that fills the container. */
    public static final int FULL_WIDTH = -1;
    /** A height that fits the ad. */
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored adaptive banner of the given width; this stand-in gives the standard height 50. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
