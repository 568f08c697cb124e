/*
 * Click handler that binds a ContactRecordPicker at construction and routes every click on the
 * attached view to its onConfirmClick method, passing the view along.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.ContactRecordPicker;

public final class ContactRecordPickerClickListener implements View.OnClickListener {
    public final ContactRecordPicker contactRecordPicker;

    public ContactRecordPickerClickListener(ContactRecordPicker contactRecordPicker) {
        this.contactRecordPicker = contactRecordPicker;
    }

    @Override
    public final void onClick(View view) {
        contactRecordPicker.onConfirmClick(view);
    }
}
