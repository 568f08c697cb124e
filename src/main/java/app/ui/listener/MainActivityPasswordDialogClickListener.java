/*
 * Dialog button callback that forwards the dialog and the pressed button code, both unchanged, to
 * onPasswordDialogOk on the MainActivity given at construction.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.activity.MainActivity;

public final class MainActivityPasswordDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity mainActivity;

    public MainActivityPasswordDialogClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        mainActivity.onPasswordDialogOk(dialog, which);
    }
}
