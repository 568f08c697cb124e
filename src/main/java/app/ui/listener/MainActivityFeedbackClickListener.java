/*
 * Passes the clicked View itself, not a copy or id, so openFeedback receives the view that fired;
 * the activity reference is final and never checked for null.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.MainActivity;

/**
 * Forwards clicks to openFeedback and holds the activity while it stays registered.
 */
public final class MainActivityFeedbackClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainActivityFeedbackClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        mainActivity.openFeedback(view);
    }
}
