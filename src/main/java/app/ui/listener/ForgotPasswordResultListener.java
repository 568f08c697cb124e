/*
 * Adapts SendMailTask's mail result callback to a ForgotPassword screen: the boolean result goes
 * unchanged to onVerificationResult on the instance given at construction.
 */
package app.ui.listener;

import app.callrecorder.core.SendMailTask;
import com.ralroza.callrecorder.activity.ForgotPassword;

public final class ForgotPasswordResultListener implements SendMailTask.MailListener {
    public final ForgotPassword forgotPassword;

    public ForgotPasswordResultListener(ForgotPassword forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    @Override//app.callrecorder.core.SendMailTask.MailListener
    public final void onResult(boolean result) {
        forgotPassword.onVerificationResult(result);
    }
}
