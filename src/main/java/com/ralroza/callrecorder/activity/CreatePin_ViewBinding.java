/*
 * Binds CreatePin's intro label, passcode display and dialpad from its layout, after the
 * superclass constructor has bound the banner. unbind() runs in reverse order, clearing its own
 * fields first and then calling super.unbind().
 */
package com.ralroza.callrecorder.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.widget.DialpadView;
import com.ralroza.callrecorder.widget.PasscodeView;

public class CreatePin_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Kept apart from the superclass's own target so each level detects its own repeated unbind().
     * A second call throws here before it reaches the superclass.
     */
    private CreatePin target;

    @UiThread
    public CreatePin_ViewBinding(CreatePin target, View source) {
        super(target, source);
        this.target = target;

        // Each of these three lookups throws if the id is missing from source or the view found
        // has another type.
        target.tvLockIntro = Utils.findRequiredViewAsType(source, R.id.tv_lock_intro, "field 'tvLockIntro'", TextView.class);
        target.passcodeView = Utils.findRequiredViewAsType(source, R.id.passcode_view, "field 'passcodeView'", PasscodeView.class);
        target.dialpadView = Utils.findRequiredViewAsType(source, R.id.dialpad_view, "field 'dialpadView'", DialpadView.class);
    }

    @Override
    public void unbind() {
        CreatePin target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvLockIntro = null;
        target.passcodeView = null;
        target.dialpadView = null;

        super.unbind();
    }
}
