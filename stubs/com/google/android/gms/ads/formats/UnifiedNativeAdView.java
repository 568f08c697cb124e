/*
 * Stand-in for the AdMob SDK, which is not served here: a plain stand-in that loads no ad. A load
 * always fails through the listener, on the main looper, so the app's fallbacks and no-ad paths
 * run; nothing is drawn. Only the members the app calls are here.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These setters keep nothing here; the SDK registers each view so the ad's clicks and
     * impressions are tracked.
     */
    public void setAdvertiserView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setHeadlineView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setPriceView(View view) {
    }

    public void setStarRatingView(View view) {
    }

    public void setStoreView(View view) {
    }

    public void setNativeAd(UnifiedNativeAd unifiedNativeAd) {
    }
}
