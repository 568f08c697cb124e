/*
 * Shows the call recordings in four tabs and keeps a drawer of settings beside them. onCreate
 * binds the views and click handlers, shows one-time alerts gated by preference flags, and starts
 * RecordLoadTask; its callback onResult splits the records across the tabs, wires the drawer
 * toggle and starts billing. While the activity is resumed, preference changes restart it for a
 * theme or folder change, move recordings to a new folder, or start and stop the Pie recorder
 * service. onActivityResult handles the return from PIN creation, from accessibility settings and
 * from request 15. One security email dialog instance is built lazily and reused by all callers.
 */
package com.ralroza.callrecorder.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralroza.callrecorder.MainApplication;
import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.fragment.RecordingsFragment;
import com.ralroza.callrecorder.model.Record;
import com.ralroza.callrecorder.service.RecorderServiceP;
import com.ralroza.callrecorder.service.RecorderServiceQ;
import com.ralroza.feedback.FeedbackActivity;
import com.ralroza.mp.MaterialChoicePreference;
import com.ralroza.mp.MaterialFilePickerPreference;
import com.ralroza.mp.MaterialStandardPreference;
import com.ralroza.mp.MaterialSwitchPreference;
import com.ralroza.widget.SwipeViewPager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import app.callrecorder.core.AppPreferences;
import app.callrecorder.core.AppPreferences.PrefKeys;
import app.callrecorder.core.AppPreferences.PrefValues;
import app.callrecorder.core.PasscodeStore;
import app.callrecorder.core.RecordLoadTask;
import app.callrecorder.core.RecordUtils;
import app.callrecorder.core.ResultCallback;
import app.promo.RemoteConfigHelper;
import app.billing.BillingManager;
import app.moreapps.MoreAppsDialog;
import app.lib.storage.util.FolderPathUtils;
import app.lib.exit.ExitDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own preference listener, page listener and receiver of the loaded record list, so
 * these three inputs all arrive on this one instance.
 */
public class MainActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, ViewPager.OnPageChangeListener, ResultCallback<ArrayList<Record>> {

