/*
 * Shared Robolectric setup for the app's tests: before each test it takes the application and
 * makes background execution synchronous and callback dispatch Dalvik-style, and after it clears
 * static caches. Helpers stand in for system state (permissions, battery exemption, accessibility
 * setting) and for launching activities and draining the main looper.
 */
package com.ralroza.callrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.ralroza.callrecorder.service.RecorderServiceQ;

import app.callrecorder.core.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: Robolectric is the host. It creates MainApplication from the manifest
 * before each test; these helpers do what the system and the user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A permission absent from this list stays denied after grantAll.
     */
    public static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
            "android.permission.READ_CONTACTS", "android.permission.GET_ACCOUNTS",
            "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};

    public Application app;

    @Before
    public void setUpHost() {
        // Fetched per test because Robolectric builds a new Application for each one.
        app = RuntimeEnvironment.getApplication();
        // Background tasks run at once on the calling thread; their results still arrive
        // through the main looper, as on a device.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As on a device, Retrofit then hands its callbacks to the main looper (it reads this
        // once, at its first use in the run).
        System.setProperty("java.vm.name", "Dalvik");
    }

    @After
    public void tearDownHost() {
        // AppPreferences keeps its SharedPreferences in a static field that outlives this test's
        // application; cleared, the next test's MainApplication.onCreate opens its own.
        AppPreferences.preferences = null;
        // androidx FileProvider caches the roots of each authority statically; this test's
        // external storage folder goes with it, so the next test's shares resolve their own.
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
                androidx.core.content.FileProvider.class, "sCache").clear();
    }

    /** What a user who granted everything in the permission screen leaves behind. */
    public void grantAll() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Makes isIgnoringBatteryOptimizations report true for this package.
        shadowOf((PowerManager) app.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        enableAppConnector(true);
    }

    public void enableAppConnector(boolean enabled) {
        // Writes exactly the flattened form that RecorderServiceQ.isServiceEnabled parses back; an
        // empty string reads as disabled there.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                enabled ? new ComponentName(app, RecorderServiceQ.class).flattenToString() : "");
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives create, start, postCreate, resume and visible; idle then runs whatever
        // those steps posted to the main looper.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> type) {
        // The default intent names the activity explicitly and carries no extras.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity that activity asked for, checking it is of the type given. */
    public static <T extends Activity> T follow(Activity activity, Class<T> type) {
        // Takes the intent off the queue, so each call sees the next started activity; with none
        // queued next is null and the test fails with a NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    public static void idle() {
        // Runs every task already due on the main looper, including async task results and
        // Retrofit callbacks posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
