/*
 * Avatar click handler for one record row. Each click calls RecordAdapter.dispatchAvatarClick with
 * the record given at construction and the tapped view, and the listener keeps both adapter and
 * record referenced.
 */
package app.callrecorder.adapter;

import android.view.View;

import com.ralroza.callrecorder.model.Record;

/**
 * The record is fixed when the listener is made, so rebinding must install a fresh listener.
 */
public final class RecordAvatarClickListener implements View.OnClickListener {
    public final RecordAdapter adapter;
    public final Record record;

    public RecordAvatarClickListener(RecordAdapter adapter, Record record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.dispatchAvatarClick(this.record, view);
    }
}
