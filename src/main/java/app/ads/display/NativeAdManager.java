/*
 * Loads one native ad, with AdMob first and Facebook as the fallback, and reports results to an
 * optional NativeAdStateListener. The constructor starts an AdMob load when remote config allows
 * ads and the pro version is not purchased. The AdMob loader passes each ad through
 * UnifiedAdCallback into setUnifiedAd, and its onAdLoaded then notifies the listener. An AdMob
 * failure starts a Facebook load; the first Facebook error retries AdMob, and later errors report
 * onNativeAdFailed. After destroy sets the destroyed flag, loads and callbacks return early, and
 * callers read the ad through the getters.
 */
package app.ads.display;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import app.promo.RemoteConfigHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAdManager {

	public Context context;
	public UnifiedNativeAd unifiedAd;
	public NativeAd facebookAd;
	public AdLoader adLoader;
	/**
	 * Set on the first Facebook error and not cleared in this class, so the AdMob retry runs at
	 * most once per instance.
	 */
	public boolean facebookLoadFailed;
	/**
	 * Once set by destroy, nothing in this class clears it.
	 */
	public boolean destroyed;
	public NativeAdStateListener listener;

	public interface NativeAdStateListener {

		void onFacebookAdReady(NativeAdManager nativeAdManager);

		void onUnifiedAdReady(NativeAdManager nativeAdManager);

		void onNativeAdFailed();
	}

	public NativeAdManager(@NonNull Context context) {
		// Without a listener, loads still run, and results are available only through the getters
		// and isAdReady.
		this(context, null);
	}

	public NativeAdManager(@NonNull Context context, NativeAdStateListener listener) {

		this.context = context;
		this.listener = listener;
		loadAdmobIfAllowed();
	}

	public void destroy() {

		// The flag is set before the ads are destroyed, so callbacks arriving later return early
		// instead of storing or reporting ads.
		destroyed = true;

		if (unifiedAd != null) {
			unifiedAd.destroy();
		}

		if (facebookAd != null) {
			facebookAd.destroy();
		}
	}

	public UnifiedNativeAd getUnifiedAd() {

		return unifiedAd;
	}

	public NativeAd getFacebookAd() {

		return facebookAd;
	}

	public boolean isAdReady() {

		// AdMob counts as ready when the loader exists, is not loading and an ad is stored.
		// Otherwise only a loaded, non-invalidated Facebook ad counts.
		if (adLoader == null || adLoader.isLoading() || unifiedAd == null) {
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

	public void setUnifiedAd(UnifiedNativeAd unifiedAd) {

		// An ad arriving after destroy is destroyed and never stored.
		if (destroyed) {
			if (unifiedAd != null) {
				unifiedAd.destroy();
			}
			return;
		}

		this.unifiedAd = unifiedAd;
		// The listener's onFacebookAdReady is called here only once the loader has stopped
		// loading.
		if (!adLoader.isLoading() && listener != null) {
			listener.onFacebookAdReady(this);
		}
	}

	public final void loadAdmobAd() {

		if (destroyed) {
			return;
		}

		// The previous ad is destroyed before a new load, as it is in destroy.
		if (unifiedAd != null) {
			unifiedAd.destroy();
		}

		// A new AdLoader is built on each call and replaces the one in adLoader.
		AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");

		builder.forUnifiedNativeAd(new UnifiedAdCallback(this));
		builder.withAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

				if (destroyed) {
					return;
				}

				// The listener is told only when setUnifiedAd has stored an ad.
				if (unifiedAd != null && listener != null) {
					listener.onUnifiedAdReady(NativeAdManager.this);
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {

				// Every AdMob failure goes to Facebook; there is no direct AdMob retry here.
				loadFacebookAd();
			}
		});

		VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
		// Video ads start muted.
		videoOptionsBuilder.setStartMuted(true);
		VideoOptions videoOptions = videoOptionsBuilder.build();

		NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
		adOptionsBuilder.setVideoOptions(videoOptions);
		NativeAdOptions adOptions = adOptionsBuilder.build();

		builder.withNativeAdOptions(adOptions);

		// Stored so that isAdReady and setUnifiedAd can check isLoading.
		adLoader = builder.build();
		adLoader.loadAd(new AdRequest.Builder().build());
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

		// Each call destroys the previous Facebook ad and loads a new instance.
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
									// destroyed is checked only before reporting; the retry path
									// relies on the check inside loadAdmobAd.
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
