package app.ads.display;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import app.promo.RemoteConfigHelper;

import g.d.b.a.a.b;
import g.d.b.a.a.c;
import g.d.b.a.a.d;
import g.d.b.a.a.j_2;
import g.d.b.a.a.r;
import g.d.b.a.a.u.g_2;

/**
 * Loads one native ad, trying AdMob first and falling back to Facebook. A Facebook failure retries
 * AdMob once before reporting onNativeAdFailed.
 */
public class NativeAdManager {

	public Context context;
	public g_2 unifiedAd;
	public NativeAd facebookAd;
	public c adLoader;
	public boolean facebookLoadFailed;
	public boolean destroyed;
	public NativeAdStateListener listener;

	public interface NativeAdStateListener {

		void onFacebookAdReady(NativeAdManager nativeAdManager);

		void onUnifiedAdReady(NativeAdManager nativeAdManager);

		void onNativeAdFailed();
	}

	public NativeAdManager(@NonNull Context context) {
		this(context, null);
	}

	public NativeAdManager(@NonNull Context context, NativeAdStateListener listener) {

		this.context = context;
		this.listener = listener;
		loadAdmobIfAllowed();
	}

	public void destroy() {

		// Set before anything else, so callbacks arriving later see it and drop their results.
		destroyed = true;

		if (unifiedAd != null) {
			unifiedAd.a();
		}

		if (facebookAd != null) {
			facebookAd.destroy();
		}
	}

	public g_2 getUnifiedAd() {

		return unifiedAd;
	}

	public NativeAd getFacebookAd() {

		return facebookAd;
	}

	public boolean isAdReady() {

		// AdMob counts as ready when the loader exists, adLoader.a() is false and an ad is stored.
		// Otherwise only a loaded, non-invalidated Facebook ad counts.
		if (adLoader == null || adLoader.a() || unifiedAd == null) {
			if (facebookAd != null && facebookAd.isAdLoaded()) {
				if (facebookAd.isAdInvalidated()) {
					return false;
				}
				return true;
			}
			return false;
		}
		return true;
	}

	public void setUnifiedAd(g_2 unifiedAd) {

		// An ad arriving after destroy has a() called on it and is never stored.
		if (destroyed) {
			if (unifiedAd != null) {
				unifiedAd.a();
			}
			return;
		}

		this.unifiedAd = unifiedAd;
		if (!adLoader.a() && listener != null) {
			listener.onFacebookAdReady(this);
		}
	}

	public final void loadAdmobAd() {

		if (destroyed) {
			return;
		}

		// The previous ad gets a() before a new load, as it does in destroy.
		if (unifiedAd != null) {
			unifiedAd.a();
		}

		c.a builder = new c.a(context, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");

		// UnifiedAdCallback routes each delivered ad back into setUnifiedAd.
		builder.e(new UnifiedAdCallback(this));
		builder.f(new b() {
			@Override
			public void w() {

				if (destroyed) {
					return;
				}

				if (unifiedAd != null && listener != null) {
					listener.onUnifiedAdReady(NativeAdManager.this);
				}
			}

			@Override
			public void h(j_2 error) {

				// An AdMob error always moves on to Facebook. The Facebook error handler decides
				// whether AdMob is retried.
				loadFacebookAd();
			}
		});

		r.a videoOptionsBuilder = new r.a();
		videoOptionsBuilder.b(true);
		r videoOptions = videoOptionsBuilder.a();

		g.d.b.a.a.u.b.a adOptionsBuilder = new g.d.b.a.a.u.b.a();
		adOptionsBuilder.f(videoOptions);
		g.d.b.a.a.u.b adOptions = adOptionsBuilder.a();

		builder.g(adOptions);

		// adLoader is replaced on every load, so isAdReady and setUnifiedAd always consult the
		// newest loader.
		adLoader = builder.a();
		adLoader.b(new d.a().d());
	}

	public final void loadAdmobIfAllowed() {

		if (RemoteConfigHelper.getAdsConfig(context).isAdsEnabled() && !RemoteConfigHelper.isProVersionPurchased(context)) {
			loadAdmobAd();
		}
	}

	public final void loadFacebookAd() {

		if (destroyed) {
			return;
		}

		// Only one Facebook ad is kept. The old one is destroyed before a new one is created.
		if (facebookAd != null) {
			facebookAd.destroy();
		}

		facebookAd = new NativeAd(context, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
		facebookAd.loadAd(
				facebookAd.buildLoadAdConfig()
						.withAdListener(new NativeAdListener() {
							@Override
							public void onMediaDownloaded(Ad ad) {
							}

							@Override
							public void onLoggingImpression(Ad ad) {
							}

							@Override
							public void onAdLoaded(Ad ad) {

								if (destroyed) {
									return;
								}
								if (listener != null) {
									listener.onFacebookAdReady(NativeAdManager.this);
								}
							}

							@Override
							public void onError(Ad ad, final AdError adError) {

								// First failure falls back to AdMob once; later failures are reported
								if (!facebookLoadFailed) {
									facebookLoadFailed = true;
									loadAdmobAd();
								} else {
									// destroyed is checked only on the reporting path, because
									// loadAdmobAd checks it itself.
									if (destroyed) {
										return;
									}
									if (listener != null) {
										listener.onNativeAdFailed();
									}
								}
							}

							@Override
							public void onAdClicked(Ad ad) {
							}
						})
						.build());
	}
}
