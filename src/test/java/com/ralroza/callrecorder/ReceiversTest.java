/*
 * Checks the app's reactions to the boot-completed and package-replaced broadcasts, sent only to
 * this package and followed by a looper run. At boot the result depends on the app connector: off,
 * notification 11 points to PermissionsActivity; otherwise RecorderServiceP, listed as running, is
 * stopped. The update receiver is found among the registered receivers, and its billingClient
 * field shows whether a new purchase check began: one per update until the billing_2_updated
 * preference is true.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.ralroza.callrecorder.activity.PermissionsActivity;
import com.ralroza.callrecorder.receiver.AppUpdateReceiver;
import com.ralroza.callrecorder.service.RecorderServiceP;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import app.callrecorder.core.AppPreferences;
import app.promo.RemoteConfigHelper;

/** The boot and app-update receivers. */
public class ReceiversTest extends AppTest {

    Notification notification(int id) {
        // Returns null when no notification with this id is posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    void broadcast(String action) {
        // setPackage keeps the broadcast inside this app; idle lets the receivers run before the
        // test checks.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        idle();
    }

    @Test
    public void bootWithoutAppConnectorAsksToEnableIt() {
        grantAll();
        enableAppConnector(false);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Id 11 is the request to turn the connector on; its full-screen intent opens
        // PermissionsActivity.
        Notification ask = notification(11);
        assertEquals(app.getString(R.string.accessibility_service_name), ask.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(PermissionsActivity.class.getName(), shadowOf(ask.fullScreenIntent).getSavedIntent().getComponent().getClassName());
    }

    /** With the connector on, the Android 9 call-state service stands aside; nothing is asked. */
    @Test
    public void bootWithAppConnectorStopsPieService() {
        grantAll();
        // The receiver only sees RecorderServiceP as running through this service list.
        RecordingServiceTest.running(RecorderServiceP.class);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(RecorderServiceP.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // No connector request is posted when the connector is on.
        assertNull(notification(11));
    }

    /** No store answers here: the check stays open (unpaid) and runs again on the next update. */
    @Test
    public void appUpdateRechecksPurchaseUntilDone() {
        grantAll();
        AppUpdateReceiver receiver = null;
        // Scans the registered receivers for the AppUpdateReceiver instance; the last match is
        // kept.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            if (r instanceof AppUpdateReceiver) {
                receiver = (AppUpdateReceiver) r;
            }
        }
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        BillingClient first = receiver.billingClient;
        assertNotNull(first);
        // No billing store answers in the test, so the client never becomes ready and the flag
        // stays false.
        assertFalse(first.isReady());
        assertFalse(AppPreferences.getBoolean("billing_2_updated", false));
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        BillingClient second = receiver.billingClient;
        // While the flag is false each update builds a new client.
        assertFalse(first == second);

        // Once the flag is true an update keeps the existing client.
        AppPreferences.putBoolean("billing_2_updated", true);
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertSame(second, receiver.billingClient);
        assertFalse(RemoteConfigHelper.isProVersionPurchased(app));
    }
}
