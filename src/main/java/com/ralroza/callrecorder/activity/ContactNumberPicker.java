/*
 * Lets the user attach a phone number to a recording by renaming its file. Contacts load in the
 * background only after READ_CONTACTS and GET_ACCOUNTS are granted. Typing filters the list, and
 * tapping a contact copies its number into the field. Saving cleans and checks the number, renames
 * the audio file, moves its favorite mark, looks up the matching contact and broadcasts the
 * updated record with the old path before closing. The pending load task is kept so onResult can
 * clear it and onDestroy can cancel it.
 */
package com.ralroza.callrecorder.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.model.Contact;
import com.ralroza.callrecorder.model.Record;
import com.ralroza.callrecorder.receiver.LocalActionReceiver;

import app.callrecorder.adapter.ContactAdapter;
import app.callrecorder.adapter.ContactAdapter.ContactActionListener;
import app.callrecorder.core.ContactLookup;
import app.callrecorder.core.FavoriteDb;
import app.callrecorder.core.PermissionRequester;
import app.callrecorder.core.PermissionRequester.PermissionCallback;
import app.callrecorder.core.RecordUtils;
import app.callrecorder.core.ResultCallback;
import app.ui.listener.ContactNumberPickerClickListener;

import java.io.File;
import java.util.List;

public class ContactNumberPicker extends BaseActivity implements
		PermissionCallback, ResultCallback<List<Contact>>, TextWatcher, ContactActionListener {
	public ContactAdapter adapter;
	/**
	 * Holds a task only while a contact load is in flight.
	 */
	public AsyncTask loadTask;
	public PermissionRequester permissionManager;
	public TextView emptyView;
	public RecyclerView recyclerView;
	public ProgressBar loadingView;
	public EditText numberInput;

	/**
	 * The record travels in the intent and is read back in onSaveClick.
	 */
	public static void start(Context context, Record record) {
		Intent intent = RecordUtils.createRecordIntent(record);
		intent.setClass(context, ContactNumberPicker.class);
		context.startActivity(intent);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onGranted() {
		loadTask = ContactLookup.loadContactsAsync(this, this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public boolean onItemLongClick(View view, Contact item) {
		// A long press does the same as a tap and returns true to consume the event.
		onItemClick(view, item);
		return true;
	}

	@Override
	public void onCancelled() {
		finish();
	}

	@Override
	public void onItemClick(View view, Contact item) {
		numberInput.setText(item.getNumber());
	}

	public void onSaveClick(View view) {
		// Every non-digit is removed, so "+1 (555) 010-2345" becomes "15550102345", including loss
		// of the plus sign. Input with no digits becomes empty.
		String number = numberInput.getText().toString().trim().replaceAll("[^0-9]", "");
		if (TextUtils.isEmpty(number)) {
			Toast.makeText(this, R.string.not_be_empty, Toast.LENGTH_SHORT).show();
		} else if (Patterns.PHONE.matcher(number).matches() || PhoneNumberUtils.isGlobalPhoneNumber(number)) {
			Record record = RecordUtils.getRecordExtra(getIntent());
			File oldFile = record.getFile();
			// New name is number_type_timestamp.mp3 in the same folder; the record's other
			// fields are carried over from the old record.
			File newFile = new File(oldFile.getParent(), number + "_" + record.getType() + "_" + record.getTimestamp() + ".mp3");
			// renameTo reports failure by returning false. In that case nothing else changes and
			// the screen stays open.
			if (oldFile.renameTo(newFile)) {
				// update favorite status
				if (FavoriteDb.isFavoritePath(oldFile.getPath())) {
					FavoriteDb.removeFavoritePath(oldFile.getPath());
					FavoriteDb.addFavoritePath(newFile.getPath());
				}
				record.setContact(ContactLookup.findContactByNumber(this, number));
				record.setPath(newFile.getPath());
				// The old path is sent separately because the record itself now holds only the new
				// path.
				LocalActionReceiver.sendSetPhoneNumber(this, oldFile.getPath(), record);
				finish();
			} else {
				Toast.makeText(this, R.string.msg_set_phone_number_error, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.msg_incorrect_phone_number, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResult(List<Contact> contacts) {
		// A result that arrives after the screen has begun closing is dropped, so its views are
		// not touched.
		if (isFinishing()) {
			return;
		}
		// Cleared so that onDestroy does not try to cancel a task that has already finished.
		loadTask = null;
		// gone loading
		loadingView.setVisibility(View.GONE);
		// set contacts
		adapter.setContacts(contacts);
		if (contacts.isEmpty()) {
			// show empty
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			// show list
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		permissionManager.onActivityResult(requestCode);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_number_picker);
		Toolbar toolbar = findViewById(R.id.toolbar);
		emptyView = findViewById(R.id.empty_layout);
		recyclerView = findViewById(R.id.recycler_view);
		loadingView = findViewById(R.id.loading_layout);
		numberInput = findViewById(R.id.et_number);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.btn_select).setOnClickListener(new ContactNumberPickerClickListener(this));
		numberInput.addTextChangedListener(this);
		adapter = new ContactAdapter(this);
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		permissionManager = new PermissionRequester(this);
		permissionManager.setShowSettingsButton(true);
		// onGranted loads contacts; a denial closes the screen.
		permissionManager.requestPermissions(this, Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
	}

	@Override
	public void onDestroy() {
		if (loadTask != null) {
			// cancel(true) may interrupt a contact load that is still running.
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke filters the list again with the trimmed text and scrolls back to the top
		// so the first match is visible.
		adapter.setFilter(s.toString().trim());
		recyclerView.scrollToPosition(0);
	}
}
