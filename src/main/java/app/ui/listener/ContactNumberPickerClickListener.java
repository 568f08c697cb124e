/*
 * Click handler that binds a ContactNumberPicker at construction and routes every click on the
 * attached view to its onSaveClick method, passing the view along.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.ContactNumberPicker;

public final class ContactNumberPickerClickListener implements View.OnClickListener {
    public final ContactNumberPicker contactNumberPicker;

    public ContactNumberPickerClickListener(ContactNumberPicker contactNumberPicker) {
        this.contactNumberPicker = contactNumberPicker;
    }

    @Override
    public final void onClick(View view) {
        contactNumberPicker.onSaveClick(view);
    }
}
