/*
 * View click handler bound to one AlertDialog at construction, passing that dialog and the clicked
 * view to MainActivity's static dismissDialog on each click.
 */
package app.ui.listener;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ralroza.callrecorder.activity.MainActivity;

public final class AlertDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public AlertDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.dismissDialog(dialog, view);
    }
}
