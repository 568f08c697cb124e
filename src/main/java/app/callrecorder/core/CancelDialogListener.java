/*
 * Stateless dialog button listener shared through one instance. Every press passes the dialog and
 * the pressed button's which value on to PermissionRequester.cancelDialog.
 */
package app.callrecorder.core;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public static final CancelDialogListener instance = new CancelDialogListener();

    private CancelDialogListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionRequester.cancelDialog(dialog, which);
    }
}
