package app.callrecorder.adapter;

import android.view.View;

/**
 * Captures the text and holder at bind time, then forwards them with the clicked view to the
 * adapter.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final ContactAdapter2 adapter;
    public final String itemText;
    public final ContactAdapter2.ContactViewHolder holder;

    public ItemClickListener(ContactAdapter2 adapter, String itemText, ContactAdapter2.ContactViewHolder holder) {
        this.adapter = adapter;
        this.itemText = itemText;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.toggleSelection(this.itemText, this.holder, view);
    }
}
