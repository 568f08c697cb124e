/*
 * Entry gate shown before MainActivity. If a passcode exists it starts PinSelfUnlock and continues
 * only on RESULT_OK. Otherwise it may offer a one-time prompt to create a PIN, and in the
 * remaining case it goes straight on. Each path that continues reaches launchMainActivity either
 * directly or through showInterstitialAd with a listener. It also tells RecorderServiceP when its
 * service is active but the accessibility connector is not enabled.
 */
package com.ralroza.callrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.service.RecorderServiceP;
import com.ralroza.callrecorder.service.RecorderServiceQ;

import app.ui.listener.SplashActivitySkipSetupClickListener;
import app.ui.listener.SplashActivityResultListener;
import app.ui.listener.SplashActivitySetupClickListener;
import app.ui.listener.SplashActivityAccessCheckListener;
import app.callrecorder.core.PasscodeStore;
import app.callrecorder.core.AppPreferences;

public class SplashActivity extends BaseActivity {

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Carries play_last_recording through from PermissionsActivity and then finishes, so back does
	 * not return here.
	 */
	public final void launchMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("play_last_recording", this.getIntent().getBooleanExtra("play_last_recording", false));
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * The ok value is ignored, so MainActivity opens whatever it reports.
	 */
	public void onAccessCheckResult(boolean ok) {
		this.launchMainActivity();
	}

	public void onSkipSetupClick(View view) {
		this.disableSetupPasswordPrompt();
	}

	public void onSetupClick(View view) {
		this.startActivityForResult(new Intent(this, CreatePin.class), 13);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 14 is the PIN check, where backing out of the unlock screen closes this activity as
		// well. Code 13 is PIN creation, and its prompt is dropped only if a passcode now exists,
		// otherwise the setup screen stays.
		switch (requestCode) {
		case 14: {
			if (resultCode == Activity.RESULT_OK) {
				this.showInterstitialAd(new SplashActivityAccessCheckListener(this));
			} else {
				this.finish();
			}
			return;
		}
		case 13: {
			if (PasscodeStore.hasPasscode()) {
				this.disableSetupPasswordPrompt();
			}
			return;
		}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends the disabled notice whenever the service is active but the connector is off.
		if (RecorderServiceP.isActive() && !RecorderServiceQ.isAppConnectorEnabled(this)) {
			RecorderServiceP.onAppConnectorDisabled(this);
		}
		// show verify pin
		if (PasscodeStore.hasPasscode()) {
			this.startActivityForResult(new Intent(this, PinSelfUnlock.class), 14);
		} else if (AppPreferences.getBoolean("show_setup_password", true)) {
			this.setContentView(R.layout.activity_splash);
			this.setSupportActionBar(this.findViewById(R.id.toolbar));
			this.findViewById(R.id.btn_cancel).setOnClickListener(new SplashActivitySkipSetupClickListener(this));
			this.findViewById(R.id.btn_ok).setOnClickListener(new SplashActivitySetupClickListener(this));
		} else {
			this.showInterstitialAd(new SplashActivityResultListener(this));
		}
	}

	public void onSetupDismissed(boolean isChecked) {
		this.launchMainActivity();
	}

	public final void disableSetupPasswordPrompt() {
		// Saving false before navigating keeps the setup prompt from showing on later launches.
		AppPreferences.putBoolean("show_setup_password", false);
		this.launchMainActivity();
	}
}
