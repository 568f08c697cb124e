/*
 * Fills a date header holder's category text and divider from its inflated row and nulls both on
 * unbind. A second unbind throws IllegalStateException, since target is cleared first.
 */
package com.ralroza.callrecorder.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;

public class RecordAdapter$CategoryViewHolder_ViewBinding implements Unbinder {
  private RecordAdapter.CategoryViewHolder target;

  @UiThread
  public RecordAdapter$CategoryViewHolder_ViewBinding(RecordAdapter.CategoryViewHolder target,
      View source) {
    this.target = target;

    // category must be a TextView or binding fails; divider stays a plain View because only its
    // background is changed.
    target.category = Utils.findRequiredViewAsType(source, R.id.item_category, "field 'category'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.item_divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordAdapter.CategoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.category = null;
    target.divider = null;
  }
}
