/*
 * Sets up the app's shared stores, ads and theme once per process at startup, and maps the saved
 * theme preference to an AppCompat night mode.
 */
package com.ralroza.callrecorder;

import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import app.promo.RemoteConfigHelper;
import app.callrecorder.core.AppPreferences;
import app.callrecorder.core.AppPreferences.PrefKeys;
import app.callrecorder.core.AppPreferences.PrefValues;
import app.callrecorder.core.FavoriteDb;
import app.callrecorder.core.PasscodeStore;

public class MainApplication extends MultiDexApplication {

	/**
	 * Reads the theme key and defaults to light when nothing is stored. Light and dark are forced,
	 * and any other stored value hands the choice to the device.
	 */
	public static void applyNightMode() {
		String mode = AppPreferences.getString(PrefKeys.theme, PrefValues.valueThemeLight);
		if (PrefValues.valueThemeLight.equals(mode)) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		} else if (PrefValues.valueThemeDark.equals(mode)) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		} else {
			// On Android 10 (Q) and later this follows the system setting; on earlier versions it
			// uses battery-saver-driven dark mode.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FavoriteDb.init(this);
		AppPreferences.init(this);
		PasscodeStore.initPasscodeFile(this);
		RemoteConfigHelper.initAds(this);
		// Runs after AppPreferences.init because it reads the theme preference.
		applyNightMode();
	}
}
