/*
 * Runs the start chain with every permission granted. PermissionsActivity hands off to
 * SplashActivity, whose btn_cancel click must store show_setup_password as false before the
 * hand-off to MainActivity. MainActivity must then show its four tabs and hide loading_layout.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.ralroza.callrecorder.activity.MainActivity;
import com.ralroza.callrecorder.activity.PermissionsActivity;
import com.ralroza.callrecorder.activity.SplashActivity;

import org.junit.Test;

import app.callrecorder.core.AppPreferences;

/** The launcher passes the permission and PIN gates to the recordings screen. */
public class StartTest extends AppTest {
    @Test
    public void launcherReachesRecordingsWhenGrantedAndPinPromptSkipped() {
        grantAll();
        PermissionsActivity permissions = start(PermissionsActivity.class);
        SplashActivity splash = follow(permissions, SplashActivity.class);
        splash.findViewById(R.id.btn_cancel).performClick();
        // The default of true makes a missing key fail here, so the click must have stored false.
        assertFalse(AppPreferences.getBoolean("show_setup_password", true));
        MainActivity main = follow(splash, MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(4, tabs.getTabCount());
        assertEquals(View.GONE, main.findViewById(R.id.loading_layout).getVisibility());
    }
}
