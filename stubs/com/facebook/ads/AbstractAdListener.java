/*
 * Stand-in for the Audience Network SDK, which is not served here: a plain stand-in that loads no
 * ad. A load always fails through the listener, on the main looper, so the app's fallbacks and
 * no-ad paths run; nothing is drawn. Only the members the app calls are here.
 */
package com.facebook.ads;

public abstract class AbstractAdListener implements AdListener {

    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
