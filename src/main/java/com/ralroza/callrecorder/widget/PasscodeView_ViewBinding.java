/*
 * Collects the four passcode indicator views from the source view into target.passcodeViews and
 * clears that list on unbind, which throws if called twice.
 */
package com.ralroza.callrecorder.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;

public class PasscodeView_ViewBinding implements Unbinder {
  private PasscodeView target;

  @UiThread
  public PasscodeView_ViewBinding(PasscodeView target, View source) {
    this.target = target;

    // Order is passcode_1 through passcode_4, so index 0 holds passcode_1; a missing id throws
    // during binding.
    target.passcodeViews = Utils.listOf(Utils.findRequiredView(source, R.id.passcode_1, "field 'passcodeViews'"), Utils.findRequiredView(source, R.id.passcode_2, "field 'passcodeViews'"), Utils.findRequiredView(source, R.id.passcode_3, "field 'passcodeViews'"), Utils.findRequiredView(source, R.id.passcode_4, "field 'passcodeViews'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    PasscodeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passcodeViews = null;
  }
}
