package app.ads.display;

import g.d.b.a.a.u.g_2;

/**
 * Every ad passed to b goes straight to the manager's setUnifiedAd.
 */
public final class UnifiedAdCallback implements g_2.a {
    public final NativeAdManager manager;

    public UnifiedAdCallback(NativeAdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void b(g_2 unifiedAd) {
        manager.setUnifiedAd(unifiedAd);
    }
}
