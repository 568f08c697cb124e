/*
 * Click listener for one ForgotPassword activity. Every click, whatever view it came from, goes to
 * onSendCodeClick with that view, so one instance can serve several views.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.ForgotPassword;

/**
 * Forwards clicks to onSendCodeClick and holds the activity while it stays registered.
 */
public final class ForgotPasswordSendCodeClickListener implements View.OnClickListener {
    public final ForgotPassword forgotPassword;

    public ForgotPasswordSendCodeClickListener(ForgotPassword forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    @Override
    public final void onClick(View view) {
        forgotPassword.onSendCodeClick(view);
    }
}
