/*
 * Long-click listener tied to one Record. It returns RecordAdapter.dispatchItemLongClick for that
 * record and view, so the adapter decides whether the long click is consumed.
 */
package app.callrecorder.adapter;

import android.view.View;

import com.ralroza.callrecorder.model.Record;

public final class RecordLongClickListener implements View.OnLongClickListener {
    public final RecordAdapter adapter;
    public final Record record;

    public RecordLongClickListener(RecordAdapter adapter, Record record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public final boolean onLongClick(View view) {
        return this.adapter.dispatchItemLongClick(this.record, view);
    }
}
