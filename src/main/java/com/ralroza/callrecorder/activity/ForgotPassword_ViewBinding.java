/*
 * Fills a ForgotPassword screen's toolbar, e-mail field, code field, code layout and two buttons
 * from views found by id in the source layout, after the base binding has run. Each button gets a
 * click listener built with this binding and the target. unbind refuses a second call, nulls every
 * bound field, removes and drops both button listeners, then calls the base unbind last, the
 * reverse of the constructor's order.
 */
package com.ralroza.callrecorder.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import com.ralroza.callrecorder.R;

public class ForgotPassword_ViewBinding extends BaseActivity_ViewBinding {

    private ForgotPassword target;
    /**
     * The raw button views are kept here so unbind can remove their listeners even after the typed
     * button fields on the target have been nulled.
     */
    private View btnSendCodeView;
    private View btnResetPasswordView;

    @UiThread
    public ForgotPassword_ViewBinding(final ForgotPassword target, View source) {
        super(target, source);

        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.etSecurityEmail = Utils.findRequiredViewAsType(source, R.id.et_security_email, "field 'etSecurityEmail'", EditText.class);
        // Looked up as a View, kept and given its listener, and cast to Button only for the field;
        // a missing id or a view of the wrong type fails with the quoted description.
        View tvSendCode = Utils.findRequiredView(source, R.id.btn_send_code, "field 'sendCodeButton' and method 'onTvSendCodeClicked'");
        target.sendCodeButton = Utils.castView(tvSendCode, R.id.btn_send_code, "field 'sendCodeButton'", Button.class);
        this.btnSendCodeView = tvSendCode;
        tvSendCode.setOnClickListener(new SendCodeClickListener(this, target));
        target.codeInput = Utils.findRequiredViewAsType(source, R.id.et_reset_code, "field 'codeInput'", EditText.class);
        target.codeInputLayout = Utils.findRequiredViewAsType(source, R.id.til_reset_code, "field 'codeInputLayout'", TextInputLayout.class);
        // Same pattern as the send-code button: keep the raw view, cast it for the field and
        // attach its own listener.
        View tvResetPassword = Utils.findRequiredView(source, R.id.btn_reset_password, "field 'resetButton' and method 'onTvResetPasswordClicked'");
        target.resetButton = Utils.castView(tvResetPassword, R.id.btn_reset_password, "field 'resetButton'", Button.class);
        this.btnResetPasswordView = tvResetPassword;
        tvResetPassword.setOnClickListener(new ResetPasswordClickListener(this, target));
    }

    @Override
    public void unbind() {
        ForgotPassword target = this.target;
        // Guards against a double unbind, since the first call leaves target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.etSecurityEmail = null;
        target.sendCodeButton = null;
        target.codeInput = null;
        target.codeInputLayout = null;
        target.resetButton = null;

        btnSendCodeView.setOnClickListener(null);
        btnSendCodeView = null;
        btnResetPasswordView.setOnClickListener(null);
        btnResetPasswordView = null;

        // The base unbind runs only after this class has released its own fields and listeners.
        super.unbind();
    }
}
