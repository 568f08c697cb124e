/*
 * Builds an AdMob unified native ad view from a layout and puts it into a parent container. The
 * constructor inflates the layout and registers each asset view it finds with the
 * UnifiedNativeAdView. It fills each view from the ad or hides it when the ad lacks that asset,
 * then attaches the ad and replaces the parent's children. Every asset view is optional, so a view
 * missing from the layout is skipped when filling.
 */
package app.ads.display;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.main.core.R;

public class UnifiedAdBinder {

	public UnifiedAdBinder(ViewGroup parent, @LayoutRes int layoutResource, UnifiedNativeAd unifiedAd) {

		// The layout's root must be a UnifiedNativeAdView or the cast throws.
		UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(parent.getContext()).inflate(layoutResource, null, false);
		ImageView iconImageView = unifiedNativeAdView.findViewById(R.id.ad_icon);
		Button actionButton = unifiedNativeAdView.findViewById(R.id.ad_cta);
		TextView headlineView = unifiedNativeAdView.findViewById(R.id.ad_header_line);
		RatingBar ratingBar = unifiedNativeAdView.findViewById(R.id.ad_stars);
		TextView bodyTextView = unifiedNativeAdView.findViewById(R.id.ad_body);
		TextView priceTextView = unifiedNativeAdView.findViewById(R.id.ad_price);
		TextView storeTextView = unifiedNativeAdView.findViewById(R.id.ad_store);
		TextView advertiserTextView = unifiedNativeAdView.findViewById(R.id.ad_advertiser);
		MediaView mediaView = unifiedNativeAdView.findViewById(R.id.ad_media_view);

		// The views are registered as found, including nulls, before setNativeAd, so the SDK can
		// map each asset to its view.
		unifiedNativeAdView.setIconView(iconImageView);
		unifiedNativeAdView.setCallToActionView(actionButton);
		unifiedNativeAdView.setHeadlineView(headlineView);
		unifiedNativeAdView.setStarRatingView(ratingBar);
		unifiedNativeAdView.setBodyView(bodyTextView);
		unifiedNativeAdView.setPriceView(priceTextView);
		unifiedNativeAdView.setStoreView(storeTextView);
		unifiedNativeAdView.setAdvertiserView(advertiserTextView);
		unifiedNativeAdView.setMediaView(mediaView);


		if (iconImageView != null) {
			if (unifiedAd.getIcon() != null) {
				iconImageView.setImageDrawable(unifiedAd.getIcon().getDrawable());
			} else {
				// Only a missing icon uses GONE, which collapses its space; the other missing
				// assets use INVISIBLE and keep their space.
				iconImageView.setVisibility(View.GONE);
			}
		}

		if (actionButton != null) {
			// TextUtils.isEmpty treats null and "" alike, so either one hides the button.
			if (TextUtils.isEmpty(unifiedAd.getCallToAction())) {
				actionButton.setVisibility(View.INVISIBLE);
			} else {
				actionButton.setText(unifiedAd.getCallToAction());
			}
		}

		if (headlineView != null) {
			headlineView.setText(unifiedAd.getHeadline());
		}

		if (ratingBar != null) {
			// The star rating is a Double, and null means there is none; for example, 4.5 becomes
			// 4.5f on the bar.
			if (unifiedAd.getStarRating() == null) {
				ratingBar.setVisibility(View.INVISIBLE);
			} else {
				ratingBar.setRating(unifiedAd.getStarRating().floatValue());
			}
		}

		if (bodyTextView != null) {
			if (TextUtils.isEmpty(unifiedAd.getBody())) {
				bodyTextView.setVisibility(View.INVISIBLE);
			} else {
				bodyTextView.setText(unifiedAd.getBody());
			}
		}

		if (priceTextView != null) {
			if (TextUtils.isEmpty(unifiedAd.getPrice())) {
				priceTextView.setVisibility(View.INVISIBLE);
			} else {
				priceTextView.setText(unifiedAd.getPrice());
			}
		}

		if (storeTextView != null) {
			if (TextUtils.isEmpty(unifiedAd.getStore())) {
				storeTextView.setVisibility(View.INVISIBLE);
			} else {
				storeTextView.setText(unifiedAd.getStore());
			}
		}

		if (advertiserTextView != null) {
			if (TextUtils.isEmpty(unifiedAd.getAdvertiser())) {
				advertiserTextView.setVisibility(View.INVISIBLE);
			} else {
				advertiserTextView.setText(unifiedAd.getAdvertiser());
			}
		}

		// Called after every view is filled and registered.
		unifiedNativeAdView.setNativeAd(unifiedAd);

		// Leaves the ad view as the parent's only child.
		parent.removeAllViews();
		parent.addView(unifiedNativeAdView);
	}
}