    public Toolbar toolbar;
    public SwipeViewPager viewPager;
    public TabLayout tabLayout;
    public DrawerLayout drawerLayout;
    public View loadingLayout;
    public MaterialFilePickerPreference folderPref;
    public SwitchCompat pinSwitch;
    public SwitchCompat accessibilitySwitch;
    /**
     * Stored by setActionMode and finished in onPageSelected, so a selection started on one tab
     * does not stay open after the user switches tabs.
     */
    public ActionMode actionMode;
    public MoreAppsDialog rateDialog;
    /**
     * Stays null until onResult runs, so onRemoveAdsClick does nothing while records are still
     * loading.
     */
    public BillingManager billingManager;
    public MaterialStandardPreference removeAdsPref;
    public MaterialStandardPreference securityEmailPref;
    public TextView autoDeleteSummary;
    public SwitchCompat autoDeleteSwitch;
    public MaterialSwitchPreference usageDiagnosticsPref;
    /**
     * Built on the first showSecurityEmailDialog call and reused after that, so every caller
     * changes the same dialog and its listeners.
     */
    public AlertDialog securityEmailDialog = null;
    /**
     * Kept so that onDestroy can cancel the load if the activity goes away before onResult.
     */
    public AsyncTask loadTask = null;
    /**
     * Read once when the instance is created and never updated. After the record path preference
     * changes, it still holds the previous folder, which is the source that
     * onSharedPreferenceChanged moves files from.
     */
    public String recordingsFolder = RecordUtils.getRecordDirPath();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the views are bound because it reads only preferences, and it builds the
        // dialog only when show_rate is already false.
        initRateDialog();
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabs);
        loadingLayout = findViewById(R.id.loading_layout);
        folderPref = findViewById(R.id.pref_folder_chooser);
        pinSwitch = findViewById(R.id.sc_pin_protection);
        accessibilitySwitch = findViewById(R.id.sc_accessibility_service);
        removeAdsPref = findViewById(R.id.pref_remove_ads);
        securityEmailPref = findViewById(R.id.pref_security_email);
        autoDeleteSummary = findViewById(R.id.tv_auto_delete_summary);
        autoDeleteSwitch = findViewById(R.id.sc_auto_delete);
        usageDiagnosticsPref = findViewById(R.id.pref_usage_diagnostics);
        MaterialChoicePreference callRecord = findViewById(R.id.pref_call_record);
        View accessibility = findViewById(R.id.pref_accessibility_service);
        setSupportActionBar(toolbar);
        securityEmailPref.setOnClickListener(v -> onSecurityEmailClick(v));
        removeAdsPref.setOnClickListener(v -> onRemoveAdsClick(v));
        findViewById(R.id.pref_pin_protection).setOnClickListener(v -> onPinProtectionClick(v));
        findViewById(R.id.pref_auto_delete).setOnClickListener(v -> showAutoDeleteDialog(v));
        findViewById(R.id.pref_privacy_policy).setOnClickListener(v -> openPrivacyPolicy(v));
        findViewById(R.id.pref_more_apps).setOnClickListener(v -> openDeveloperPage(v));
        findViewById(R.id.pref_rate_app).setOnClickListener(v -> rateApp(v));
        findViewById(R.id.pref_share_app).setOnClickListener(v -> shareApp(v));
        findViewById(R.id.pref_send_feedback).setOnClickListener(v -> openFeedback(v));
        folderPref.setDefaultValue(PrefValues.defaultRecordPath);
        pinSwitch.setChecked(PasscodeStore.hasPasscode());
        accessibilitySwitch.setChecked(RecorderServiceQ.isServiceEnabled(this));
        // A purchased pro version hides ads and leaves the remove-ads entry hidden. Otherwise the
        // entry appears only when the ads config reports billing support.
        if (RemoteConfigHelper.isProVersionPurchased(this)) {
            setAdsVisible(false);
        } else if (RemoteConfigHelper.getAdsConfig(this).isBillingSupported()) {
            removeAdsPref.setVisibility(View.VISIBLE);
        }
        if (PasscodeStore.hasPasscode()) {
            securityEmailPref.setVisibility(View.VISIBLE);
            securityEmailPref.setSummary(AppPreferences.getString("security_email", ""));
        }
        // Only the contacts choice triggers an action here (see onPreferenceSelected); other
        // choices are only stored by the preference.
        callRecord.setOnInputListener(this::onPreferenceSelected);
        // The whole block runs on P and later. The usage diagnostics alert appears only when
        // diagnostics are off, the alert has not been dismissed before, and the accessibility
        // service is already on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!AppPreferences.getBoolean(PrefKeys.usageDiagnostics, false) && AppPreferences.getBoolean("usage_diagnostics_alert", true) && RecorderServiceQ.isServiceEnabled(this)) {
                new MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.usage_diagnostics)
                        .setMessage(R.string.usage_diagnostics_summary)
                        .setPositiveButton(R.string.ok, this::onUsageDiagnosticsOk)
                        .setNegativeButton(R.string.cancel, null)
                        .setOnDismissListener(MainActivity::dismissUsageDiagnosticsAlert)
                        .show();
            }
            accessibility.setVisibility(View.VISIBLE);
            accessibility.setOnClickListener(v -> onAccessibilityGuideClick(v));
            // The note is not cancelable and appears until it is first dismissed. Its dismiss
            // listener clears p_alert and then calls showAccessibilityAlert, so the accessibility
            // alert still follows on the first launch instead of stacking on top of the note.
            if (AppPreferences.getBoolean("p_alert", true)) {
                new MaterialAlertDialogBuilder(MainActivity.this)
                        .setCancelable(false)
                        .setTitle(R.string.note)
                        .setMessage(R.string.p_alert)
                        .setPositiveButton(R.string.got_it, null)
                        .setOnDismissListener(this::onPAlertDismissed)
                        .show();
            } else {
                showAccessibilityAlert();
            }
        }
        // With a passcode but no saved email, a non-cancelable email dialog is forced open so that
        // a recovery address gets stored.
        if (PasscodeStore.hasPasscode() && TextUtils.isEmpty(AppPreferences.getString("security_email", ""))) {
            showSecurityEmailDialog(false);
        }
        // Started last, after every view is bound, because onResult fills the pager, tabs and
        // drawer from these fields.
        loadTask = new RecordLoadTask(this, this).execute();
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    /**
     * Returns false when no rate dialog was built or when tryShow declines, which lets
     * onBackPressed fall through to the default back action.
     */
    public final boolean tryShowRateDialog() {
        return rateDialog != null && rateDialog.tryShow();
    }

    public final boolean tryShowExitDialog() {
        ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.setColor(0xFFFBC02D);
        return exitDialog.tryShow();
    }

    /**
     * Shown only when the accessibility service is off and the alert has not been turned off. The
     * dismiss handler turns it off only on Pie, so on other versions it can appear again.
     */
    public final void showAccessibilityAlert() {
        if (!RecorderServiceQ.isServiceEnabled(this)
                && AppPreferences.getBoolean("accessibility_service_alert", true)) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.accessibility_service_name)
                    .setMessage(R.string.accessibility_service_desc_3)
                    .setPositiveButton(R.string.ok, this::onAccessibilityGuideOk)
                    .setNegativeButton(R.string.cancel, null)
                    .setOnDismissListener(MainActivity::onAccessibilityAlertDismissed)
                    .show();
        }
    }

    /**
     * The cancelable flag is applied on every call: a forced prompt passes false and the drawer
     * entry passes true.
     */
    public final void showSecurityEmailDialog(boolean cancelable) {
        if (securityEmailDialog == null) {
            securityEmailDialog = new MaterialAlertDialogBuilder(this)
                    .setCancelable(cancelable)
                    .setTitle(R.string.security_email)
                    .setView(R.layout.dialog_security_email)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            securityEmailDialog.setCancelable(cancelable);
            securityEmailDialog.show();
        }
        // The fields are looked up after show because the dialog's layout is inflated only when it
        // is first shown, so the lookups would find nothing earlier.
        TextInputLayout emailLayout = securityEmailDialog.findViewById(R.id.til_security_email);
        EditText emailEdit = securityEmailDialog.findViewById(R.id.et_security_email);
        String savedEmail = AppPreferences.getString("security_email", "");
        String accountEmail = findAccountEmail();
        // A saved address takes priority over the first email-shaped device account; with neither,
        // the field stays as it is.
        if (!TextUtils.isEmpty(savedEmail)) {
            emailEdit.setText(savedEmail);
        } else if (!TextUtils.isEmpty(accountEmail)) {
            emailEdit.setText(accountEmail);
        }
        // Both listeners are replaced on each call so that they capture this call's saved and
        // account values. Setting the positive button's own click listener after show replaces the
        // default auto-dismiss, so an invalid entry keeps the dialog open.
        securityEmailDialog.setOnDismissListener(dialog -> saveSecurityEmailOnDismiss(savedEmail, emailLayout, emailEdit, accountEmail, dialog));
        securityEmailDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> onSecurityEmailConfirm(emailLayout, emailEdit, v));
    }

    /**
     * Any positive value counts as on. For example, a stored 10 shows the days text for 10 and
     * checks the switch, while 0 or a negative value shows the off text.
     */
    public final void updateAutoDeleteSummary() {
        int value = AppPreferences.getInt("auto_delete", 0);
        if (value > 0) {
            autoDeleteSummary.setText(getString(R.string.auto_delete_days, value));
            autoDeleteSwitch.setChecked(true);
        } else {
            autoDeleteSummary.setText(getString(R.string.off));
            autoDeleteSwitch.setChecked(false);
        }
    }

    /**
     * Reads the current path from RecordUtils instead of the recordingsFolder field, so it
     * reflects a folder change.
     */
    public final void updateFolderSummary() {
        String path = RecordUtils.getRecordDirPath();
        String prettyName = FolderPathUtils.getDisplayPath(this, path);
        folderPref.setSummary(prettyName);
    }

    /**
     * Locked mode keeps the drawer closed and blocks the swipe that would open it; unlocked
     * restores normal behaviour.
     */
    public void setDrawerLocked(boolean locked) {
        drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void showTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setSwipeEnable(true);
    }

    /**
     * Disables pager swiping along with hiding the tabs, so the user cannot change pages without
     * the tab strip.
     */
    public void hideTabs() {
        tabLayout.setVisibility(View.GONE);
        viewPager.setSwipeEnable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled without checking resultCode; each case reads the real state again
        // (passcode store, service status) instead of trusting the result.
        switch (requestCode) {
            // Back from PIN creation
            case 13:
                // If no passcode exists, PIN creation was abandoned and nothing changes. Otherwise
                // the email prompt is forced when no email exists yet, and an interstitial is
                // shown only when an email is already saved.
                if (PasscodeStore.hasPasscode()) {
                    pinSwitch.setChecked(true);
                    securityEmailPref.setVisibility(View.VISIBLE);
                    securityEmailPref.setSummary(AppPreferences.getString("security_email", ""));
                    if (TextUtils.isEmpty(AppPreferences.getString("security_email", ""))) {
                        showSecurityEmailDialog(false);
                    } else {
                        showInterstitialAd(null);
                    }
                }
                break;
            // Back from the accessibility settings
            case 14:
                // Request 14 is sent by openAccessibilitySettings. On Pie, the Pie recorder
                // service runs only while the accessibility service is off, and if the service is
                // still off the alert is offered again.
                if (RecorderServiceQ.isServiceEnabled(this)) {
                    accessibilitySwitch.setChecked(true);
                    if (RecorderServiceP.isAndroidPie()) {
                        RecorderServiceP.stop(this);
                    }
                } else {
                    accessibilitySwitch.setChecked(false);
                    if (RecorderServiceP.isAndroidPie()) {
                        RecorderServiceP.start(this);
                    }
                    showAccessibilityAlert();
                }
                break;
            case 15:
                // Shown until its first dismissal. The neutral button opens the drawer and clicks
                // the audio source entry once the drawer has opened.
                if (AppPreferences.getBoolean("audio_source_guide", true)) {
                    new MaterialAlertDialogBuilder(this)
                            .setCancelable(false)
                            .setTitle(R.string.note)
                            .setMessage(R.string.audio_source_guide)
                            .setPositiveButton(R.string.got_it, null)
                            .setNeutralButton(R.string.audio_source, (d, w) -> {
                                // This listener stays attached only until the drawer next closes,
                                // so the automatic click happens for this single opening and not
                                // for later ones.
                                drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                    @Override
                                    public void onDrawerClosed(View drawerView) {
                                        drawerLayout.removeDrawerListener(this);
                                    }

                                    @Override
                                    public void onDrawerOpened(View drawerView) {
                                        MainActivity.this.findViewById(R.id.pref_audio_source).performClick();
                                    }
                                });
                                drawerLayout.openDrawer(GravityCompat.START);
                            })
                            .setOnDismissListener(MainActivity::onAudioSourceGuideDismissed)
                            .show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The order on back is: close an open drawer first, then try the exit dialog, then the
        // rate dialog, and finish only if neither dialog is shown.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (!tryShowExitDialog() && !tryShowRateDialog()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases resources before super.onDestroy: ads in the rate dialog, a showing email
        // dialog, the billing connection and a pending load.
        if (rateDialog != null) {
            rateDialog.destroyAds();
        }
        if (securityEmailDialog != null && securityEmailDialog.isShowing()) {
            securityEmailDialog.dismiss();
        }
        if (billingManager != null) {
            billingManager.disconnect();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // actionMode is not cleared here, so it keeps the finished mode until setActionMode
        // replaces it.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is registered only between onResume and onPause, so preference changes made
        // while the activity is paused are not handled here.
        AppPreferences.unregisterChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPreferences.registerChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A theme change applies night mode and relaunches the activity with a cleared task and no
        // animation on either side of the start.
        if (PrefKeys.theme.equals(key)) {
            MainApplication.applyNightMode();
            overridePendingTransition(0, 0);
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            overridePendingTransition(0, 0);
        } else if (PrefKeys.recordPath.equals(key)) {
            // The progress dialog cannot be cancelled and blocks the screen while files move;
            // restartActivity closes it and relaunches whether or not the move succeeded.
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.moving_recordings));
            dialog.setCancelable(false);
            dialog.show();
            RecordUtils.moveFiles(recordingsFolder, RecordUtils.getRecordDirPath(), success -> restartActivity(dialog, success));
        } else if ("security_email".equals(key) && PasscodeStore.hasPasscode()) {
            securityEmailPref.setSummary(AppPreferences.getString(key, ""));
        } else if (RecorderServiceP.isAndroidPie() && PrefKeys.callRecord.equals(key)) {
            if (AppPreferences.getString(key, PrefValues.valueRecordAll).equals(PrefValues.valueNoRecord) ||
                    RecorderServiceQ.isServiceEnabled(this)) {
                RecorderServiceP.stop(this);
            } else {
                RecorderServiceP.start(this);
            }
        }
    }

    @Override
    public void onResult(ArrayList<Record> result) {
        // A record can fall into two lists: the favorite check is separate from the type check.
        // For example, a favorite record of type 0 appears under All, Incoming and Favorite, while
        // a type other than 0 or 1 appears only under All and possibly Favorite.
        List<Record> incoming = new ArrayList<>();
        List<Record> outgoing = new ArrayList<>();
        List<Record> favorite = new ArrayList<>();
        for (Record record : result) {
            if (record.isFavorite()) {
                favorite.add(record);
            }
            if (record.getType() == 0) {
                incoming.add(record);
            } else if (record.getType() == 1) {
                outgoing.add(record);
            }
        }
        // The order in which tabs are added sets their positions (0 All, 1 Incoming, 2 Outgoing, 3
        // Favorite). The second argument to newInstance differs per tab, with -1 for All.
        TabsPagerAdapter adapter = new TabsPagerAdapter();
        adapter.addTitledFragment(RecordingsFragment.newInstance(result, -1), R.string.all_record);
        adapter.addTitledFragment(RecordingsFragment.newInstance(incoming, 0), R.string.incoming);
        adapter.addTitledFragment(RecordingsFragment.newInstance(outgoing, 1), R.string.outgoing);
        adapter.addTitledFragment(RecordingsFragment.newInstance(favorite, 2), R.string.favorite);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // A limit of count minus one (3 here) keeps all four tab fragments alive while paging
        // between them.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        tabLayout.setupWithViewPager(viewPager);
        // The drawer toggle is wired only after records load, so the drawer has no toolbar toggle
        // before then.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        updateFolderSummary();
        updateAutoDeleteSummary();
        loadingLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        // Billing begins after the list is shown. Success hides ads and the remove-ads entry;
        // failure shows both and preloads an interstitial.
        billingManager = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onSuccess() {
                setAdsVisible(false);
                removeAdsPref.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                setAdsVisible(true);
                removeAdsPref.setVisibility(View.VISIBLE);
                loadInterstitialAd();
            }
        });
        // Only when the launching intent asks for it and the list is not empty: the first loaded
        // record is taken, the pager jumps to its tab, and playback starts.
        if (getIntent().getBooleanExtra("play_last_recording", false) && !result.isEmpty()) {
            Record lastRecord = result.get(0);
            // Jump to the tab matching the call type of the latest recording
            switch (lastRecord.getType()) {
                // Type 0 maps to Incoming (1) and type 1 to Outgoing (2). Type 2 moves to Favorite
                // (3) only if that record is a favorite; otherwise the pager stays on All.
                case 0:
                    viewPager.setCurrentItem(1);
                    break;
                case 1:
                    viewPager.setCurrentItem(2);
                    break;
                case 2:
                    if (lastRecord.isFavorite()) viewPager.setCurrentItem(3);
                    break;
            }
            AudioPlayer.start(this, lastRecord);
        }
    }

    /**
     * Dismissal by any route, OK or cancel, stops the usage diagnostics alert from appearing
     * again.
     */
    public static void dismissUsageDiagnosticsAlert(DialogInterface dialog) {
        AppPreferences.putBoolean("usage_diagnostics_alert", false);
    }

    /**
     * The guide appears until it is first dismissed; any button closes it for good.
     */
    public static void onAudioSourceGuideDismissed(DialogInterface dialog) {
        AppPreferences.putBoolean("audio_source_guide", false);
    }

    public static void onAccessibilityAlertDismissed(DialogInterface dialog) {
        if (RecorderServiceP.isAndroidPie()) {
            AppPreferences.putBoolean("accessibility_service_alert", false);
        }
    }

    public static void clearEmailError(TextInputLayout emailLayout) {
        emailLayout.setError(null);
    }

    public static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Starts a new MainActivity and finishes this one with no animation, so the lists and
     * summaries reload from the new folder. The success flag is not read.
     */
    public void restartActivity(ProgressDialog dialog, Boolean success) {
        dialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    // Without a saved address, keeps the entered one or else the account's
    public void saveSecurityEmailOnDismiss(String savedEmail, TextInputLayout emailLayout, EditText emailEdit, String accountEmail, DialogInterface dialog) {
        // Acts only when no email was saved before the dialog opened. A valid typed address wins
        // over the device account; with neither, nothing is saved.
        if (TextUtils.isEmpty(savedEmail)) {
            String email = validateEmail(emailLayout, emailEdit);
            if (!TextUtils.isEmpty(email)) {
                AppPreferences.putString("security_email", email);
            } else if (!TextUtils.isEmpty(accountEmail)) {
                AppPreferences.putString("security_email", accountEmail);
            }
        }
    }

    public void onSecurityEmailConfirm(TextInputLayout emailLayout, EditText emailEdit, View v) {
        // Saves and dismisses only on a valid address; an invalid one leaves the dialog open with
        // an error shown.
        String email = validateEmail(emailLayout, emailEdit);
        if (!TextUtils.isEmpty(email)) {
            AppPreferences.putString("security_email", email);
            securityEmailDialog.dismiss();
        }
    }

    /**
     * Returns the first account whose name matches the email pattern, in the order AccountManager
     * lists them, or null when no account matches or the device has no accounts.
     */
    public final String findAccountEmail() {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccounts();
        if (accounts.length > 0) {
            for (Account account : accounts) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        }
        return null;
    }

    public final String validateEmail(TextInputLayout emailLayout, EditText emailEdit) {
        // Writes the trimmed text back into the field, so surrounding spaces also disappear from
        // what the user sees.
        String email = emailEdit.getText().toString().trim();
        emailEdit.setText(email);
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.setError(getString(R.string.msg_email_is_incorrect));
            // The error text clears itself after 1000 ms. The return value is null for empty or
            // malformed input and the trimmed address otherwise.
            emailLayout.postDelayed(() -> clearEmailError(emailLayout), 1000);
            return null;
        }
        emailLayout.setError(null);
        return email;
    }

    /**
     * Runs when the accessibility guide is dismissed, whether through its OK button or by other
     * means, and opens system settings with request 14. A device with no settings screen only logs
     * the exception.
     */
    public void openAccessibilitySettings(DialogInterface dialogInterface) {
        try {
            startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 14);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void initRateDialog() {
        // Builds the dialog only when show_rate is false, which rateApp sets, and only once.
        if (!AppPreferences.getBoolean("show_rate", true) && rateDialog == null) {
            rateDialog = new MoreAppsDialog(this);
            rateDialog.setRandomGift(false);
        }
    }

    public void onAccessibilityGuideClick(View v) {
        showAccessibilityGuide();
    }

    public void showAccessibilityGuide() {
        // The guide uses a custom layout, so its OK button is wired by hand after show; dismissing
        // leads into openAccessibilitySettings.
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(R.layout.dialog_accessibility_guide)
                .setOnDismissListener(this::openAccessibilitySettings)
                .show();
        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> dismissDialog(dialog, v));
    }

    public void onAccessibilityGuideOk(DialogInterface dialogInterface, int i) {
        showAccessibilityGuide();
    }

    public void onUsageDiagnosticsOk(DialogInterface dialogInterface, int i) {
        // Writes the preference and ticks the visible switch so the drawer matches without waiting
        // for a reload.
        AppPreferences.putBoolean(PrefKeys.usageDiagnostics, true);
        usageDiagnosticsPref.setChecked(true);
    }

    public void onPasswordDialogOk(DialogInterface d, int w) {
        // Removes the passcode and hides the email entry; the stored security email is left in
        // preferences.
        PasscodeStore.deletePasscode();
        pinSwitch.setChecked(false);
        securityEmailPref.setVisibility(View.GONE);
    }

    public void onPinProtectionClick(View v) {
        // With a passcode, a confirmation removes it. Without one, CreatePin opens with request
        // 13, and its result is handled in onActivityResult.
        if (PasscodeStore.hasPasscode()) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.confirm)
                    .setMessage(R.string.msg_stop_password)
                    .setPositiveButton(R.string.yes, this::onPasswordDialogOk)
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            startActivityForResult(new Intent(this, CreatePin.class), 13);
        }
    }

    public void onPreferenceSelected(String key) {
        if (PrefValues.valueRecordContacts.equals(key)) {
            startActivity(new Intent(this, ContactRecordPicker.class));
        }
    }

    public void onSecurityEmailClick(View v) {
        showSecurityEmailDialog(true);
    }

    public void onRemoveAdsClick(View v) {
        // Ignored until onResult has created the billing manager.
        if (billingManager != null) {
            billingManager.queryIfReady();
        }
    }

    /**
     * Clears the flag first so the note is not shown again, then chains to the accessibility
     * alert.
     */
    public void onPAlertDismissed(DialogInterface d) {
        AppPreferences.putBoolean("p_alert", false);
        showAccessibilityAlert();
    }

    public void rateApp(View v) {
        // The flag is cleared before the store opens, even if both launch attempts fail. A missing
        // market handler falls back to the web store page.
        AppPreferences.putBoolean("show_rate", false);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (Exception e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void showAutoDeleteDialog(View v) {
        // Index 0 means off. The dialog preselects the stored value's index; for example, a stored
        // 10 preselects index 3, and a value not in the list gives -1, so no item is checked.
        List<Integer> values = Arrays.asList(0, 3, 5, 10, 15, 20, 30, 60);
        String[] items = new String[values.size()];
        items[0] = getString(R.string.off);
        for (int i = 1; i < values.size(); i++) {
            items[i] = getString(R.string.auto_delete_days, values.get(i));
        }
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.auto_delete)
                .setSingleChoiceItems(items, values.indexOf(AppPreferences.getInt("auto_delete", 0)), (dialog, which) -> onAutoDeleteChosen(values, dialog, which))
                .show();
    }

    public void onAutoDeleteChosen(List<Integer> values, DialogInterface dialog, int which) {
        // Maps the chosen index back to days, for example index 5 to 20, then refreshes the
        // summary and switch before closing.
        AppPreferences.putInt("auto_delete", values.get(which));
        updateAutoDeleteSummary();
        dialog.dismiss();
    }

    /**
     * Sends plain text through a chooser; any launch failure is caught and only logged.
     */
    public void shareApp(View v) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    .putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getPackageName())
                    .setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openFeedback(View v) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    /**
     * Tries the store app's developer page first and falls back to the web page when no app
     * handles the market URI.
     */
    public void openDeveloperPage(View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=DEVELOPER_ID")));
        } catch (Exception e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Without an app that can open the link, the exception is only logged and nothing is shown.
     */
    public void openPrivacyPolicy(View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/privacy-policy/")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so an index
     * is a tab position in each.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments = new ArrayList<>();
        public List<String> titles = new ArrayList<>();

        public TabsPagerAdapter() {
            super(MainActivity.this.getSupportFragmentManager());
        }

        public void addTitledFragment(Fragment fragment, @StringRes int title) {
            // Resolves the string resource when the tab is added, so the title uses the locale
            // active at that moment.
            addFragment(fragment, getString(title));
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of creating one; the adapter gets all its
            // fragments up front in onResult.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
