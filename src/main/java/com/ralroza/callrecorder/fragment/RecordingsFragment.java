/*
 * Shows one list of call recordings and lets the user play, share, delete, favorite and
 * multi-select them, with the list chosen by an integer type. The recordings arrive through
 * newInstance, or are restored from its arguments in onCreate, and are wrapped in a RecordAdapter
 * each time the view is created. Adapter callbacks go to playback, a per-item popup menu or
 * selection toggling, depending on whether an action mode is active. Deletes and favorite changes
 * are not applied to the adapter here; they go out through LocalActionReceiver's static methods,
 * and adapter changes are made in the receiver's callbacks, which are registered only while the
 * view exists.
 */
package com.ralroza.callrecorder.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.activity.AudioPlayer;
import com.ralroza.callrecorder.activity.ContactNumberPicker;
import com.ralroza.callrecorder.activity.MainActivity;
import com.ralroza.callrecorder.model.Record;
import com.ralroza.callrecorder.provider.WtfFileProvider;
import com.ralroza.callrecorder.receiver.LocalActionReceiver;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import app.fragment.listener.RecordsDeleteListener;
import app.fragment.listener.RecordDeleteListener;
import app.fragment.listener.RecordMenuListener;
import app.callrecorder.core.FavoriteDb;
import app.callrecorder.adapter.RecordAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RecordingsFragment extends Fragment implements
        RecordAdapter.RecordListener, ActionMode.Callback {
    /**
     * Compared with Record.getType() when a recording finishes: -1 accepts every type, and 2 makes
     * favorite changes add or remove rows instead of only updating them.
     */
    public int type;
    /**
     * Must be set before onViewCreated builds the adapter from it; onCreate fills it from the
     * arguments only when it is still null.
     */
    public List<Record> records;
    public View emptyView;
    public RecyclerView recyclerView;
    public RecordAdapter adapter;
    /**
     * Non-null only while multi-selection is active, and item clicks and menu clicks then toggle
     * selection instead of acting on the record.
     */
    public ActionMode actionMode;
    public MainActivity activity;
    /**
     * Stays null until the options menu is created, which is why updateViewState checks it before
     * use.
     */
    public MenuItem searchItem;
    /**
     * Every callback uses the adapter, so the receiver is registered in onViewCreated after the
     * adapter exists and unregistered in onDestroyView.
     */
    public LocalActionReceiver receiver = new LocalActionReceiver() {
        @Override
        public void onRecordingFinished(Record record) {
            // A new recording joins this list only if its type matches or the list takes all
            // types; the list then scrolls to the first position.
            if (type == record.getType() || type == -1) {
                adapter.addRecord(record);
                recyclerView.smoothScrollToPosition(0);
                updateViewState();
            }
        }

        @Override
        public void onAddToFavorites(Record record) {
            // In the type 2 list a new favorite becomes a new row; any other list keeps its row
            // and only passes the changed record to updateRecord.
            if (type == 2) {
                adapter.addRecord(record);
                updateViewState();
            } else {
                adapter.updateRecord(record);
            }
        }

        @Override
        public void onRemoveFromFavorites(Record record) {
            // Mirrors onAddToFavorites: the type 2 list drops the row, and the others just update
            // it.
            if (type == 2) {
                adapter.removeRecord(record);
                updateViewState();
            } else {
                adapter.updateRecord(record);
            }
        }

        @Override
        public void onDeleteRecord(Record record) {
            // Deletion removes the row whatever this list's type is.
            adapter.removeRecord(record);
            updateViewState();
        }

        @Override
        public void onSetPhoneNumber(String originalPath, Record record) {
            // The row is found by the path it had before the change, given as originalPath, and
            // replaced with the new record.
            adapter.replaceRecordByPath(originalPath, record);
        }
    };

    /**
     * Fields are set directly for immediate use; the list is copied into an ArrayList because
     * putParcelableArrayList accepts only that type.
     */
    public static RecordingsFragment newInstance(List<Record> list, int type) {
        RecordingsFragment fragment = new RecordingsFragment();
        fragment.setRecords(list);
        fragment.setType(type);
        // Kept in the arguments too, so a fragment the system rebuilds gets them back.
        Bundle args = new Bundle();
        args.putParcelableArrayList("records", new ArrayList<>(list));
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(View view, Record record) {
        // Outside selection mode a tap plays the recording; inside it the tap toggles the row.
        if (actionMode == null) {
            playRecord(record);
        } else {
            toggleRecordSelection(record);
        }
    }

    @Override
    public void onItemMenuClick(View view, Record record) {
        // The popup is trimmed to fit the record. For example, a favorite with no number keeps
        // remove-from-favorites and set-number but loses add-to-favorites, call and SMS.
        if (actionMode == null) {
            PopupMenu popup = new PopupMenu(activity, view);
            popup.inflate(R.menu.popup_menu);
            if (FavoriteDb.isFavorite(record)) {
                popup.getMenu().removeItem(R.id.action_add_to_favorite);
            } else {
                popup.getMenu().removeItem(R.id.action_remove_from_favorites);
            }
            if (TextUtils.isEmpty(record.getContact().getNumber())) {
                popup.getMenu().removeItem(R.id.action_call);
                popup.getMenu().removeItem(R.id.action_sms);
            } else {
                popup.getMenu().removeItem(R.id.action_set_number);
            }
            // This runs after the removals, so only the items still shown are tinted. It assumes
            // every item in popup_menu has an icon, because a null icon would throw here.
            for (int i = 0; i < popup.getMenu().size(); i++) {
                MenuItem item = popup.getMenu().getItem(i);
                //noinspection ConstantConditions
                item.getIcon().setColorFilter(ContextCompat.getColor(activity,
                        R.color.popup_menu_icon_color), PorterDuff.Mode.SRC_ATOP);
            }
            // Any failure, such as no field with that name or no such method, is caught and
            // logged. The popup is then still shown, just without the forced icons.
            try {
                // Force the popup menu to show icons via its internal helper
                for (Field field : popup.getClass().getDeclaredFields()) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> cls = menuPopupHelper.getClass();
                        Method method = cls.getMethod("setForceShowIcon", boolean.class);
                        method.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Item clicks go to a RecordMenuListener that holds this fragment and the record.
            popup.setOnMenuItemClickListener(new RecordMenuListener(this, record));
            popup.show();
        } else {
            toggleRecordSelection(record);
        }
    }

    @Override
    public boolean onItemLongClick(View view, Record record) {
        // The action mode is stored before the first toggle, so toggleRecordSelection sees it and
        // sets the title to the count of 1. The click always returns true, so it is consumed.
        if (actionMode == null) {
            actionMode = activity.startSupportActionMode(this);
            activity.setActionMode(actionMode);
            toggleRecordSelection(record);
        } else {
            toggleRecordSelection(record);
        }
        return true;
    }

    public final void playRecord(Record record) {
        // A missing file is reported through LocalActionReceiver.deleteRecord, the same call used
        // after a real delete.
        if (record.exists()) {
            AudioPlayer.start(activity, record);
        } else {
            Snackbar.make(recyclerView, R.string.msg_file_not_found, Snackbar.LENGTH_LONG).show();
            LocalActionReceiver.deleteRecord(activity, record);
        }
    }

    /**
     * Returns true only when the file was actually deleted. A missing file returns false but is
     * still reported as deleted. A failed delete leaves the favorite entry and the row untouched.
     */
    public final boolean deleteRecord(Record record) {
        if (!record.exists()) {
            Snackbar.make(recyclerView, R.string.msg_file_not_found, Snackbar.LENGTH_LONG).show();
            LocalActionReceiver.deleteRecord(activity, record);
            return false;
        } else if (!record.delete()) {
            Snackbar.make(recyclerView, R.string.msg_delete_failed, Snackbar.LENGTH_LONG).show();
            return false;
        } else {
            FavoriteDb.removeFavorite(record);
            LocalActionReceiver.deleteRecord(activity, record);
            return true;
        }
    }

    /**
     * The dialog and which arguments are unused. The success message appears only when
     * deleteRecord returned true, since each failure path shows its own message.
     */
    public void onDeleteConfirmed(Record record, DialogInterface dialog, int which) {
        if (deleteRecord(record)) {
            Snackbar.make(recyclerView, R.string.msg_delete_success, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The loop does not stop at a failure. With three records where the second is missing, the
     * first and third are deleted and "not found" is shown, but the success message is not.
     */
    public void onDeleteAllConfirmed(ArrayList<Record> records, DialogInterface dialog, int which) {
        boolean success = true;
        for (Record record : records) {
            if (!deleteRecord(record)) {
                success = false;
            }
        }
        if (success) {
            Snackbar.make(recyclerView, R.string.msg_delete_success, Snackbar.LENGTH_LONG).show();
        }
        // The action mode ends whether or not every delete succeeded, which also clears the
        // selection.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Always returns true, even for an item id that no case handles.
     */
    public boolean onPopupItemSelected(final Record record, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_play:
                playRecord(record);
                break;
            case R.id.action_set_number:
                ContactNumberPicker.start(activity, record);
                break;
            case R.id.action_add_to_favorite:
                // The flag, FavoriteDb and the broadcast are all updated, so the receiver
                // callbacks get a record whose favorite state already matches.
                record.setFavorite(true);
                FavoriteDb.addFavorite(record);
                LocalActionReceiver.addToFavorites(activity, record);
                break;
            case R.id.action_remove_from_favorites:
                record.setFavorite(false);
                FavoriteDb.removeFavorite(record);
                LocalActionReceiver.removeFromFavorites(activity, record);
                break;
            case R.id.action_sms:
                // The exception is caught and logged if no app handles the intent.
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:" + record.getContact().getNumber()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_call:
                // ACTION_CALL needs the CALL_PHONE permission, so a SecurityException, like a
                // missing handler, is caught and logged here.
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + record.getContact().getNumber()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_share:
                WtfFileProvider.shareFile(activity, record.getPath());
                break;
            case R.id.action_delete:
                // The delete runs only from the positive button. A null negative listener just
                // dismisses the dialog.
                new MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.msg_confirm_delete)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new RecordDeleteListener(this, record))
                        .show();
                break;
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        ArrayList<Record> selectedRecords;
        // Delete and share do nothing on an empty selection. Share ends the action mode at once,
        // while delete leaves it open until onDeleteAllConfirmed finishes it.
        switch (item.getItemId()) {
            case R.id.action_delete:
                selectedRecords = adapter.getSelectedRecords();
                if (!selectedRecords.isEmpty()) {
                    new MaterialAlertDialogBuilder(activity)
                            .setTitle(R.string.confirm)
                            .setMessage(R.string.msg_confirm_delete_multi)
                            .setNegativeButton(R.string.no, null)
                            .setPositiveButton(R.string.yes, new RecordsDeleteListener(this, selectedRecords))
                            .show();
                }
                break;
            case R.id.action_select_all:
                adapter.toggleSelectAll();
                // The title is recomputed from the adapter after the toggle, so it shows the new
                // selected count.
                mode.setTitle(String.valueOf(adapter.getSelectedRecords().size()));
                break;
            case R.id.action_share:
                selectedRecords = adapter.getSelectedRecords();
                if (!selectedRecords.isEmpty()) {
                    ArrayList<String> paths = new ArrayList<>(selectedRecords.size());
                    for (Record record : selectedRecords) {
                        paths.add(record.getPath());
                    }
                    WtfFileProvider.shareFiles(activity, paths);
                    mode.finish();
                }
                break;
            default:
                // Returning false for unknown items leaves them to other handlers.
                return false;
        }
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields set by newInstance are lost when the system recreates the fragment, so a null
        // list means they must come from the arguments.
        if (records == null && getArguments() != null) {
            setRecords(getArguments().<Record>getParcelableArrayList("records"));
            setType(getArguments().getInt("type"));
        }
        // Without this, onCreateOptionsMenu would not be called, and the search item would never
        // be set up.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_mode, menu);
        // The drawer stays locked until onDestroyActionMode unlocks it.
        activity.setDrawerLocked(true);
        return true;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchItem = menu.findItem(R.id.action_search);
        // Search is hidden while there is no adapter or no records; later changes go through
        // updateViewState.
        searchItem.setVisible(adapter != null && !adapter.hasNoRecords());
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The query listener exists only while search is expanded, and collapsing removes
                // it.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        adapter.filter(newText);
                        // Each new query jumps back to the first row of the filtered list.
                        recyclerView.scrollToPosition(0);
                        return true;
                    }
                });
                activity.hideTabs();
                adapter.setShowContactName(true);
                adapter.filter(null);
                // The empty view is hidden for the whole search, even if the filter matches
                // nothing.
                emptyView.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchView.setOnQueryTextListener(null);
                activity.showTabs();
                adapter.setShowContactName(false);
                // Collapsing undoes each expand step, and updateViewState then restores the empty
                // view or the list to match the unfiltered records.
                adapter.resetFilter();
                updateViewState();
                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the views are found here; the adapter is attached later in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        emptyView = view.findViewById(R.id.empty_layout);
        recyclerView = view.findViewById(R.id.record_list);
        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the selection and nulling actionMode makes taps play recordings again. The mode
        // can end from a share, a bulk delete or the user closing it.
        adapter.setAllSelected(false);
        actionMode = null;
        activity.setDrawerLocked(false);
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered while the views it updates still exist.
        receiver.unregister(activity);
        super.onDestroyView();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The action mode menu is never changed after creation.
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // records comes from setRecords, via newInstance or the arguments it left; the adapter is
        // rebuilt from it each time the view is created.
        adapter = new RecordAdapter(activity, records, this);
        // The list keeps a fixed size inside its layout, so the adapter's changes do not resize
        // the RecyclerView itself.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        updateViewState();
        // Registering last means the first callback finds both the adapter and the views ready.
        receiver.register(activity);
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setRecords(List<Record> records) {
        this.records = records;
    }

    public final void toggleRecordSelection(Record record) {
        adapter.toggleSelected(record);
        if (actionMode != null) {
            // The title shows the number of selected records, such as 2 after two taps on
            // different rows.
            actionMode.setTitle(String.valueOf(adapter.getSelectedRecords().size()));
        }
    }

    /**
     * Switches between the list and the empty view, and shows the search item only while records
     * exist.
     */
    public final void updateViewState() {
        if (adapter.hasNoRecords()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (searchItem != null) {
                searchItem.setVisible(false);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (searchItem != null) {
                searchItem.setVisible(true);
            }
        }
    }
}
