/*
 * Attaches the splash screen's two buttons to the activity: R.id.btn_cancel calls
 * onSkipSetupClick(v) and R.id.btn_ok calls onSetupClick(v), each passing the clicked view. No
 * SplashActivity fields are filled besides the superclass's banner, so unbind() only detaches the
 * two listeners before delegating.
 */
package com.ralroza.callrecorder.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;

public class SplashActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SplashActivity target;

  /**
   * References to both buttons are held so unbind() can remove their listeners.
   */
  private View cancelView;
  private View okView;

  @UiThread
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onSkipSetupClick'");
    cancelView = view;
    // Debounced so that rapid taps do not run onSkipSetupClick() back to back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipSetupClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onSetupClick'");
    okView = view;
    // The ok button uses the same debouncing as the cancel button, so quick repeated taps do not
    // call onSetupClick() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetupClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These fields are not null-checked themselves; the target check above is what keeps this
    // block from running a second time.
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;

    super.unbind();
  }
}
