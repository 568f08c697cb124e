/*
 * Loads and shows full-screen interstitial ads, with AdMob first and Facebook as the fallback. The
 * constructor starts a load only when remote config enables ads and the pro version is not
 * purchased. An AdMob load failure starts a Facebook load, and the first Facebook error starts
 * AdMob again. After a dismissal, each network reloads its own ad. showAd stores the caller's
 * listener in closeListener, which both close callbacks read, and lastShownTime throttles shows
 * that are not forced.
 */
package app.ads.display;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;

import app.promo.RemoteConfigHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAdManager {

	public Context context;
	public com.google.android.gms.ads.InterstitialAd admobInterstitial;
	public InterstitialAd facebookInterstitial;
	/**
	 * Epoch millis of the last close. It starts at 0, so the first unforced show always passes the
	 * frequency check.
	 */
	public long lastShownTime;
	/**
	 * Set on the first Facebook error and never cleared in this class, so the switch from Facebook
	 * back to AdMob happens at most once per instance.
	 */
	public boolean loadFailed;
	public AdClosedListener closeListener;

	public interface AdClosedListener {

		/**
		 * Receives true after a shown ad is closed, and false at once when no ad was shown.
		 */
		void onAdClosed(boolean waitingToResume);
	}

	public InterstitialAdManager(@NonNull Context context) {

		this.context = context;
		loadIfAllowed();
	}

	public void destroy() {

		if (facebookInterstitial != null) {
			facebookInterstitial.destroy();
		}
	}

	public boolean isAdReady() {

		// True when either network holds a loaded ad.
		return !((admobInterstitial == null || !admobInterstitial.isLoaded())
				&& (facebookInterstitial == null || !facebookInterstitial.isAdLoaded()));
	}

	public final void loadAdmobInterstitial() {

		// The AdMob object and its listener are created once; later calls only send a new load
		// request.
		if (admobInterstitial == null) {
			admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
			admobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
			admobInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {

					if (closeListener != null) {
						closeListener.onAdClosed(true);
					}
					// Reloading right after a close keeps an ad ready for the next show; the
					// listener is notified before the timestamp changes.
					loadAdmobInterstitial();
					lastShownTime = System.currentTimeMillis();
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {

					// A failure here does not retry AdMob directly; control passes to Facebook.
					loadFacebookInterstitial();
				}
			});
		}

		admobInterstitial.loadAd(new AdRequest.Builder().build());
	}

	public void loadIfAllowed() {

		if (RemoteConfigHelper.getAdsConfig(context).isAdsEnabled() && !RemoteConfigHelper.isProVersionPurchased(context)) {
			loadAdmobInterstitial();
		}
	}

	public final void loadFacebookInterstitial() {

		// The Facebook object is created once, but each call builds a new load config and
		// listener.
		if (facebookInterstitial == null) {
			facebookInterstitial = new InterstitialAd(context, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
		}

		facebookInterstitial.loadAd(
				facebookInterstitial.buildLoadAdConfig()
						.withAdListener(new AbstractAdListener() {
							@Override
							public void onInterstitialDismissed(Ad ad) {

								if (closeListener != null) {
									closeListener.onAdClosed(true);
								}
								loadFacebookInterstitial();
								lastShownTime = System.currentTimeMillis();
							}

							@Override
							public void onError(Ad ad, AdError adError) {

								if (!loadFailed) {
									loadFailed = true;
									loadAdmobInterstitial();
								}
							}
						})
						.build());
	}

	public void showAd(boolean force, AdClosedListener closeListener) {

		this.closeListener = closeListener;

		// force skips only the time check, and a pro purchase still blocks every show. For
		// example, with a frequency of 60000 and the last close 30000 ms ago, an unforced call
		// shows nothing. AdMob is tried first, and showFacebook runs only when AdMob has nothing
		// loaded.
		if (!RemoteConfigHelper.isProVersionPurchased(context)
				&& (force || (System.currentTimeMillis() - lastShownTime) >= RemoteConfigHelper.getInterstitialFrequency(context))
				&& (showAdmob() || showFacebook())) {
			return;
		}

		// Reached when the pro version is purchased, the interval has not passed, or neither
		// network could show, so the caller is told at once.
		if (this.closeListener != null) {
			this.closeListener.onAdClosed(false);
		}
	}

	public void show(AdClosedListener closeListener) {

		showAd(false, closeListener);
	}

	public final boolean showAdmob() {

		if (admobInterstitial != null && admobInterstitial.isLoaded()) {
			admobInterstitial.show();
			return true;
		}
		return false;
	}

	public final boolean showFacebook() {

		if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
			// Facebook's own result is returned, so a false here makes showAd report false
			// immediately.
			return facebookInterstitial.show();
		}
		return false;
	}
}
