/*
 * A FrameLayout that hosts one AdMob AdView and shows or hides itself from the remote ads config
 * and the purchase state read through RemoteConfigHelper. The owner must forward pause, resume and
 * destroy from its lifecycle to the AdView.
 */
package com.ralroza.firebase.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.promo.RemoteConfigHelper;

/**
 * The banner_ads view of the layouts: an AdMob banner that loads as soon as it is inflated, and
 * again on setShowAds(true), but only while the ads config has ads on and pro is not bought;
 * otherwise the view is gone.
 */
public class BannerAds extends FrameLayout {
    public AdView adView;

    public BannerAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        // Centred at its wrapped size, so the fixed-size banner sits in the middle of a wider
        // frame.
        addView(adView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setShowAds(true);
    }

    public void setShowAds(boolean showAds) {
        // Each true call issues a new AdRequest, so repeated setShowAds(true) loads a fresh ad
        // every time; false only hides the view and leaves the loaded ad in the AdView.
        if (showAds && RemoteConfigHelper.getAdsConfig(getContext()).isAdsEnabled()
                && !RemoteConfigHelper.isProVersionPurchased(getContext())) {
            setVisibility(VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            setVisibility(GONE);
        }
    }

    public void pause() {
        adView.pause();
    }

    public void resume() {
        adView.resume();
    }

    public void destroy() {
        adView.destroy();
    }
}
