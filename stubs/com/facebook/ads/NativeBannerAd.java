// Stand-in for the Facebook Audience Network class of the same name: ad services are not rebuilt
// in this project. Only the members the app calls are here; loading is in NativeAdBase.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A native banner: icon, texts and a call to action.
 */
public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        registerViews(view, clickableViews);
    }
}
