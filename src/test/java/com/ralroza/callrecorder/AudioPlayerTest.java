/*
 * Robolectric tests of the recording player activity. Each test writes a recording through the
 * RecordingsTest helpers and registers its length with ShadowMediaPlayer, so the host player can
 * prepare it. It then opens the player from the recordings list or from a notification intent, and
 * follow returns the AudioPlayer that was started. Playback time moves only when wait advances the
 * paused main looper, and that also drives the time labels and the seek bar. The first test has to
 * keep its order, because each step starts from the position and play state the previous step left
 * behind.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralroza.callrecorder.activity.AudioPlayer;
import com.ralroza.callrecorder.activity.MainActivity;
import com.ralroza.callrecorder.activity.PermissionsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import app.callrecorder.core.RecordUtils;

/** The player of a recording, from the list and from the finished-recording notification. */
public class AudioPlayerTest extends AppTest {

    /** What the host's media player can read of that file: its length. */
    void playable(File file, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("file://" + file.getPath())),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    static void wait(int millis) {
        // Moves the looper's clock forward by millis and runs everything that falls due, including
        // the player's progress updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(AudioPlayer player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** The user's finger put down and lifted at the middle of the bar. */
    static void dragToMiddle(SeekBar bar) {
        // Finds the centre of the track, between the paddings. For example, width 200 with padding
        // 10 on each side gives 10 + 180 / 2 = 100.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same x, 50 ms apart, act as a tap that moves the thumb to
        // that point. The idle call then runs whatever the seek posted.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle();
    }

    @Test
    public void playsPausesSeeksShowsTimesAndPausesOnFocusLoss() throws Exception {
        // Makes the number resolve to a contact, so the name label reads "Alice - 555-0100".
        RecordingsTest.contacts("Alice", "555-0100");
        // The 65000 ms length shows as 01:05, and the mid-bar seek below works out to 32500.
        playable(RecordingsTest.writeRecord("5550100", 0, System.currentTimeMillis() - 1000, 65000), 65000);
        MainActivity main = RecordingsTest.openRecordings(this);
        RecordingsTest.row(main, 0, 1).performClick();
        AudioPlayer player = follow(main, AudioPlayer.class);

        assertEquals("Alice - 555-0100 00:00 01:05", text(player, R.id.record_name) + " "
                + text(player, R.id.mp_time_current) + " " + text(player, R.id.mp_time_duration));
        assertTrue(player.mediaPlayer.isPlaying());
        // At 3500 ms the label shows 00:03, so seconds are cut off and not rounded.
        wait(3500);
        assertEquals("00:03", text(player, R.id.mp_time_current));
        player.findViewById(R.id.mp_button).performClick();
        assertFalse(player.mediaPlayer.isPlaying() || player.findViewById(R.id.mp_button).isSelected());
        dragToMiddle(player.findViewById(R.id.mp_seek_bar));
        // Half of 65000 is 32500, which shows as 00:32 and comes from the seek while paused.
        assertEquals("00:32 32500", text(player, R.id.mp_time_current) + " " + player.mediaPlayer.getCurrentPosition());

        player.findViewById(R.id.mp_button).performClick();
        assertTrue(player.mediaPlayer.isPlaying() && player.findViewById(R.id.mp_button).isSelected());
        // Calls the listener of the app's last audio focus request directly. A transient loss must
        // both pause playback and deselect the button.
        shadowOf((AudioManager) app.getSystemService(AudioManager.class)).getLastAudioFocusRequest()
                .listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.mediaPlayer.isPlaying() || player.findViewById(R.id.mp_button).isSelected());
        player.findViewById(R.id.mp_button).performClick();
        // Playback resumes at 32500, and 40000 ms is more than the 32500 left, so it runs to the
        // end. Time and progress stay at the full 65000 and the button turns off.
        wait(40000);
        assertEquals("01:05 65000", text(player, R.id.mp_time_current) + " "
                + ((SeekBar) player.findViewById(R.id.mp_seek_bar)).getProgress());
        assertFalse(player.findViewById(R.id.mp_button).isSelected());
    }

    @Test
    public void unreadableFileShowsErrorAndClosesPlayer() throws Exception {
        // The file is never made playable, so the player cannot be created. It shows the error
        // toast and finishes.
        RecordingsTest.writeRecord("5550100", 0, System.currentTimeMillis() - 1000, 65000);
        MainActivity main = RecordingsTest.openRecordings(this);
        RecordingsTest.row(main, 0, 1).performClick();

        AudioPlayer player = follow(main, AudioPlayer.class);

        assertEquals(app.getString(R.string.msg_error_create_player), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void finishedRecordingNotificationPlaysLastRecordingInItsTab() throws Exception {
        long now = System.currentTimeMillis();
        // Two recordings. Only the newer one, written at now - 1000, counts as last, and only it
        // is made playable.
        RecordingsTest.writeRecord("5550100", 0, now - 60000, 3000);
        File last = RecordingsTest.writeRecord("5550199", 1, now - 1000, 3000);
        playable(last, 3000);
        // The content intent of the finished-recording notification
        Intent tap = new Intent(app, PermissionsActivity.class).putExtra("play_last_recording", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        MainActivity main = RecordingsTest.openRecordings(this, tap);

        // The tap moves the pager to item 2, the tab that holds the last recording.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        AudioPlayer player = follow(main, AudioPlayer.class);
        // The player got the last recording's path as its extra, not the older file's.
        assertEquals(last.getPath(), RecordUtils.getRecordExtra(player.getIntent()).getPath());
        assertTrue(player.mediaPlayer.isPlaying());
    }
}
