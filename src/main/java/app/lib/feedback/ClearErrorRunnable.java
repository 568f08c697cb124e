/*
 * Lets FeedbackActivity.clearError run as a Runnable, for example posted to a Handler or view.
 * Every run passes the same TextInputLayout given at construction.
 */
package app.lib.feedback;

import com.google.android.material.textfield.TextInputLayout;
import com.ralroza.feedback.FeedbackActivity;

/**
 * Clears the error on the captured layout whenever it is run.
 */
public final class ClearErrorRunnable implements Runnable {
    public final TextInputLayout inputLayout;

    public ClearErrorRunnable(TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }

    @Override
    public final void run() {
        FeedbackActivity.clearError(inputLayout);
    }
}
