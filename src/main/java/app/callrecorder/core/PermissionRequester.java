/*
 * Turns runtime permission requests for one Activity into a single granted or cancelled callback.
 * requestPermissions stores the listener and the permission list, then asks the system only for
 * the permissions still denied, under request code 0xFFFF. When the answer leaves any permission
 * denied, a dialog sends the user to the app's settings page. Returning from there under 0xFFFE
 * makes onActivityResult recheck the stored list and either report success or ask again. Both
 * result methods return true only when a request is active and the code is theirs, so the Activity
 * can pass other codes on.
 */
package app.callrecorder.core;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralroza.callrecorder.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class for handling permission requests for activity
 * Usage:
 * 1/ Declare PermissionRequester field in Activity
 * 2/ Call {@link #requestPermissions(PermissionCallback, String...)} to request single or multiple permission(s)
 * 3/ Forward {@link Activity#onActivityResult(int, int, Intent)} and {@link Activity#onRequestPermissionsResult(int, String[], int[])}
 * to permission requester
 * at {@link #onActivityResult(int)} and {@link #onRequestPermissionsResult(int, String[], int[])} respectively
 */
public class PermissionRequester {
    /**
     * onGranted fires once every requested permission is held; onCancelled fires only when the
     * denial dialog is cancelled.
     */
    public interface PermissionCallback {
        void onGranted();

        void onCancelled();
    }

    public Activity activity;
    /**
     * Permissions from every request that had a denial; onActivityResult rechecks all of them
     * after the settings page.
     */
    public List<String> pendingPermissions = new ArrayList<>();
    public PermissionCallback listener;
    /**
     * When true, the denial dialog gets a cancel button; without it the only button is OK, which
     * opens settings.
     */
    public boolean showSettingsButton;
    /**
     * Dialog texts; the title is shown as given, and a null message falls back to the
     * permissions_deny_message string.
     */
    public String title;
    public String message;

    public PermissionRequester(@NonNull Activity activity) {
        this.activity = activity;
    }

    public static boolean isPermissionDenied(@NonNull Context context, @NonNull String permission) {
        return !isPermissionGranted(context, permission);
    }

    /**
     * Overlay and system-settings writes are special permissions: before API 23 they are granted
     * at install, and from API 23 on their state is read from Settings rather than from
     * checkSelfPermission.
     */
    public static boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        switch (permission) {
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
            case Manifest.permission.WRITE_SETTINGS:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
            default:
                return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Returns true only if every permission is granted; an empty list yields true.
     */
    public static boolean hasAllPermissions(@NonNull Context context, @NonNull String... permissions) {
        for (String permission : permissions)
            if (isPermissionDenied(context, permission)) {
                return false;
            }
        return true;
    }

    /**
     * cancel fires the dialog's OnCancelListener, so this button ends up calling onDialogCancelled
     * and then the listener's onCancelled.
     */
    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Opens this app's page in system settings; the result returns to onActivityResult under
     * request code 0xFFFE. If no activity handles the intent, the error is only
     * printed.
     */
    public void openAppSettings(DialogInterface dialog, int which) {
        try {
            Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(appSettings, 0xFFFE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * listener is non-null here, because the dialog is built only after onRequestPermissionsResult
     * has checked it.
     */
    public void onDialogCancelled(DialogInterface dialog) {
        listener.onCancelled();
    }

    public boolean onActivityResult(int requestCode) {
        if (listener == null)
            return false;

        if (requestCode == 0xFFFE) {
            List<String> deniedPermissions = new ArrayList<>();
            // Checks the whole stored list, since the user may have changed any of these
            // permissions in settings.
            for (String permission : pendingPermissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.isEmpty()) {
                listener.onGranted();
            } else {
                // Still-missing permissions are asked for again; another denial brings the
                // settings dialog back.
                ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[0]), 0xFFFF);
            }
            return true;
        }
        return false;
    }

    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (listener == null)
            return false;

        if (requestCode == 0xFFFF) {
            List<String> deniedPermissions = new ArrayList<>();
            // permissions and grantResults are parallel arrays; for example, [CAMERA,
            // RECORD_AUDIO] with [PERMISSION_GRANTED, PERMISSION_DENIED] leaves only RECORD_AUDIO
            // in the denied list.
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (deniedPermissions.isEmpty()) {
                listener.onGranted();
            } else {
                // setCancelable(false) stops back presses and outside taps from closing the
                // dialog, so onDialogCancelled runs only from the cancel button.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                        .setTitle(title)
                        .setMessage(message != null ? message : activity.getString(R.string.permissions_deny_message))
                        .setPositiveButton(R.string.ok, this::openAppSettings)
                        .setCancelable(false)
                        .setOnCancelListener(this::onDialogCancelled);
                if (showSettingsButton) {
                    builder.setNegativeButton(R.string.cancel, PermissionRequester::cancelDialog);
                }
                builder.show();

            }
            return true;
        }
        return false;
    }

    @SuppressWarnings("unused")
    public void requestPermissions(PermissionCallback listener, String... permissions) {
        // A null listener becomes a no-op one, so the callbacks never need null checks.
        if (listener == null) {
            listener = new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {

                }

                @Override
                public void onCancelled() {

                }
            };
        }
        this.listener = listener;

        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            this.listener.onGranted();
        } else {
            // Every requested permission, not only the denied ones, is kept for the recheck after
            // settings.
            Collections.addAll(pendingPermissions, permissions);
            // Only the still-denied permissions go to the system dialog. Its answer comes back to
            // onRequestPermissionsResult under request code 0xFFFF (FragmentActivity accepts
            // only 16-bit request codes).
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[0]), 0xFFFF);
        }
    }

    @SuppressWarnings("unused")
    public void setShowSettingsButton(boolean val) {
        showSettingsButton = val;
    }
}
