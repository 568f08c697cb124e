/*
 * Static checks read whether the user enabled this accessibility service, gated on API level; the
 * service instance does nothing with events and acts only in its connect and unbind callbacks,
 * which hand the Pie work to RecorderServiceP.
 */
package com.ralroza.callrecorder.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

/***
 * The "app connector": an accessibility service that records nothing itself. While the user keeps
 * it enabled, calls are still recorded by RecorderService, whose Recorder then takes the
 * voice-recognition source, and on Android 9 RecorderServiceP stands aside.
 **/

public class RecorderServiceQ extends AccessibilityService {

    /**
     * Q is API 29; this check is separate from isAppConnectorSupported, which starts at API 28.
     */
    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The connector is offered from Android 9 on.
     */
    public static boolean isAppConnectorSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isAppConnectorEnabled(@NonNull Context context) {
        // Short-circuits on the API level, so below API 28 the secure setting is not even read.
        return isAppConnectorSupported() && isServiceEnabled(context);
    }

    /**
     * True when this service is among the colon-separated components of the secure setting
     * ENABLED_ACCESSIBILITY_SERVICES, in full or short form.
     */
    public static boolean isServiceEnabled(@NonNull Context context) {
        String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting is null or empty when no accessibility service is on; both count as
        // disabled.
        if (TextUtils.isEmpty(enabledServices)) {
            return false;
        }
        ComponentName self = new ComponentName(context, RecorderServiceQ.class);
        for (String service : enabledServices.split(":")) {
            // unflattenFromString accepts both pkg/.Class and pkg/full.Class forms and returns
            // null for a malformed entry, which never equals self.
            if (self.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    /**
     * On Pie the connector and RecorderServiceP are kept exclusive: the connector coming up stops
     * RecorderServiceP, and losing it starts RecorderServiceP again.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        if (RecorderServiceP.isAndroidPie()) {
            RecorderServiceP.stop(this);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (RecorderServiceP.isAndroidPie()) {
            // Runs before super.onUnbind; the value returned is super's, so this override changes
            // nothing about rebinding.
            RecorderServiceP.start(this);
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
