/*
 * Binds PinSelfUnlock's intro label, passcode view and dialpad in addition to the banner handled
 * by BaseActivity_ViewBinding. It uses the same ids as CreatePin_ViewBinding, so both layouts must
 * define tv_lock_intro, passcode_view and dialpad_view.
 */
package com.ralroza.callrecorder.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.widget.DialpadView;
import com.ralroza.callrecorder.widget.PasscodeView;

public class PinSelfUnlock_ViewBinding extends BaseActivity_ViewBinding {
  private PinSelfUnlock target;

  @UiThread
  public PinSelfUnlock_ViewBinding(PinSelfUnlock target, View source) {
    // The superclass constructor runs first and binds the optional banner. A missing required view
    // below therefore throws after the banner is already set.
    super(target, source);
    this.target = target;

    target.tvLockIntro = Utils.findRequiredViewAsType(source, R.id.tv_lock_intro, "field 'tvLockIntro'", TextView.class);
    target.passcodeView = Utils.findRequiredViewAsType(source, R.id.passcode_view, "field 'passcodeView'", PasscodeView.class);
    target.dialpadView = Utils.findRequiredViewAsType(source, R.id.dialpad_view, "field 'dialpadView'", DialpadView.class);
  }

  @Override
  public void unbind() {
    PinSelfUnlock target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLockIntro = null;
    target.passcodeView = null;
    target.dialpadView = null;

    // Called after this class's fields are nulled, so bannerAds is the last field cleared.
    super.unbind();
  }
}
