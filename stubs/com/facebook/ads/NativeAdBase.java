// Stand-in for the Facebook Audience Network class of the same name: ad services are not rebuilt
// in this project. Only the members the app calls are here. A load never reaches a network: it
// reports a no-fill error to the listener, posted on the main looper, so the caller's own
// fallback runs as it would when the network has no ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * What native ads and native banner ads share: loading, the texts of a loaded ad, and the views
 * registered for clicks.
 */
public abstract class NativeAdBase implements Ad {

    private final String placementId;
    private NativeAdListener listener;
    private View adView;
    private List<View> clickableViews;

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A destroyed ad (listener cleared) reports nothing.
                if (listener != null) {
                    listener.onError(NativeAdBase.this, new AdError(AdError.NO_FILL_ERROR_CODE,
                            "No fill: ad services are not part of this build (placement " + placementId + ")"));
                }
            }
        });
    }

    /** The advertiser of a loaded ad; null while none is loaded. */
    public String getAdvertiserName() {
        return null;
    }

    /** The body text of a loaded ad; null while none is loaded. */
    public String getAdBodyText() {
        return null;
    }

    /** The call-to-action text of a loaded ad; null while none is loaded. */
    public String getAdCallToAction() {
        return null;
    }

    protected void registerViews(View view, List<View> views) {
        adView = view;
        clickableViews = views;
    }

    public void unregisterView() {
        adView = null;
        clickableViews = null;
    }

    @Override
    public void destroy() {
        listener = null;
        unregisterView();
    }

    /** Builds the load settings; only the listener is taken. */
    public static class NativeAdLoadConfigBuilder {

        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    /** The settings of one load. */
    public static class NativeLoadAdConfig {

        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
