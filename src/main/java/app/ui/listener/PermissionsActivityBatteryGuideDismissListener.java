/*
 * The dialog given to onDismiss goes straight to openBatterySettings; no flag is kept, so if the
 * same dialog is shown and dismissed twice the battery settings are opened twice.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.activity.PermissionsActivity;

/**
 * Opens battery settings when the dialog is dismissed, whatever the reason for the dismissal.
 */
public final class PermissionsActivityBatteryGuideDismissListener implements DialogInterface.OnDismissListener {
    public final PermissionsActivity permissionsActivity;

    public PermissionsActivityBatteryGuideDismissListener(PermissionsActivity permissionsActivity) {
        this.permissionsActivity = permissionsActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        permissionsActivity.openBatterySettings(dialog);
    }
}
