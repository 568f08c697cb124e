/*
 * Android calls onDismiss after dismiss() in code, a button, back or an outside touch alike, and
 * passes no reason, so onPAlertDismissed gets only the DialogInterface to work with.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.activity.MainActivity;

/**
 * Forwards every dismissal to onPAlertDismissed and holds the activity while it stays registered.
 */
public final class MainActivityPAlertDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity mainActivity;

    public MainActivityPAlertDismissListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        mainActivity.onPAlertDismissed(dialog);
    }
}
