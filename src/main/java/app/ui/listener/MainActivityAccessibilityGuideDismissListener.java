/*
 * Dismiss listener for a MainActivity dialog. It runs however the dialog closes, whether by a
 * button, a back press or a dismiss call, and each time hands the dialog to
 * openAccessibilitySettings.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.activity.MainActivity;

/**
 * Opens accessibility settings on every dismissal and holds the activity while it stays
 * registered.
 */
public final class MainActivityAccessibilityGuideDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity mainActivity;

    public MainActivityAccessibilityGuideDismissListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        mainActivity.openAccessibilitySettings(dialog);
    }
}
