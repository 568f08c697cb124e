/*
 * Stateless dismiss callback that sends the dismissed dialog to MainActivity's static
 * dismissUsageDiagnosticsAlert.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.activity.MainActivity;

public final class UsageDiagnosticsAlertDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Shared instance; having no fields, one listener can serve any number of dialogs.
     */
    public static final UsageDiagnosticsAlertDismissListener INSTANCE = new UsageDiagnosticsAlertDismissListener();

    private UsageDiagnosticsAlertDismissListener() {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        MainActivity.dismissUsageDiagnosticsAlert(dialog);
    }
}
