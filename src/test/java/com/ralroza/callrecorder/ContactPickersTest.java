/*
 * Robolectric tests of the two contact pickers. The number picker opens from a recording's row
 * menu, and the record-contacts picker opens from the contacts choice of the call-record setting.
 * The contacts permissions are denied before a picker opens, so the picker must ask, and allow
 * answers that request as granted. rows reads what the picker lists. nameDrawnAt rebinds a row of
 * a main-screen tab to see what changed behind the picker.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.callrecorder.activity.ContactNumberPicker;
import com.ralroza.callrecorder.activity.ContactRecordPicker;
import com.ralroza.callrecorder.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.callrecorder.core.AppPreferences;
import app.callrecorder.core.ContactLookup;
import app.callrecorder.core.FavoriteDb;

/** The contact pickers, which ask for the contacts permission first. */
public class ContactPickersTest extends AppTest {

    /** The user allows, in the system's dialog, what the activity asked for. */
    static void allow(Activity activity) {
        // Takes the picker's last request and grants the same permissions at app level, so later
        // checkSelfPermission calls agree with the result passed in.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // is reported as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        idle();
    }

    /** Names of the contact rows shown and, for the record picker, whether each is switched on. */
    static List<String> rows(Activity picker) {
        // Idles first so that posted adapter changes, such as a search filter, are laid out before
        // the children are read.
        idle();
        List<String> rows = new ArrayList<>();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // Walks only the attached child views, so only rows that are laid out count.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Number picker rows have no contact_check switch, so check is null there and no " on"
            // is added.
            SwitchCompat check = list.getChildAt(i).findViewById(R.id.contact_check);
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.contact_name)).getText()
                    + (check != null && check.isChecked() ? " on" : ""));
        }
        return rows;
    }

    /** The name a tab's row shows once the list, hidden behind the picker, is drawn again. */
    static String nameDrawnAt(MainActivity main, int tab, int position) {
        // The tab's list behind the picker is not laid out again, so a fresh holder is created and
        // bound at position to read what the adapter would draw now.
        RecyclerView list = RecordingsTest.tab(main, tab).getView().findViewById(R.id.record_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.record_name)).getText().toString();
    }

    @Test
    public void setNumberPicksContactRenamesFileAndUpdatesLists() throws Exception {
        RecordingsTest.contacts("Alice", "555-0100", "Bob", "555-0142");
        long time = System.currentTimeMillis() - 1000;
        // A recording with no number, marked favourite to check that the favourite mark follows
        // the rename.
        File unknown = RecordingsTest.writeRecord("", 0, time, 3000);
        FavoriteDb.addFavoritePath(unknown.getPath());
        MainActivity main = RecordingsTest.openRecordings(this);
        // Denied after the main screen is open, so the picker itself has to request the contacts
        // permissions.
        shadowOf(app).denyPermissions("android.permission.READ_CONTACTS", "android.permission.GET_ACCOUNTS");
        RecordingsTest.openMenu(main, 0, 1);
        RecordingsTest.tapMenu("Set phone number");

        ContactNumberPicker picker = follow(main, ContactNumberPicker.class);
        allow(picker);
        assertEquals(Arrays.asList("Alice", "Bob"), rows(picker));
        // Selecting with the number field still empty only shows the not-empty toast.
        picker.findViewById(R.id.btn_select).performClick();
        assertEquals(app.getString(R.string.not_be_empty), ShadowToast.getTextOfLatestToast());
        ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        // Tapping row 1, Bob, copies his number into the field.
        assertEquals("555-0142", ((TextView) picker.findViewById(R.id.et_number)).getText().toString());
        picker.findViewById(R.id.btn_select).performClick();
        idle();

        // The digits of the chosen number fill the empty first part of the name, and the other
        // parts stay. For example, 555-0142 gives 5550142_0_time.mp3.
        File renamed = new File(unknown.getParent(), "5550142_0_" + time + ".mp3");
        assertTrue(picker.isFinishing() && renamed.exists() && !unknown.exists());
        assertTrue(FavoriteDb.isFavoritePath(renamed.getPath()));
        // The rename shows up in each of tabs 0, 1 and 3 at position 1.
        for (int tab : new int[]{0, 1, 3}) {
            assertEquals("Bob", nameDrawnAt(main, tab, 1));
        }
    }

    @Test
    public void contactsToRecordChosenWithSearchAndSelectAllAreSaved() throws Exception {
        // Contacts are given out of order, and the picker lists them sorted by name.
        RecordingsTest.contacts("Carol", "555-0177", "Alice", "555-0100", "Bob", "555-0142");
        MainActivity main = RecordingsTest.openRecordings(this);
        shadowOf(app).denyPermissions("android.permission.READ_CONTACTS", "android.permission.GET_ACCOUNTS");
        main.findViewById(R.id.pref_call_record).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Item 3 of the call-record dialog is the record-contacts choice, as the stored value
        // below confirms.
        idle();
        assertEquals(AppPreferences.PrefValues.valueRecordContacts,
                AppPreferences.getString(AppPreferences.PrefKeys.callRecord, null));

        ContactRecordPicker picker = follow(main, ContactRecordPicker.class);
        allow(picker);
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), rows(picker));
        Menu menu = ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.action_search).expandActionView();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("ca", false);
        // "ca" keeps only Carol, so the filter ignores case.
        assertEquals(Arrays.asList("Carol"), rows(picker));
        ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        menu.findItem(R.id.action_search).collapseActionView();
        // Closing the search brings back every row, and Carol's switch stays on, so a choice
        // survives filtering.
        assertEquals(Arrays.asList("Alice", "Bob", "Carol on"), rows(picker));
        // Select-all toggles: the first call turns every row on, and the second turns every row
        // off again.
        menu.performIdentifierAction(R.id.action_select_all, 0);
        assertEquals(Arrays.asList("Alice on", "Bob on", "Carol on"), rows(picker));
        menu.performIdentifierAction(R.id.action_select_all, 0);
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), rows(picker));
        ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        // Only Bob, row 1, is on when the fab saves, so Carol's earlier choice was wiped by the
        // select-all toggle.
        picker.findViewById(R.id.fab).performClick();

        assertTrue(picker.isFinishing());
        // Numbers are looked up in formatPhoneNumber form, the form the saved contacts are checked
        // in.
        assertTrue(FavoriteDb.isContact(ContactLookup.formatPhoneNumber("5550142")));
        assertFalse(FavoriteDb.isContact(ContactLookup.formatPhoneNumber("5550177")));
    }
}
