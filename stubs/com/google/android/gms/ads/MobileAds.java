// Stand-in for the Google Mobile Ads (AdMob) class of the same name: ad services are not rebuilt
// in this project. Only the members the app calls are here.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Starts the Mobile Ads SDK.
 */
public final class MobileAds {

    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
