/*
 * Dismiss listener for a FeedbackActivity dialog. It fires however the dialog closes, whether by a
 * button, a back press or a dismiss call, and passes the dialog to onDialogDismissed.
 */
package app.lib.feedback;

import android.content.DialogInterface;

import com.ralroza.feedback.FeedbackActivity;

/**
 * Forwards the dismissal to onDialogDismissed, which finishes the activity, and holds the activity
 * while the dialog lives.
 */
public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final FeedbackActivity feedbackActivity;

    public FinishOnDismissListener(FeedbackActivity feedbackActivity) {
        this.feedbackActivity = feedbackActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        feedbackActivity.onDialogDismissed(dialog);
    }
}
