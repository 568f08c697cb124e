/*
 * Robolectric tests for the settings and links in the main screen's drawer. openMain walks from
 * the launcher to the main screen but grants nothing, so each test calls grantAll first. choose
 * finds a MaterialChoicePreference among the drawer's rows by its key and picks an item in its
 * list dialog. The tests then check the stored preference, the summary shown and the intents
 * started, which lastStarted reads by draining the started-activity queue. The recording test
 * reuses RecordingServiceTest helpers to show that the chosen audio settings reach the recorder.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.ralroza.callrecorder.activity.ContactRecordPicker;
import com.ralroza.callrecorder.activity.MainActivity;
import com.ralroza.callrecorder.activity.PermissionsActivity;
import com.ralroza.callrecorder.activity.SplashActivity;
import com.ralroza.callrecorder.service.RecorderService;
import com.ralroza.mp.MaterialChoicePreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.callrecorder.core.AppPreferences;
import app.callrecorder.core.FavoriteDb;
import app.callrecorder.core.RecordUtils;

/** The settings and links of the drawer. */
public class SettingsTest extends AppTest {

    /** The recordings screen, reached from the launcher (PIN prompt skipped). */
    static MainActivity openMain() {
        PermissionsActivity permissions = start(PermissionsActivity.class);
        SplashActivity splash = follow(permissions, SplashActivity.class);
        splash.findViewById(R.id.btn_cancel).performClick();
        return follow(splash, MainActivity.class);
    }

    /** The last screen the app asked the system to open (earlier requests are dropped). */
    static Intent lastStarted(Activity activity) {
        Intent last = null;
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // and keeps the last one, or null if nothing was started.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the drawer's choice row of this key and picks the item at index. */
    static MaterialChoicePreference choose(Activity main, int key, int index) {
        // The choice rows are siblings of the call-record row, so the search runs over its parent.
        ViewGroup drawer = (ViewGroup) main.findViewById(R.id.pref_call_record).getParent();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (row instanceof MaterialChoicePreference
                    && main.getString(key).equals(((MaterialChoicePreference) row).key)) {
                row.performClick();
                idle();
                // Index is the item's position in the choice dialog's list.
                shadowOf(latestDialog().getListView()).performItemClick(index);
                idle();
                return (MaterialChoicePreference) row;
            }
        }
        // The test fails when no drawer row has this key.
        throw new AssertionError("no row " + main.getString(key));
    }

    @Test
    public void recordingSettingsChosenInDrawerAreUsedByRecorder() {
        grantAll();
        MainActivity main = openMain();
        // Index 3 is "Chosen contacts"; it also opens ContactRecordPicker and stores
        // "record_contacts".
        MaterialChoicePreference mode = choose(main, R.string.key_call_record, 3);
        assertEquals("Chosen contacts", mode.summaryView.getText().toString());
        assertEquals(ContactRecordPicker.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        choose(main, R.string.key_audio_source, 1);
        choose(main, R.string.key_audio_channel, 1);
        choose(main, R.string.key_audio_sample_rate, 0);
        choose(main, R.string.key_audio_bit_rate, 0);
        assertEquals("High", choose(main, R.string.key_increase_volume, 2).summaryView.getText().toString());
        assertEquals("record_contacts", AppPreferences.getString(AppPreferences.PrefKeys.callRecord, null));

        RecordingServiceTest.microphone(2 * 8000);
        // Records a call on an incoming recording type with the chosen settings.
        File mp3 = RecordingServiceTest.record(RecordingServiceTest.runService(RecorderService.class,
                new Intent(app, RecorderService.class).putExtra("recording_type", 0)));
        assertEquals(app.getString(R.string.recording_finished), RecordingServiceTest.title(13));
        android.media.AudioRecord audio = RecordingServiceTest.opened.get(0);
        // Audio source index 1 gives MIC, channel index 1 gives 2 channels and sample rate index 0
        // gives 8000 Hz.
        assertEquals(MediaRecorder.AudioSource.MIC, audio.getAudioSource());
        assertEquals(2, audio.getChannelCount());
        assertEquals(8000, audio.getSampleRate());
        // One second at 32 kbps: about 4000 bytes (128 kbps would give 16000).
        assertTrue(mp3.length() + " bytes", mp3.length() > 3500 && mp3.length() < 6000);
    }

    @Test
    public void recordFolderChangeMovesRecordingsWithFavouritesAndReloads() throws Exception {
        grantAll();
        // A recording in the current folder, made a favourite before the app opens.
        File old = new File(RecordUtils.getRecordDir(), "5551234_0_1000.mp3");
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write(new byte[1000]);
        }
        FavoriteDb.addFavoritePath(old.getPath());
        MainActivity main = openMain();
        // "Calls" is a sibling of the current record folder.
        File folder = new File(old.getParentFile().getParentFile(), "Calls");
        main.findViewById(R.id.pref_folder_chooser).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        // The path EditText is the first child of the first child of the dialog's custom view.
        ViewGroup container = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        EditText path = (EditText) container.getChildAt(0);
        path.setText(folder.getPath());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Accepting finishes the screen and starts a fresh MainActivity; the file is moved, the
        // reloaded list shows the new path and the folder summary ends with "Calls".
        assertTrue(main.isFinishing());
        MainActivity reloaded = follow(main, MainActivity.class);
        File moved = new File(folder, old.getName());
        assertTrue(moved.exists());
        assertFalse(old.exists());
        assertEquals(moved.getPath(), RecordingServiceTest.tab(reloaded, 2).adapter.records.get(0).getPath());
        assertTrue(reloaded.folderPref.summaryView.getText().toString().endsWith("Calls"));
    }

