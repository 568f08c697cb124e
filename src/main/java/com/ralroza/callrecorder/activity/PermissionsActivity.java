/*
 * Gets the app's runtime permissions, the battery-optimisation exemption and the accessibility
 * connector, one step at a time, then forwards to SplashActivity. onCreate queues each step whose
 * check still fails and shows a granted or denied icon for each row. The grant button calls
 * processNextPermission, which acts only on the head of pendingPermissions by showing a runtime
 * prompt or a guide dialog. The results come back through onRequestPermissionsResult or
 * onActivityResult, which recheck the state, remove the entry only if its check now passes and
 * call processNextPermission again. When the queue is empty the activity launches SplashActivity
 * and finishes.
 */
package com.ralroza.callrecorder.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.service.RecorderServiceP;
import com.ralroza.callrecorder.service.RecorderServiceQ;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.ui.listener.PermissionsActivityAlertClickListener;
import app.ui.listener.PermissionsActivityGrantClickListener;
import app.ui.listener.PermissionsActivityAppDetailsClickListener;
import app.ui.listener.PermissionsActivityBatteryGuideDismissListener;
import app.ui.listener.PermissionsActivityAccessibilityGuideDismissListener;
import app.callrecorder.core.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends AppCompatActivity {
	/**
	 * These strings only tag steps in pendingPermissions and are compared with equals. Only
	 * STORAGE_PERMISSION leads to a runtime request, and that request is for the seven platform
	 * permissions in processNextPermission, not for this string.
	 */
	private static final String STORAGE_PERMISSION = "com.ralroza.permission.RUNTIME_PERMISSIONS";
	private static final String BATTERY_PERMISSION = "com.ralroza.permission.IGNORE_BATTERY_OPTIMIZATIONS";
	private static final String ACCESSIBILITY_PERMISSION = "com.ralroza.permission.ACCESSIBILITY_SERVICE";
	public TextView externalStorageStatusText, microphoneStatusText, contactsStatusText, phoneCallsStatusText, batteryStatusText, appConnectorStatusText;
	/**
	 * onCreate fills this in the order storage, battery, accessibility. Only index 0 is ever acted
	 * on, so a step whose check still fails stays at the head and is offered again.
	 */
	public List<String> pendingPermissions = new ArrayList<>();
	/**
	 * These are set when a settings screen cannot be opened. They force the matching check to
	 * false, so that step is dropped instead of being retried forever.
	 */
	public boolean batterySettingsMissing, accessibilitySettingsMissing;

	public static void dismissDialog(AlertDialog dialog, View v) {
		dialog.dismiss();
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, 0);
	}

	public final void processNextPermission() {
		if (this.pendingPermissions.isEmpty()) {
			this.launchSplash();
			return;
		}
		String s = this.pendingPermissions.get(0);
		int n = -1;
		// Maps the head string to a case index. Each hash case confirms with equals, so any other
		// string keeps n at -1 and hits default, which does nothing and leaves the queue
		// unchanged.
		switch (s.hashCode()) {
		case 754482175: {
			if (!s.equals(ACCESSIBILITY_PERMISSION)) {
				break;
			}
			n = 2;
			break;
		}
		case 371640472: {
			if (!s.equals(STORAGE_PERMISSION)) {
				break;
			}
			n = 0;
			break;
		}
		case 1816690476: {
			if (!s.equals(BATTERY_PERMISSION)) {
				break;
			}
			n = 1;
			break;
		}
		}
		switch (n) {
		default: {
			break;
		}
		case 2: {
			this.showGuideDialog(R.layout.dialog_accessibility_guide, new PermissionsActivityAccessibilityGuideDismissListener(this));
			break;
		}
		case 1: {
			this.showGuideDialog(R.layout.dialog_battery_guide, new PermissionsActivityBatteryGuideDismissListener(this));
			break;
		}
		case 0: {
			// Request code 3 is matched in onRequestPermissionsResult. One prompt covers the
			// storage, microphone, contacts and phone rows together.
			ActivityCompat.requestPermissions(this, new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO", "android.permission.READ_CONTACTS", "android.permission.GET_ACCOUNTS", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE" }, 3);
		}
		}
	}

	/**
	 * Forwards the play_last_recording extra, defaulting to false, so the flag reaches
	 * MainActivity through SplashActivity.
	 */
	public final void launchSplash() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("play_last_recording", this.getIntent().getBooleanExtra("play_last_recording", false));
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * If no activity handles the intent, the flag is set and result 1 is delivered directly.
	 * isBatteryOptimizationEnabled then returns false, the step is removed and the queue moves on.
	 */
	public void openBatterySettings(DialogInterface dialog) {
		try {
			this.startActivityForResult(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + this.getPackageName())), 1);
		} catch (ActivityNotFoundException e) {
			this.batterySettingsMissing = true;
			this.onActivityResult(1, Activity.RESULT_OK, null);
		}
	}

	/**
	 * Works like openBatterySettings. The flag makes needsAppConnectorSetup false, so the
	 * simulated result 2 removes the accessibility step.
	 */
	public void openAccessibilitySettings(DialogInterface dialog) {
		try {
			this.startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), 2);
		} catch (ActivityNotFoundException e) {
			this.accessibilitySettingsMissing = true;
			this.onActivityResult(2, Activity.RESULT_OK, null);
		}
	}

	public void onGrantPermissionsClick(View view) {
		this.processNextPermission();
	}

	/**
	 * The result arrives as request code 4, where all four runtime groups are checked again.
	 */
	public void openAppDetailsSettings(DialogInterface dialog, int i) {
		this.startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.getPackageName())), 4);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are 1 for battery, 2 for accessibility and 4 for app details. Code 3
		// belongs to the runtime prompt, which is handled in onRequestPermissionsResult, so here
		// it only returns.
		switch (requestCode) {
		case 4: {
			if (!this.hasMissingStoragePermission() && !this.isMicrophonePermissionMissing() && !this.hasMissingPhoneCallPermission() && !this.hasMissingContactsPermission()) {
				this.pendingPermissions.remove(STORAGE_PERMISSION);
			}
			this.updatePermissionStatusIcons();
			this.processNextPermission();
		}
		// Case 4 has no break, so after its work it falls into this return.
		case 3: {
			return;
		}
		case 2: {
			if (!this.needsAppConnectorSetup()) {
				this.pendingPermissions.remove(ACCESSIBILITY_PERMISSION);
				// The recorder service is told only when the connector check now passes.
				RecorderServiceP.onAppConnectorEnabled(this);
			}
			this.updateAppConnectorStatus();
			this.processNextPermission();
			return;
		}
		case 1: {
			if (!this.isBatteryOptimizationEnabled()) {
				this.pendingPermissions.remove(BATTERY_PERMISSION);
			}
			this.updateBatteryStatus();
			this.processNextPermission();
			return;
		}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_permissions);
		this.setTitle(R.string.permissions);
		this.setSupportActionBar(this.findViewById(R.id.toolbar));
		this.externalStorageStatusText = this.findViewById(R.id.tv_external_storage);
		this.microphoneStatusText = this.findViewById(R.id.tv_microphone);
		this.contactsStatusText = this.findViewById(R.id.tv_contacts);
		this.phoneCallsStatusText = this.findViewById(R.id.tv_manage_phone_calls);
		this.batteryStatusText = this.findViewById(R.id.tv_ignore_battery_optimizations);
		this.appConnectorStatusText = this.findViewById(R.id.tv_app_connector);
		if (!RecorderServiceQ.isAppConnectorSupported()) {
			// When the connector is unsupported, needsAppConnectorSetup is false, so this step is
			// never queued.
			this.findViewById(R.id.cv_app_connector).setVisibility(View.GONE);
		}
		// Below API 23 isBatteryOptimizationEnabled also returns false, so the hidden battery step
		// is never queued.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			this.findViewById(R.id.cv_ignore_battery_optimizations).setVisibility(View.GONE);
		}
		// One queue entry stands for all four groups, because a single request asks for every one
		// of them.
		if (this.hasMissingStoragePermission() || this.hasMissingContactsPermission() || this.hasMissingPhoneCallPermission() || this.isMicrophonePermissionMissing()) {
			this.pendingPermissions.add(STORAGE_PERMISSION);
		}
		if (this.isBatteryOptimizationEnabled()) {
			this.pendingPermissions.add(BATTERY_PERMISSION);
		}
		if (this.needsAppConnectorSetup()) {
			this.pendingPermissions.add(ACCESSIBILITY_PERMISSION);
		}
		this.updatePermissionStatusIcons();
		this.updateBatteryStatus();
		this.updateAppConnectorStatus();
		// With nothing pending the screen is skipped at once. The grant button gets its listener
		// only when there is work to do.
		if (this.pendingPermissions.isEmpty()) {
			this.launchSplash();
		} else {
			this.findViewById(R.id.btn_grant_permissions).setOnClickListener(new PermissionsActivityGrantClickListener(this));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != 3) {
			return;
		}
		// While any group is still missing, the entry stays queued and a non-cancellable dialog is
		// shown. The icons are refreshed in both branches.
		if (this.hasMissingStoragePermission() || this.isMicrophonePermissionMissing() || this.hasMissingPhoneCallPermission() || this.hasMissingContactsPermission()) {
			new MaterialAlertDialogBuilder(this).setMessage(R.string.permissions_deny_message).setPositiveButton(R.string.ok, new PermissionsActivityAppDetailsClickListener(this)).setCancelable(false).show();
		} else {
			this.pendingPermissions.remove(STORAGE_PERMISSION);
			this.processNextPermission();
		}
		this.updatePermissionStatusIcons();
	}

	public final boolean needsAppConnectorSetup() {
		// Returns false if the settings screen was missing, if the connector is unsupported, or if
		// it is already enabled. Any of these keeps the step off the queue.
		return !this.accessibilitySettingsMissing && RecorderServiceQ.isAppConnectorSupported() && !RecorderServiceQ.isAppConnectorEnabled(this);
	}

	public final boolean hasMissingContactsPermission() {
		return !PermissionRequester.hasAllPermissions(this, new String[] { "android.permission.READ_CONTACTS", "android.permission.GET_ACCOUNTS" });
	}

	public final boolean hasMissingStoragePermission() {
		return !PermissionRequester.hasAllPermissions(this, new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" });
	}

	public final boolean isBatteryOptimizationEnabled() {
		// True means the app is still subject to battery optimisation, so the step is pending.
		return !this.batterySettingsMissing && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !((PowerManager) this.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(this.getPackageName());
	}

	public final boolean isMicrophonePermissionMissing() {
		// Microphone is the only row checked through isPermissionDenied on a single permission.
		// The other rows use hasAllPermissions on pairs.
		return PermissionRequester.isPermissionDenied(this, "android.permission.RECORD_AUDIO");
	}

	public final boolean hasMissingPhoneCallPermission() {
		return !PermissionRequester.hasAllPermissions(this, new String[] { "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE" });
	}

	public final void showGuideDialog(int n, DialogInterface.OnDismissListener onDismissListener) {
		// The layout n must contain R.id.btn_ok, because it is looked up on the shown dialog. The
		// dismiss listener runs however the dialog closes.
		AlertDialog dialog = new MaterialAlertDialogBuilder(this).setView(n).setOnDismissListener(onDismissListener).show();
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new PermissionsActivityAlertClickListener(dialog));
	}

	public final void updateAppConnectorStatus() {
		this.appConnectorStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.needsAppConnectorSetup() ? R.drawable.ic_permission_denied : R.drawable.ic_permission_granted, 0);
	}

	public final void updateBatteryStatus() {
		this.batteryStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.isBatteryOptimizationEnabled() ? R.drawable.ic_permission_denied : R.drawable.ic_permission_granted, 0);
	}

	public final void updatePermissionStatusIcons() {
		// Only the right-hand drawable is set. The zeros clear the other three positions.
		this.externalStorageStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.hasMissingStoragePermission() ? R.drawable.ic_permission_denied : R.drawable.ic_permission_granted, 0);
		this.microphoneStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.isMicrophonePermissionMissing() ? R.drawable.ic_permission_denied : R.drawable.ic_permission_granted, 0);
		this.contactsStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.hasMissingContactsPermission() ? R.drawable.ic_permission_denied : R.drawable.ic_permission_granted, 0);
		this.phoneCallsStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.hasMissingPhoneCallPermission() ? R.drawable.ic_permission_denied : R.drawable.ic_permission_granted, 0);
	}
}
