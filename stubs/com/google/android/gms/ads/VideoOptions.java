// Stand-in for the Google Mobile Ads (AdMob) class of the same name: ad services are not rebuilt
// in this project. Only the members the app calls are here.
package com.google.android.gms.ads;

/**
 * How the video of an ad plays.
 */
public final class VideoOptions {

    private final boolean startMuted;

    private VideoOptions(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static final class Builder {

        private boolean startMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(startMuted);
        }
    }
}
