/*
 * Long-click listener bound to one contact row. It returns dispatchLongClick's result, so the long
 * click counts as consumed only when the adapter's listener says so.
 */
package app.callrecorder.adapter;

import android.view.View;

import com.ralroza.callrecorder.model.Contact;

public final class ContactLongClickListener implements View.OnLongClickListener {
    public final ContactAdapter adapter;
    public final Contact contact;

    public ContactLongClickListener(ContactAdapter adapter, Contact contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final boolean onLongClick(View view) {
        return this.adapter.dispatchLongClick(this.contact, view);
    }
}
