/*
 * Dialog button listener bound to one record. Each click passes that record, the dialog and the
 * button id to RecordingsFragment.onDeleteConfirmed, which decides what the button means.
 */
package app.fragment.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.fragment.RecordingsFragment;
import com.ralroza.callrecorder.model.Record;

public final class RecordDeleteListener implements DialogInterface.OnClickListener {
    public final RecordingsFragment fragment;
    public final Record record;

    public RecordDeleteListener(RecordingsFragment fragment, Record record) {
        this.fragment = fragment;
        this.record = record;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.onDeleteConfirmed(record, dialog, which);
    }
}
