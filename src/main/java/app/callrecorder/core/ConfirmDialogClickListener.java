/*
 * Dialog button listener that passes each click, with its dialog and button id, to
 * PermissionRequester.openAppSettings on the requester given at construction.
 */
package app.callrecorder.core;

import android.content.DialogInterface;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final PermissionRequester requester;

    public ConfirmDialogClickListener(PermissionRequester requester) {
        this.requester = requester;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        requester.openAppSettings(dialog, which);
    }
}
