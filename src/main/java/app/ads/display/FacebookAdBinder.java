/*
 * Builds a Facebook native ad view from a layout and puts it into a parent container. The
 * constructor does all the work: it detaches the ad from earlier views, inflates the layout, sets
 * up the ad-choices view, fills whichever text views the layout has, registers the ad unit for
 * interaction and replaces the parent's children with the new view.
 */
package app.ads.display;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;
import java.util.List;

import app.main.core.R;

public class FacebookAdBinder {

	public FacebookAdBinder(ViewGroup parent, @LayoutRes int layoutRes, NativeAd nativeAd) {
		// Removes the ad's registration from any views it was bound to earlier, so the same
		// NativeAd can be registered again below.
		nativeAd.unregisterView();
		// The layout's root must be a NativeAdLayout or the cast throws; the view is attached to
		// the parent only at the end.
		NativeAdLayout adView = (NativeAdLayout) LayoutInflater.from(parent.getContext()).inflate(layoutRes, null, false);
		// Every lookup below searches under ad_unit, which is also the view registered for
		// interaction; ad_unit and ad_choices_container are used without null checks, so the
		// layout must contain both.
		View adUnitView = adView.findViewById(R.id.ad_unit);
		ViewGroup choicesContainer = adUnitView.findViewById(R.id.ad_choices_container);
		AdOptionsView adOptionsView = new AdOptionsView(parent.getContext(), nativeAd, adView);
		// Clearing first leaves exactly one options view in the container, even when the container
		// already held one.
		choicesContainer.removeAllViews();
		choicesContainer.addView(adOptionsView, 0);

		AdIconView adIconView = adUnitView.findViewById(R.id.native_ad_icon);
		TextView titleTextView = adUnitView.findViewById(R.id.native_ad_title);
		MediaView mediaView = adUnitView.findViewById(R.id.native_ad_media);
		TextView socialContextView = adUnitView.findViewById(R.id.native_ad_social_context);
		TextView bodyTextView = adUnitView.findViewById(R.id.native_ad_body);
		TextView sponsoredLabelView = adUnitView.findViewById(R.id.native_ad_sponsored_label);
		Button callToActionButton = adUnitView.findViewById(R.id.native_ad_call_to_action);

		// Only the title and the call-to-action button go into this list; the body, social context
		// and sponsored label get text but are not added.
		List<View> clickableViews = new ArrayList<>();
		if (titleTextView != null) {
			titleTextView.setText(nativeAd.getAdvertiserName());
			clickableViews.add(titleTextView);
		}
		if (bodyTextView != null) {
			bodyTextView.setText(nativeAd.getAdBodyText());
		}
		if (socialContextView != null) {
			socialContextView.setText(nativeAd.getAdSocialContext());
		}
		if (callToActionButton != null) {
			// INVISIBLE keeps the button's space in the layout; the text is set either way.
			callToActionButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
			callToActionButton.setText(nativeAd.getAdCallToAction());
			clickableViews.add(callToActionButton);
		}
		if (sponsoredLabelView != null) {
			sponsoredLabelView.setText(nativeAd.getSponsoredTranslation());
		}

		nativeAd.registerViewForInteraction(adUnitView, mediaView, adIconView, clickableViews);

		// Replacing rather than appending leaves the new ad view as the parent's only child.
		parent.removeAllViews();
		parent.addView(adView);
	}

}
