/*
 * View click handler tied to one AlertDialog, handing that dialog and the clicked view to
 * PermissionsActivity's static dismissDialog on each click.
 */
package app.ui.listener;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ralroza.callrecorder.activity.PermissionsActivity;

public final class PermissionsActivityAlertClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public PermissionsActivityAlertClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        PermissionsActivity.dismissDialog(dialog, view);
    }
}
