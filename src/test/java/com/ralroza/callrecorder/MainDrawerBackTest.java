/*
 * Robolectric tests of the main screen's back handling. With the drawer open, back closes it and
 * shows no dialog. Otherwise back asks before exit, where the negative button stays and the
 * positive one finishes. After the user has rated, the question is no longer asked: back finishes,
 * or if the more_apps preference lists apps it offers them first, where no stays and yes leaves.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralroza.callrecorder.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.callrecorder.core.AppPreferences;

/** Back closes the drawer, else asks to exit, else (after rating) offers more apps. */
public class MainDrawerBackTest extends AppTest {
    @Test
    public void backClosesDrawerThenAsksBeforeExit() {
        grantAll();
        MainActivity main = start(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        // Kept to prove that the first back shows no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        // The close slides; one frame after it ends (the host draws none by itself).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // With the drawer closed, back shows the exit question and does not finish.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_exit),
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterRatingBackOffersMoreAppsOrCloses() {
        grantAll();
        MainActivity main = start(MainActivity.class);
        // Rating opens the store page for this package, and from then on the exit question is
        // skipped.
        main.findViewById(R.id.pref_rate_app).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        // Rated: the exit question is not asked any more; nothing else to show, back leaves.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // One app is listed. A fresh MainActivity reads the list when it starts, and the rated
        // state carries over, so back offers Notes instead of asking.
        AppPreferences.putString("more_apps", "[{\"appName\":\"Notes\",\"packageName\":\"com.example.notes\"}]");
        main = start(MainActivity.class);
        main.onBackPressed();
        idle();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        assertEquals("Notes", ((TextView) more.findViewById(R.id.ma_app_name)).getText().toString());
        // No only dismisses the dialog. A later back shows it again, and yes finishes.
        more.findViewById(R.id.btn_no).performClick();
        assertFalse(more.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        idle();
        more.findViewById(R.id.btn_yes).performClick();
        assertTrue(main.isFinishing());
    }
}
