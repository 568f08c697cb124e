/*
 * Lets the user pick which contacts are stored in FavoriteDb. On create, the saved numbers are
 * preselected in the adapter and contacts permissions are requested. Once they are granted,
 * contacts load in the background and onResult fills the list and switches the empty view, the
 * floating button and the menu items. Expanding the search action filters the adapter and suspends
 * the scroll listener, and collapsing it restores both. The menu may be built before or after the
 * contacts arrive, so both onCreateOptionsMenu and onResult set item visibility.
 */
package com.ralroza.callrecorder.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.model.Contact;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.callrecorder.adapter.ContactRecordAdapter;
import app.callrecorder.adapter.ScrollDirectionListener;
import app.callrecorder.core.ResultCallback;
import app.callrecorder.core.ContactLookup;
import app.callrecorder.core.FavoriteDb;
import app.callrecorder.core.PermissionRequester;

import java.util.List;

public class ContactRecordPicker extends BaseActivity implements
        PermissionRequester.PermissionCallback,
        MenuItem.OnActionExpandListener,
        SearchView.OnQueryTextListener,
        ResultCallback<List<Contact>> {
    public ContactRecordAdapter contactAdapter;
    public PermissionRequester permissionManager;
    public MenuItem selectAllItem;
    public MenuItem searchItem;
    public SearchView searchView;
    public TextView emptyView;
    public RecyclerView recyclerView;
    public ProgressBar loadingView;
    public FloatingActionButton fab;
    /**
     * Kept so onDestroy can cancel a pending load; onResult sets it back to null.
     */
    public AsyncTask loadTask;
    /**
     * Shows the confirm button when scrolling down and hides it when scrolling up. It is detached
     * while search is expanded so scrolling cannot bring the button back.
     */
    public RecyclerView.OnScrollListener scrollListener = new ScrollDirectionListener() {
        @Override
        public void onScrollDown() {
            fab.show();
        }

        @Override
        public void onScrollUp() {
            fab.hide();
        }
    };

    @Override
    public void onGranted() {
        // This activity is passed both as the context and as the ResultCallback, so the loaded
        // list comes back through onResult.
        loadTask = ContactLookup.loadContactsAsync(this, this);
    }

    @Override
    public void onCancelled() {
        // Without the permissions there is nothing to show, so the screen closes.
        this.finish();
    }

    public void onConfirmClick(View view) {
        // Clearing first means the stored set ends up exactly equal to the current selection, so
        // deselected numbers are dropped.
        FavoriteDb.clearContacts();
        FavoriteDb.addContacts(this.contactAdapter.getSelectedNumbers());
        this.finish();
    }

    @Override
    public void onResult(List<Contact> list) {
        if (this.isFinishing()) {
            return;
        }
        this.loadTask = null;
        this.loadingView.setVisibility(View.GONE);
        this.contactAdapter.setContacts(list);
        // An empty list hides the list, the button and both menu items so only the empty layout
        // remains.
        if (list.isEmpty()) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            this.fab.hide();
            // Null until onCreateOptionsMenu has run; if the menu comes later, it reads the
            // adapter's emptiness instead.
            if (this.searchItem != null) {
                this.searchItem.setVisible(false);
            }
            if (this.selectAllItem != null) {
                this.selectAllItem.setVisible(false);
            }
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.fab.show();
            if (this.searchItem != null) {
                this.searchItem.setVisible(true);
            }
            if (this.selectAllItem != null) {
                this.selectAllItem.setVisible(true);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is forwarded to the permission requester.
        this.permissionManager.onActivityResult(requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_contact_record_picker);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.emptyView = this.findViewById(R.id.empty_layout);
        this.recyclerView = this.findViewById(R.id.recycler_view);
        this.loadingView = this.findViewById(R.id.loading_layout);
        this.fab = this.findViewById(R.id.fab);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.fab.setOnClickListener(this::onConfirmClick);
        this.contactAdapter = new ContactRecordAdapter(this);
        // Preselection is applied before the adapter is attached and before any contacts load.
        this.contactAdapter.setSelectedNumbers(FavoriteDb.getContacts());
        this.recyclerView.setAdapter(this.contactAdapter);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addOnScrollListener(this.scrollListener);
        this.permissionManager = new PermissionRequester(this);
        this.permissionManager.setShowSettingsButton(true);
        // The outcome arrives through onGranted or onCancelled.
        this.permissionManager.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS", "android.permission.GET_ACCOUNTS"});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.contact_record_picker, menu);
        this.searchItem = menu.findItem(R.id.action_search);
        // Before contacts have loaded the adapter is expected to be empty, which keeps search and
        // select-all hidden until onResult shows them.
        this.searchItem.setVisible(!this.contactAdapter.isEmpty());
        this.searchView = (SearchView) this.searchItem.getActionView();
        // Removes the default width cap so the search field can span the toolbar.
        this.searchView.setMaxWidth(Integer.MAX_VALUE);
        this.searchItem.setOnActionExpandListener(this);
        this.selectAllItem = menu.findItem(R.id.action_select_all);
        this.selectAllItem.setVisible(!this.contactAdapter.isEmpty());
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops a pending load. onResult also guards with isFinishing for results already
        // in flight.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // The listener is detached before clearing, so text changes made while the action view
        // collapses do not trigger another filter and scroll.
        this.searchView.setOnQueryTextListener(null);
        this.contactAdapter.clearSearch();
        // Visibility is recomputed after the search is cleared, mirroring the non-search state
        // that onResult sets.
        if (this.contactAdapter.isEmpty()) {
            this.selectAllItem.setVisible(false);
            this.emptyView.setVisibility(View.VISIBLE);
            this.fab.hide();
        } else {
            this.selectAllItem.setVisible(true);
            this.emptyView.setVisibility(View.GONE);
            this.fab.show();
        }
        // Re-adds the listener that onMenuItemActionExpand removed.
        this.recyclerView.addOnScrollListener(this.scrollListener);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        this.selectAllItem.setVisible(false);
        this.searchView.setOnQueryTextListener(this);
        // Starts the search with a null query, and the empty layout stays hidden while typing.
        this.contactAdapter.filter(null);
        this.emptyView.setVisibility(View.GONE);
        this.recyclerView.removeOnScrollListener(this.scrollListener);
        this.fab.hide();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Up finishes the screen, select-all toggles the adapter's selection, and any other item
        // goes to the superclass.
        if (itemId != android.R.id.home) {
            if (itemId == R.id.action_select_all) {
                this.contactAdapter.toggleSelectAll();
            } else {
                return super.onOptionsItemSelected(menuItem);
            }

            return true;
        } else {
            this.finish();
            return true;
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        this.contactAdapter.filter(query);
        // Jumps to the top so the first match is visible after each change.
        this.recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; filtering
        // already happens as each character is typed.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
