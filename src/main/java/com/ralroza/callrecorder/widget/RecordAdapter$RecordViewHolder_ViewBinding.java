/*
 * Looks up every widget of one recording row in the source view and assigns it to the matching
 * RecordViewHolder field, then clears all eight fields on unbind. ButterKnife.bind runs this once
 * per holder, from the holder's constructor, so these lookups are not repeated each time a
 * position is bound.
 */
package com.ralroza.callrecorder.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;
import com.github.akashandroid90.imageletter.MaterialLetterIcon;

public class RecordAdapter$RecordViewHolder_ViewBinding implements Unbinder {
  private RecordAdapter.RecordViewHolder target;

  @UiThread
  public RecordAdapter$RecordViewHolder_ViewBinding(RecordAdapter.RecordViewHolder target,
      View source) {
    this.target = target;

    // Each typed lookup throws if the id is absent or the view is not of the stated class.
    // item_recording must therefore declare a FrameLayout container, a MaterialLetterIcon avatar,
    // ImageView check and menu icons, and TextViews for name, time and duration.
    target.avatarContainer = Utils.findRequiredViewAsType(source, R.id.avatar_container, "field 'avatarContainer'", FrameLayout.class);
    target.contactAvatar = Utils.findRequiredViewAsType(source, R.id.contact_avatar, "field 'contactAvatar'", MaterialLetterIcon.class);
    target.avatarCheck = Utils.findRequiredViewAsType(source, R.id.avatar_check, "field 'avatarCheck'", ImageView.class);
    target.recordName = Utils.findRequiredViewAsType(source, R.id.record_name, "field 'recordName'", TextView.class);
    target.recordTime = Utils.findRequiredViewAsType(source, R.id.record_time, "field 'recordTime'", TextView.class);
    target.menuIcon = Utils.findRequiredViewAsType(source, R.id.menu_icon, "field 'menuIcon'", ImageView.class);
    target.recordDuration = Utils.findRequiredViewAsType(source, R.id.record_duration, "field 'recordDuration'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.item_divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordAdapter.RecordViewHolder target = this.target;
    // Nulling target before the fields makes a repeated unbind fail here rather than silently
    // succeed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarContainer = null;
    target.contactAvatar = null;
    target.avatarCheck = null;
    target.recordName = null;
    target.recordTime = null;
    target.menuIcon = null;
    target.recordDuration = null;
    target.divider = null;
  }
}
