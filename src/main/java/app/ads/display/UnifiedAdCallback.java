package app.ads.display;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Every ad passed to onUnifiedNativeAdLoaded goes straight to the manager's setUnifiedAd.
 */
public final class UnifiedAdCallback implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final NativeAdManager manager;

    public UnifiedAdCallback(NativeAdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedAd) {
        manager.setUnifiedAd(unifiedAd);
    }
}
