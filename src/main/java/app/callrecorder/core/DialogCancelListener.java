/*
 * Dialog cancel listener that forwards the cancelled dialog to
 * PermissionRequester.onDialogCancelled on the requester given at construction.
 */
package app.callrecorder.core;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final PermissionRequester requester;

    public DialogCancelListener(PermissionRequester requester) {
        this.requester = requester;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        requester.onDialogCancelled(dialog);
    }
}
