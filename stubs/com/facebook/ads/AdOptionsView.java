// Stand-in for the Facebook Audience Network class of the same name: ad services are not rebuilt
// in this project. Only the members the app calls are here.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The "ad choices" icon of a native ad.
 */
public class AdOptionsView extends LinearLayout {

    private int iconColor;
    private boolean singleIcon;

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public void setIconColor(int color) {
        iconColor = color;
    }

    public void setSingleIcon(boolean single) {
        singleIcon = single;
    }

    public void setIconSizeDp(int sizeDp) {
        int px = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        setMinimumWidth(px);
        setMinimumHeight(px);
    }
}
