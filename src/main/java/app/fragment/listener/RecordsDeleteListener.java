/*
 * Dialog button listener holding a list of records. Each click hands the whole list, the dialog
 * and the button id to RecordingsFragment.onDeleteAllConfirmed.
 */
package app.fragment.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.fragment.RecordingsFragment;

import java.util.ArrayList;

public final class RecordsDeleteListener implements DialogInterface.OnClickListener {
    public final RecordingsFragment fragment;
    public final ArrayList records;

    public RecordsDeleteListener(RecordingsFragment fragment, ArrayList records) {
        this.fragment = fragment;
        this.records = records;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.onDeleteAllConfirmed(records, dialog, which);
    }
}
