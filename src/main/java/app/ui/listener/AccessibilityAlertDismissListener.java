/*
 * Dialog dismiss callback that hands the dismissed dialog to MainActivity's static
 * onAccessibilityAlertDismissed and holds no state.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.activity.MainActivity;

public final class AccessibilityAlertDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Shared instance; with no fields, one listener can serve every dialog.
     */
    public static final AccessibilityAlertDismissListener INSTANCE = new AccessibilityAlertDismissListener();

    private AccessibilityAlertDismissListener() {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        MainActivity.onAccessibilityAlertDismissed(dialog);
    }
}
