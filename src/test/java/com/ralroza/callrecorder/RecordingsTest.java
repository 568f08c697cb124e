/*
 * Robolectric tests that drive the recordings screen from launch to file actions. writeRecord puts
 * fake recordings into the record folder and registers their title and duration with the shadow
 * metadata retriever. contacts fills a fake contacts provider whose rows live in a static field.
 * openRecordings walks from the permission screen through the PIN prompt to the main screen. The
 * tests then read each tab's list with shown, use row popups through openMenu, tapMenu and
 * confirm, and check files, started intents and selection mode. The helpers call idle before
 * reading views so that queued main-thread work, such as list reloads, has finished.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralroza.callrecorder.activity.ContactNumberPicker;
import com.ralroza.callrecorder.activity.MainActivity;
import com.ralroza.callrecorder.activity.PermissionsActivity;
import com.ralroza.callrecorder.activity.SplashActivity;
import com.ralroza.callrecorder.fragment.RecordingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.callrecorder.core.AppPreferences;
import app.callrecorder.core.FavoriteDb;
import app.callrecorder.core.RecordUtils;

/** The recordings list, its record menu, selection mode and search. */
public class RecordingsTest extends AppTest {
    /**
     * Milliseconds in 24 hours (24 × 60 × 60 × 1000), used to put a recording on yesterday or 40
     * days back.
     */
    static final long DAY = 86_400_000L;

