/*
 * Popup menu listener bound to one record. Each item click is passed, together with that record,
 * to RecordingsFragment.onPopupItemSelected, whose return value tells the menu whether the click
 * was handled.
 */
package app.fragment.listener;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.ralroza.callrecorder.fragment.RecordingsFragment;
import com.ralroza.callrecorder.model.Record;

public final class RecordMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final RecordingsFragment fragment;
    public final Record record;

    public RecordMenuListener(RecordingsFragment fragment, Record record) {
        this.fragment = fragment;
        this.record = record;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return fragment.onPopupItemSelected(record, item);
    }
}
