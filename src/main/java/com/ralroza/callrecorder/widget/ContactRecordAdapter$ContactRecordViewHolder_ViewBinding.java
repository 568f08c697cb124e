/*
 * Fills a contact row holder's avatar, switch, name, phone and divider fields from the row's item
 * view, and unbind clears them again. It has no base binding and attaches no listeners, so nulling
 * the fields is all it has to release.
 */
package com.ralroza.callrecorder.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;
import com.github.akashandroid90.imageletter.MaterialLetterIcon;

public class ContactRecordAdapter$ContactRecordViewHolder_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until the first unbind; null afterwards marks the binding as
     * released.
     */
    private ContactRecordAdapter.ContactRecordViewHolder target;

    @UiThread
    public ContactRecordAdapter$ContactRecordViewHolder_ViewBinding(
            ContactRecordAdapter.ContactRecordViewHolder target,
            View source) {
        this.target = target;

        target.contactAvatar = Utils.findRequiredViewAsType(source, R.id.contact_avatar, "field 'contactAvatar'", MaterialLetterIcon.class);
        target.contactCheck = Utils.findRequiredViewAsType(source, R.id.contact_check, "field 'contactCheck'", SwitchCompat.class);
        target.contactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactName'", TextView.class);
        target.contactPhone = Utils.findRequiredViewAsType(source, R.id.contact_phone, "field 'contactPhone'", TextView.class);
        // The divider is bound as a plain View with no cast, since the holder only changes its
        // background.
        target.itemDivider = Utils.findRequiredView(source, R.id.item_divider, "field 'itemDivider'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactRecordAdapter.ContactRecordViewHolder target = this.target;
        // A second unbind fails here, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactAvatar = null;
        target.contactCheck = null;
        target.contactName = null;
        target.contactPhone = null;
        target.itemDivider = null;
    }
}
