/*
 * Fills RecordingsFragment's empty-state view and record list from its layout and nulls both in
 * unbind(). It implements Unbinder directly and has no superclass binding to call.
 */
package com.ralroza.callrecorder.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;

public class RecordingsFragment_ViewBinding implements Unbinder {
  private RecordingsFragment target;

  @UiThread
  public RecordingsFragment_ViewBinding(RecordingsFragment target, View source) {
    this.target = target;

    // Bound as a plain View with no cast. Both lookups throw if their id is missing, and the
    // record list must also be a RecyclerView.
    target.mEmptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayout'");
    target.mRecordList = Utils.findRequiredViewAsType(source, R.id.record_list, "field 'mRecordList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordingsFragment target = this.target;
    // unbind() may run only once: a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyLayout = null;
    target.mRecordList = null;
  }
}