    /** A recording as the recorder leaves it: number_type_timestamp.mp3, tagged with that name. */
    public static File writeRecord(String number, int type, long timestamp, int durationMs) throws Exception {
        // For example, number "5550100", type 0 and timestamp 1000 give "5550100_0_1000"; an empty
        // number gives a name that starts with "_1_", as the set-number test expects.
        String name = number + "_" + type + "_" + timestamp;
        File file = new File(RecordUtils.getRecordDir(), name + ".mp3");
        // The content is 1024 zero bytes, not real audio, so the title and duration come only from
        // the shadow metadata below.
        Files.write(file.toPath(), new byte[1024]);
        // The file's modification time is made to match the timestamp in its name.
        file.setLastModified(timestamp);
        // Shadow metadata is keyed by the file path; the title is the file name without ".mp3".
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, name);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    /** The phone's contacts: name and number pairs in the contacts provider. */
    public static void contacts(String... nameNumber) {
        // Set rows before the provider is registered and queried; being static, they stay until
        // contacts is called again.
        Contacts.rows = nameNumber;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** The contacts provider's part: phone rows, and the phone-lookup filter by number. */
    public static class Contacts extends ContentProvider {
        /**
         * A flat array of name and number pairs: rows[i] is a name and rows[i + 1] its number. An
         * odd length makes the query loop read past the end and throw.
         */
        static String[] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A lookup is recognised by a "phone_lookup" path segment, and its last segment is the
            // number being looked up; any other query returns every row.
            boolean lookup = uri.getPathSegments().contains("phone_lookup");
            for (int i = 0; i < rows.length; i += 2) {
                // PhoneNumberUtils.compare ignores formatting, so a lookup of "5550100" matches
                // the stored "555-0100".
                if (lookup && !PhoneNumberUtils.compare(uri.getLastPathSegment(), rows[i + 1])) continue;
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // Only display_name and the data1 or number columns are filled; every other
                    // requested column is null.
                    row[c] = projection[c].equals("display_name") ? rows[i]
                            : projection[c].equals("data1") || projection[c].equals("number") ? rows[i + 1] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * onCreate returns true so the provider is usable; every write operation does nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Launcher, permission screen (all granted) and PIN prompt (skipped) to the recordings. */
    public static MainActivity openRecordings(AppTest test, Intent launch) {
        // Permissions are granted first, so the permission screen goes straight on to the splash
        // screen.
        test.grantAll();
        PermissionsActivity permissions = start(PermissionsActivity.class, launch);
        SplashActivity splash = follow(permissions, SplashActivity.class);
        // Cancel on the PIN prompt skips it and leads to the main screen.
        splash.findViewById(R.id.btn_cancel).performClick();
        return follow(splash, MainActivity.class);
    }

    public static MainActivity openRecordings(AppTest test) {
        return openRecordings(test, new Intent(RuntimeEnvironment.getApplication(), PermissionsActivity.class));
    }

    /** The tabs' lists: all, incoming, outgoing, favourite. */
    public static RecordingsFragment tab(MainActivity main, int position) {
        // Positions are 0 all, 1 incoming, 2 outgoing, 3 favourites.
        ViewPager pager = main.findViewById(R.id.view_pager);
        return (RecordingsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    public static View row(MainActivity main, int tab, int position) {
        // Counts the laid-out children, headers included, so position 0 is a day header and
        // position 1 the first recording under it.
        return ((RecyclerView) tab(main, tab).getView().findViewById(R.id.record_list)).getChildAt(position);
    }

    /** What a tab shows: "#" and the day of a header, a row's name; empty when the list is hidden. */
    public static List<String> shown(MainActivity main, int tab) {
        // Idle first so that pending list updates are laid out before the rows are read.
        idle();
        List<String> texts = new ArrayList<>();
        RecyclerView list = tab(main, tab).getView().findViewById(R.id.record_list);
        // Visibility is checked in the loop condition, so a hidden list gives an empty result.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.record_name);
            // A row without record_name is a day header, and its item_category text is prefixed
            // with "#"; for example [#<today>, Alice, #<yesterday>, 555-0199, Unknown].
            texts.add(name != null ? name.getText().toString()
                    : "#" + ((TextView) list.getChildAt(i).findViewById(R.id.item_category)).getText());
        }
        return texts;
    }

    public static boolean emptyShown(MainActivity main, int tab) {
        return tab(main, tab).getView().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE;
    }

    /** Opens a row's menu and returns the titles it offers. */
    public static List<String> openMenu(MainActivity main, int tab, int position) {
        row(main, tab, position).findViewById(R.id.menu_icon).performClick();
        return menuTitles();
    }

    static ListView popupList() {
        // The content view of the application's latest popup window is the ListView of the open
        // menu's items.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static List<String> menuTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popupList().getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((MenuItem) popupList().getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    /** Taps the entry of the open popup menu that has this title. */
    public static void tapMenu(String title) {
        // The title must be one the open menu offers; its index serves as both position and id of
        // the click.
        int position = menuTitles().indexOf(title);
        popupList().performItemClick(null, position, position);
        idle();
    }

    /**
     * The latest dialog must be an appcompat AlertDialog; its positive button accepts, for
     * example, a delete.
     */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Noon today: recordings a few seconds or a day apart from it fall on the days meant. */
    static long noon() {
        // Only the hour and minute are set, so seconds and milliseconds keep their current values.
        // Subtracting 1000 or 2000 ms stays on today, and subtracting DAY lands on yesterday.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    static String day(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The day of the month, matched against header text with contains.
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void recordFolderListedInFourTabsWithDayHeadersNamesAndOldOnesDeleted() throws Exception {
        long now = noon();
        // Only 555-0100 is a contact, so that row shows "Alice", 5550199 shows its dashed number
        // and the empty number shows "Unknown".
        contacts("Alice", "555-0100");
        writeRecord("5550100", 0, now - 1000, 65000);
        writeRecord("5550199", 1, now - DAY, 3000);
        writeRecord("", 1, now - DAY - 1000, 3000);
        // At 40 days old, with auto-delete set to 30 days, this file must be gone once the screen
        // opens.
        File old = writeRecord("5550111", 0, now - 40 * DAY, 3000);
        // A bare file with no tagged title or duration and the current modification time.
        Files.write(new File(RecordUtils.getRecordDir(), "5550122_0_1.mp3").toPath(), new byte[512]);
        AppPreferences.putInt("auto_delete", 30);

        MainActivity main = openRecordings(this);

        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(Arrays.asList(app.getString(R.string.all_record), app.getString(R.string.incoming),
                app.getString(R.string.outgoing), app.getString(R.string.favorite)), titles);
        List<String> all = shown(main, 0);
        // Index 0 is today's header and 1 Alice; index 2 is yesterday's header, and 3 and 4 are
        // the two day-old recordings.
        assertEquals(Arrays.asList("Alice", "555-0199", "Unknown"), Arrays.asList(all.get(1), all.get(3), all.get(4)));
        assertTrue(all.get(0).startsWith("#") && all.get(0).contains(day(now)));
        assertTrue(all.get(2).startsWith("#") && all.get(2).contains(day(now - DAY)));
        // Type 0 recordings fall under the incoming tab and type 1 under outgoing.
        assertEquals(Arrays.asList(all.get(0), "Alice"), shown(main, 1));
        assertEquals(Arrays.asList(all.get(2), "555-0199", "Unknown"), shown(main, 2));
        // The favourites list is hidden, so shown returns nothing and the empty layout is visible
        // instead.
        assertEquals(Collections.emptyList(), shown(main, 3));
        assertTrue(emptyShown(main, 3));
        assertFalse(emptyShown(main, 0));
        assertFalse(old.exists());

        // Rotation: the system rebuilds the tabs from their saved state.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // recreate rebuilds the activity as on rotation; the rebuilt tab fragments must still hold
        // the loaded records.
        rotated.recreate();
        idle();
        assertEquals(3, RecordingServiceTest.tab(rotated.get(), -1).adapter.records.size());
        assertEquals(2, RecordingServiceTest.tab(rotated.get(), 1).adapter.records.size());
    }

    @Test
    public void recordMenuFavouritesCallSmsShareSetNumberAndDeleteWithConfirm() throws Exception {
        long now = noon();
        contacts("Alice", "555-0100");
        File alice = writeRecord("5550100", 0, now - 1000, 65000);
        writeRecord("", 1, now - 2000, 3000);
        MainActivity main = openRecordings(this);

        // The contact row offers Call and Send SMS, while the unknown-number row at position 2
        // offers Set phone number instead.
        assertEquals(Arrays.asList("Play", "Add to favourites", "Call", "Send SMS", "Share", "Delete"),
                openMenu(main, 0, 1));
        tapMenu("Add to favourites");
        // The favourites tab then shows the same day header and Alice, and the row in the all tab
        // gets its mark.
        assertEquals(Arrays.asList(shown(main, 0).get(0), "Alice"), shown(main, 3));
        assertEquals(View.VISIBLE, row(main, 0, 1).findViewById(R.id.favorite_mark).getVisibility());
        openMenu(main, 0, 1);
        tapMenu("Call");
        Intent call = shadowOf(main).getNextStartedActivity();
        // The call carries the number in its dashed form, not the digits from the file name.
        assertEquals(Intent.ACTION_CALL + " tel:555-0100", call.getAction() + " " + call.getData());
        openMenu(main, 0, 1);
        tapMenu("Send SMS");
        assertEquals("smsto:555-0100", shadowOf(main).getNextStartedActivity().getData().toString());
        openMenu(main, 0, 1);
        tapMenu("Share");
        // Share wraps a send intent in a chooser; the inner intent has type audio/mpeg and a
        // content URI ending in the file name.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("audio/mpeg content " + alice.getName(), send.getType() + " " + stream.getScheme() + " " + stream.getLastPathSegment());

        assertEquals(Arrays.asList("Play", "Add to favourites", "Set phone number", "Share", "Delete"),
                openMenu(main, 0, 2));
        tapMenu("Set phone number");
        Intent setNumber = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactNumberPicker.class.getName(), setNumber.getComponent().getClassName());
        // The picker receives the recording's path as an extra, so the number can be set on that
        // file.
        assertEquals(RecordUtils.getRecordDir() + "/_1_" + (now - 2000) + ".mp3",
                RecordUtils.getRecordExtra(setNumber).getPath());

        // Row 1 of the favourites tab is Alice, added above; removing her empties the tab and
        // clears the mark in the all tab.
        openMenu(main, 3, 1);
        tapMenu("Remove from favourites");
        assertTrue(emptyShown(main, 3));
        assertEquals(View.GONE, row(main, 0, 1).findViewById(R.id.favorite_mark).getVisibility());
        openMenu(main, 0, 1);
        tapMenu("Delete");
        // Delete removes nothing until the confirmation dialog is accepted.
        assertTrue(alice.exists());
        confirm();
        assertFalse(alice.exists());
        // Only Unknown stays under today's header, and the incoming tab becomes empty.
        assertEquals(Arrays.asList(shown(main, 0).get(0), "Unknown"), shown(main, 0));
        assertTrue(emptyShown(main, 1));
    }

    @Test
    public void missingFileIsDroppedFromEveryList() throws Exception {
        long now = noon();
        File gone = writeRecord("5550100", 0, now - 1000, 65000);
        writeRecord("5550199", 0, now - 2000, 3000);
        // Marked as a favourite before opening, so the favourites tab lists it too.
        FavoriteDb.addFavoritePath(gone.getPath());
        MainActivity main = openRecordings(this);
        // The file is deleted after the lists have loaded, so its row still points at it.
        assertTrue(gone.delete());

        // Tapping the row of a missing file starts no player, shows the not-found snackbar and
        // drops the row from every tab.
        row(main, 0, 1).performClick();
        idle();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.msg_file_not_found), ((TextView) main.findViewById(
                com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(Arrays.asList(shown(main, 0).get(0), "555-0199"), shown(main, 0));
        assertEquals(shown(main, 0), shown(main, 1));
        assertTrue(emptyShown(main, 3));
    }

    @Test
    public void selectionModeSelectsAllSharesDeletesAndEndsOnTabChange() throws Exception {
        long now = noon();
        contacts("Alice", "555-0100", "Bob", "555-0142");
        File alice = writeRecord("5550100", 0, now - 1000, 65000);
        writeRecord("5550199", 1, now - 2000, 3000);
        File bob = writeRecord("5550142", 1, now - DAY, 3000);
        MainActivity main = openRecordings(this);
        RecordingsFragment all = tab(main, 0);

        // A long click starts selection with Alice; tapping the avatar of row 4, Bob under
        // yesterday's header, adds him, so the title reads 2.
        row(main, 0, 1).performLongClick();
        row(main, 0, 4).findViewById(R.id.avatar_container).performClick();
        idle();
        assertEquals("2", all.actionMode.getTitle());
        assertEquals(View.VISIBLE, row(main, 0, 4).findViewById(R.id.avatar_check).getVisibility());
        // Select all over the three recordings gives 3.
        all.actionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("3", all.actionMode.getTitle());
        // Sharing sends all three files in one ACTION_SEND_MULTIPLE and ends selection mode.
        all.actionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertNull(all.actionMode);

        // Switching to another tab ends selection and clears the check marks.
        row(main, 0, 1).performLongClick();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        assertNull(all.actionMode);
        assertEquals(View.GONE, row(main, 0, 1).findViewById(R.id.avatar_check).getVisibility());

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        // While selecting, a plain click toggles a row; deleting Alice and Bob leaves 555-0199,
        // which is also the outgoing tab's only row.
        row(main, 0, 1).performLongClick();
        row(main, 0, 4).performClick();
        all.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        assertFalse(alice.exists() || bob.exists());
        assertEquals(Arrays.asList(shown(main, 0).get(0), "555-0199"), shown(main, 0));
        assertEquals(shown(main, 0), shown(main, 2));
        assertNull(all.actionMode);
    }

    @Test
    public void searchFiltersByNameOrNumberWithHighlightAndHidesTabs() throws Exception {
        long now = noon();
        contacts("Alice", "555-0100", "Bob", "555-0142");
        writeRecord("5550100", 0, now - 1000, 65000);
        writeRecord("5550199", 1, now - 2000, 3000);
        writeRecord("5550142", 1, now - DAY, 3000);
        MainActivity main = openRecordings(this);
        List<String> before = shown(main, 0);
        MenuItem search = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search);

        // Expanding search hides the tabs; "li" matches the contact name Alice.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("li", false);

        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
        // Search rows show the name and number joined by " - ".
        assertEquals(Collections.singletonList("Alice - 555-0100"), shown(main, 0));
        Spanned name = (Spanned) ((TextView) row(main, 0, 0).findViewById(R.id.record_name)).getText();
        TextAppearanceSpan[] marks = name.getSpans(0, name.length(), TextAppearanceSpan.class);
        // In "Alice - 555-0100" the match "li" spans characters 1 to 3.
        assertEquals("1-3", name.getSpanStart(marks[0]) + "-" + name.getSpanEnd(marks[0]));
        ((SearchView) search.getActionView()).setQuery("0142", false);
        // "0142" matches by number, so Bob is the only row.
        assertEquals(Collections.singletonList("Bob - 555-0142"), shown(main, 0));
        // Select all toggles the rows shown: the one shown is selected, so it clears.
        RecordingsFragment all = tab(main, 0);
        row(main, 0, 0).performLongClick();
        all.actionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        // Select all deselects the single shown row, which the long click had selected.
        assertEquals("0", all.actionMode.getTitle());
        all.actionMode.finish();
        // Deleting the only row shown leaves none.
        openMenu(main, 0, 0);
        // Deleting Bob, the only row shown, leaves an empty list while search is still open.
        tapMenu("Delete");
        confirm();
        assertEquals(Collections.emptyList(), shown(main, 0));
        search.collapseActionView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs).getVisibility());
        // Collapsing restores the tabs; the list begins as before with today's header, Alice and
        // 555-0199, and Bob and his day header are gone.
        assertEquals(before.subList(0, 3), shown(main, 0));
    }
}