    @Test
    public void themeChoiceAppliesAtOnce() {
        grantAll();
        MainActivity main = openMain();
        // Before any choice the night mode is NO.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // Theme index 2 follows the system and index 1 forces night; the open screen's
        // configuration is night at once.
        choose(main, R.string.key_theme, 2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        choose(main, R.string.key_theme, 1);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // The screen restarts in a fresh task (the host also recreates the older screens).
        Intent restart = lastStarted(main);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task so every screen is rebuilt in the new theme.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void autoDeleteChoiceShowsItsSummary() {
        grantAll();
        MainActivity main = openMain();
        // Auto-delete starts as "Off" with its switch unchecked.
        assertEquals("Off", main.autoDeleteSummary.getText().toString());
        main.findViewById(R.id.pref_auto_delete).performClick();
        idle();
        // Item 3 stores 10 days, shows "Older than 10 days" and checks the switch.
        shadowOf(latestDialog().getListView()).performItemClick(3);
        idle();
        assertEquals("Older than 10 days", main.autoDeleteSummary.getText().toString());
        assertTrue(main.autoDeleteSwitch.isChecked());
        assertEquals(10, AppPreferences.getInt("auto_delete", 0));

        main.findViewById(R.id.pref_auto_delete).performClick();
        idle();
        // Reopened, the dialog marks the current choice; item 0 turns auto-delete off again.
        assertEquals(3, latestDialog().getListView().getCheckedItemPosition());
        shadowOf(latestDialog().getListView()).performItemClick(0);
        idle();
        assertEquals("Off", main.autoDeleteSummary.getText().toString());
        assertFalse(main.autoDeleteSwitch.isChecked());
    }

    @Test
    public void drawerLinksOpenTheirPages() {
        grantAll();
        MainActivity main = openMain();
        main.findViewById(R.id.pref_privacy_policy).performClick();
        assertEquals("https://developer.example/privacy-policy/", lastStarted(main).getDataString());
        main.findViewById(R.id.pref_more_apps).performClick();
        // Store links use the market scheme here, because Robolectric does not check whether an
        // activity resolves.
        assertTrue(lastStarted(main).getDataString().startsWith("market://dev?id="));
        main.findViewById(R.id.pref_rate_app).performClick();
        assertEquals("market://details?id=com.ralroza.callrecorder", lastStarted(main).getDataString());
        // Opening the rate page also stops the rating prompt through show_rate.
        assertFalse(AppPreferences.getBoolean("show_rate", true));
        main.findViewById(R.id.pref_share_app).performClick();
        // Share app wraps a text send in a chooser; the text ends with the app's store details
        // query.
        Intent share = lastStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ralroza.callrecorder"));
        main.usageDiagnosticsPref.performClick();
        assertTrue(AppPreferences.getBoolean(AppPreferences.PrefKeys.usageDiagnostics, false));

        // Accessibility guide: its OK opens the system's accessibility settings; back with the
        // connector switched off there, the drawer's switch shows it and the alert asks again.
        assertTrue(main.accessibilitySwitch.isChecked());
        // The accessibility row opens the guide dialog, and its OK starts the system settings for
        // a result.
        main.findViewById(R.id.pref_accessibility_service).performClick();
        idle();
        latestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());
        enableAppConnector(false);
        // The result code is ignored; on return the switch is checked again against the
        // connector's state.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(main.accessibilitySwitch.isChecked());
        assertEquals(app.getString(R.string.accessibility_service_desc_3),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Without a store app the rate and developer links fall back to the store's web pages. */
    @Test
    public void storeLinksFallBackToWebPages() {
        grantAll();
        MainActivity main = openMain();
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // A browser handles https views, and with checkActivities on, starting an intent that
        // nothing resolves throws ActivityNotFoundException, so the market links must fall back to
        // https.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.pref_rate_app).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.ralroza.callrecorder", lastStarted(main).getDataString());
        main.findViewById(R.id.pref_more_apps).performClick();
        assertTrue(lastStarted(main).getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    /**
     * Android 9 and later: the note (once, not cancelable), the usage-diagnostics offer while the
     * connector is on, and the connector alert while it is off, which leads to the guide.
     */
    @Test
    public void android9NotesShowOnceAndLeadToConnectorGuide() {
        grantAll();
        MainActivity main = openMain();
        // On a first start the note is the latest dialog and cannot be cancelled.
        AlertDialog note = latestDialog();
        assertEquals(app.getString(R.string.p_alert), ((TextView) note.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(note).isCancelable());
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(latestDialog().isShowing());
        // Once the note is dismissed, the usage-diagnostics offer is the dialog shown just before
        // it, second to last.
        AlertDialog diagnostics = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertEquals(app.getString(R.string.usage_diagnostics_summary), ((TextView) diagnostics.findViewById(android.R.id.message)).getText().toString());
        diagnostics.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the offer switches usage diagnostics on.
        assertTrue(main.usageDiagnosticsPref.switchView.isChecked());

        enableAppConnector(false);
        ShadowDialog.reset();
        MainActivity again = start(MainActivity.class);
        // With the connector off and the dialog record reset, a new start shows only the connector
        // alert; the note does not return.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog alert = latestDialog();
        assertEquals(app.getString(R.string.accessibility_service_desc_3), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The alert's positive button opens the guide, whose OK starts the accessibility settings.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        latestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(again).getNextStartedActivityForResult().intent.getAction());
    }
}
