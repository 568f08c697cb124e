/*
 * Set as the guide dialog's dismiss listener, it hands that dialog to openAccessibilitySettings;
 * it holds only the final activity reference and keeps no flag, so each dismissal of a reused
 * dialog calls it again.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.activity.PermissionsActivity;

/**
 * Opens accessibility settings when the dialog is dismissed, whatever the reason for the
 * dismissal.
 */
public final class PermissionsActivityAccessibilityGuideDismissListener implements DialogInterface.OnDismissListener {
    public final PermissionsActivity permissionsActivity;

    public PermissionsActivityAccessibilityGuideDismissListener(PermissionsActivity permissionsActivity) {
        this.permissionsActivity = permissionsActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        permissionsActivity.openAccessibilitySettings(dialog);
    }
}
