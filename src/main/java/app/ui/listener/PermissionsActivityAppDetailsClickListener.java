/*
 * which is a DialogInterface button constant such as BUTTON_POSITIVE for button clicks, or a
 * zero-based index for list items, so one listener can serve either kind, with
 * openAppDetailsSettings seeing whichever the dialog reports.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.activity.PermissionsActivity;

/**
 * Passes both the dialog and the which value to openAppDetailsSettings without changing them.
 */
public final class PermissionsActivityAppDetailsClickListener implements DialogInterface.OnClickListener {
    public final PermissionsActivity permissionsActivity;

    public PermissionsActivityAppDetailsClickListener(PermissionsActivity permissionsActivity) {
        this.permissionsActivity = permissionsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        permissionsActivity.openAppDetailsSettings(dialog, which);
    }
}
