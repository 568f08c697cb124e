/*
 * Forwards a cancel of the more-apps dialog to MoreAppsDialog, which restores landscape
 * orientation; tryShow attaches it only when it switched the screen to portrait.
 */
package app.moreapps;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final MoreAppsDialog dialog;

    public DialogCancelListener(MoreAppsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        dialog.onDialogCancel(dialogInterface);
    }
}
