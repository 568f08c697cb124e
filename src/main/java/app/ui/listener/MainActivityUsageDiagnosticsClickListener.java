/*
 * Dialog button callback that passes the dialog and the pressed button code unchanged to
 * onUsageDiagnosticsOk on the MainActivity given at construction.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.activity.MainActivity;

public final class MainActivityUsageDiagnosticsClickListener implements DialogInterface.OnClickListener {
    public final MainActivity mainActivity;

    public MainActivityUsageDiagnosticsClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        mainActivity.onUsageDiagnosticsOk(dialog, which);
    }
}
