/*
 * Exit prompt for one activity. Call setColor first if the buttons need a colour, then tryShow,
 * which checks the "show_rate" preference, builds and shows a Material dialog, and routes yes to
 * onExitConfirmed.
 */
package app.lib.exit;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ralroza.callrecorder.R;

import app.callrecorder.core.AppPreferences;

/**
 * Asks whether to leave; yes finishes the activity, no only closes the dialog. It is offered until
 * the user has gone to rate the app ("show_rate" false); from then on the rate dialog, which asks
 * the same question, takes its place.
 */
public class ExitDialog {
    public final Activity activity;
    /**
     * Text colour of both buttons; 0 keeps the theme's colour.
     */
    public int color;

    public ExitDialog(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Returns true when the dialog was shown, false when it is not offered.
     */
    public boolean tryShow() {
        if (!AppPreferences.getBoolean("show_rate", true)) {
            return false;
        }
        // The negative button has no listener, so pressing no only dismisses the dialog. Yes
        // reaches onExitConfirmed through a method reference.
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
                .setMessage(R.string.msg_exit)
                .setPositiveButton(R.string.yes, this::onExitConfirmed)
                .setNegativeButton(R.string.no, null)
                .show();
        // Colouring comes after show() because AlertDialog creates its buttons only when shown;
        // before that, getButton returns null.
        if (color != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        }
        return true;
    }

    public void onExitConfirmed(DialogInterface dialog, int which) {
        activity.finish();
    }
}
