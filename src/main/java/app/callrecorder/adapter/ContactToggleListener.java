/*
 * Row click handler for ContactRecordAdapter, with one instance made per bind. onClick calls
 * toggleSelection with the stored number and holder plus the clicked view, which flips that
 * number's selection and the row's switch.
 */
package app.callrecorder.adapter;

import android.view.View;

/**
 * Captures the number and holder at bind time, then forwards them with the clicked view to the
 * adapter.
 */
public final class ContactToggleListener implements View.OnClickListener {
    public final ContactRecordAdapter adapter;
    public final String number;
    public final ContactRecordAdapter.ContactViewHolder holder;

    public ContactToggleListener(ContactRecordAdapter adapter, String number, ContactRecordAdapter.ContactViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.toggleSelection(this.number, this.holder, view);
    }
}
