/*
 * Robolectric tests of the permission screen. The grant button requests all of PERMISSIONS, and
 * answerRequest replies with what the host grants at that moment. A denial shows a message whose
 * OK opens the app's settings page, and the row icons update when it returns. Next comes a guide
 * before the battery optimisation screen, repeated until the app is exempt. Then a guide before
 * accessibility settings, until the connector is enabled. Last, the splash starts and the screen
 * finishes. When a device has no such settings screens, both guided steps count as done.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralroza.callrecorder.activity.PermissionsActivity;
import com.ralroza.callrecorder.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The permission screen asks for what is missing, guides, and then opens the splash. */
public class PermissionsTest extends AppTest {
    /** The system answers the runtime request with what the host now grants. */
    private static void answerRequest(PermissionsActivity activity) {
        // Each result mirrors checkSelfPermission, so the answer shows whatever the test granted
        // before calling. For example, with only the first three granted, the rest come back
        // denied.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Closes the guide with its button and returns the settings screen it opened. */
    private static Intent closeGuide(Activity activity, String settingsAction) {
        // The guide's OK starts the settings screen. Its action is checked, and it is returned so
        // the test can send a result back for it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(settingsAction, settings.getAction());
        return settings;
    }

    /** The row's status icon: the denied or the granted one. */
    private static boolean shownDenied(Activity activity, int row) {
        // Index 2 of the compound drawables is the right-hand one. Icons are compared by constant
        // state, because each getDrawable call returns a separate instance that shares that state.
        Drawable icon = ((TextView) activity.findViewById(row)).getCompoundDrawables()[2];
        return icon.getConstantState().equals(activity.getDrawable(R.drawable.ic_permission_denied).getConstantState());
    }

    @Test
    public void stepsFromDenialThroughGuidesToSplash() {
        // Only the first three permissions are granted. The rest are still missing, so nothing
        // starts yet and the request comes back partly denied.
        shadowOf(app).grantPermissions(PERMISSIONS[0], PERMISSIONS[1], PERMISSIONS[2]);
        PermissionsActivity activity = start(PermissionsActivity.class);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btn_grant_permissions).performClick();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerRequest(activity);
        Dialog denial = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permissions_deny_message),
                ((TextView) denial.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shownDenied(activity, R.id.tv_microphone));
        assertTrue(shownDenied(activity, R.id.tv_contacts));

        // OK opens the app's settings page; the user grants the rest there.
        ((AlertDialog) denial).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The result from settings makes the activity check again, so the contacts row switches to
        // granted.
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, null);
        idle();
        assertFalse(shownDenied(activity, R.id.tv_contacts));

        // Not exempted from battery optimisation: the guide comes back after the settings screen.
        Intent battery = closeGuide(activity, "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        // Cancelled and still not exempt, the guide comes back before the same screen.
        shadowOf(activity).receiveResult(battery, Activity.RESULT_CANCELED, null);
        idle();
        battery = closeGuide(activity, "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        // The exemption is set before the result, so this time the flow moves on to accessibility.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(activity).receiveResult(battery, Activity.RESULT_OK, null);
        idle();

        Intent accessibility = closeGuide(activity, "android.settings.ACCESSIBILITY_SETTINGS");
        // Only with the connector enabled does the accessibility result start the splash and
        // finish.
        enableAppConnector(true);
        shadowOf(activity).receiveResult(accessibility, Activity.RESULT_OK, null);
        idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Granting everything at the first request moves on without a denial message. */
    @Test
    public void grantAtRequestShowsNoDenialAndGoesToGuide() {
        PermissionsActivity activity = start(PermissionsActivity.class);
        activity.findViewById(R.id.btn_grant_permissions).performClick();
        // Granted after the request but before the answer, so answerRequest reports everything as
        // granted and no denial message appears.
        shadowOf(app).grantPermissions(PERMISSIONS);
        answerRequest(activity);
        closeGuide(activity, "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
    }

    /** A device without the settings screens: both steps count as done and the splash opens. */
    @Test
    public void missingSettingsScreensDropTheirSteps() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // With checkActivities on, starting an intent that no activity handles fails. Both
        // settings screens are therefore unavailable, and each guide's OK counts its step as done.
        shadowOf(app).checkActivities(true);
        PermissionsActivity activity = start(PermissionsActivity.class);
        activity.findViewById(R.id.btn_grant_permissions).performClick();
        // The first OK closes the battery guide and the second closes the accessibility guide,
        // after which the splash starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
