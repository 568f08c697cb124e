/*
 * Click listener bound to one contact row; on click it hands its stored contact and the clicked
 * view to the adapter's dispatchClick.
 */
package app.callrecorder.adapter;

import android.view.View;

import com.ralroza.callrecorder.model.Contact;

public final class ContactClickListener implements View.OnClickListener {
    public final ContactAdapter adapter;
    public final Contact contact;

    public ContactClickListener(ContactAdapter adapter, Contact contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.dispatchClick(this.contact, view);
    }
}
