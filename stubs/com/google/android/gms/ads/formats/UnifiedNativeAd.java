/*
 * Stand-in for the AdMob SDK, which is not served here: a plain stand-in that loads no ad. A load
 * always fails through the listener, on the main looper, so the app's fallbacks and no-ad paths
 * run; nothing is drawn. Only the members the app calls are here.
 */
package com.google.android.gms.ads.formats;

/**
 * No instance is ever made here, since no native ad loads.
 */
public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public abstract String getAdvertiser();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getHeadline();

    public abstract NativeAd.Image getIcon();

    public abstract String getPrice();

    public abstract Double getStarRating();

    public abstract String getStore();

    public abstract void destroy();
}
