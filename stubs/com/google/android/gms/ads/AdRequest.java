// Stand-in for the Google Mobile Ads (AdMob) class of the same name: ad services are not rebuilt
// in this project. Only the members the app calls are here.
package com.google.android.gms.ads;

/**
 * One ad request.
 */
public class AdRequest {

    /** The code AdMob gives when it has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
