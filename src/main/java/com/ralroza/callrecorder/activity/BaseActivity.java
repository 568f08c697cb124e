package com.ralroza.callrecorder.activity;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralroza.callrecorder.R;
import com.ralroza.firebase.ads.BannerAds;

import app.ads.display.InterstitialAdManager;
import app.ads.display.InterstitialAdManager.AdClosedListener;

/**
 * Base for screens that carry ads. It owns an interstitial manager created in onCreate, and a
 * banner found in the layout that it pauses, resumes and destroys in step with the activity
 * lifecycle.
 */
public abstract class BaseActivity extends AppCompatActivity {
	public InterstitialAdManager interstitialAds;
	public BannerAds bannerAds;

	public void loadInterstitialAd() {
		// Loads only when no ad is ready yet, so repeated calls don't replace an ad that is
		// already loaded.
		if (!interstitialAds.isAdReady()) {
			interstitialAds.loadIfAllowed();
		}
	}

	public void setAdsVisible(boolean visible) {
		if (bannerAds != null) {
			bannerAds.setShowAds(visible);
		}
	}

	public void showInterstitialAd(AdClosedListener listener) {
		interstitialAds.show(listener);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, so loadInterstitialAd and showInterstitialAd must not run before
		// super.onCreate.
		interstitialAds = new InterstitialAdManager(this);
	}

	@Override
	public void onDestroy() {
		if (bannerAds != null) {
			bannerAds.destroy();
		}
		interstitialAds.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The banner pauses before the framework pause and resumes after the framework resume.
		if (bannerAds != null) {
			bannerAds.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bannerAds != null) {
			bannerAds.resume();
		}
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
		// The banner is looked up again on every setContentView call. A layout without banner_ads
		// leaves it null, which the lifecycle methods check for.
		bannerAds = findViewById(R.id.banner_ads);
	}
}
