/*
 * Drives call recording with phone-state broadcasts and a fake microphone, then checks the MP3
 * files, notifications and recording lists. microphone installs a source that serves a fixed
 * number of tone samples and then empty reads. The recorder thread drains it while await sleeps,
 * polls and runs the main looper. runService stands in for the system: it checks the requested
 * intent, marks the service as running and starts it. record waits until the source is drained,
 * destroys the service as a call end would, and waits for notification 13 to read finished or
 * error. The static fields and the receiver's call state are shared between tests and reset in
 * endCall and microphone.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;

import com.ralroza.callrecorder.activity.MainActivity;
import com.ralroza.callrecorder.fragment.RecordingsFragment;
import com.ralroza.callrecorder.receiver.CallBroadcastReceiver;
import com.ralroza.callrecorder.service.RecorderService;
import com.ralroza.callrecorder.service.RecorderServiceP;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.callrecorder.core.AppPreferences;
import app.callrecorder.core.ContactLookup;
import app.callrecorder.core.FavoriteDb;

/** Phone-state broadcasts start and stop RecorderService, which writes the call as MP3. */
public class RecordingServiceTest extends AppTest {
    /** The AudioRecords the app opened, and the samples the host's microphone has still to give. */
    static final List<AudioRecord> opened = new ArrayList<>();
    /**
     * Shared with the recorder's reading thread, hence atomic; it falls to 0 once the whole tone
     * has been read.
     */
    static final AtomicInteger unread = new AtomicInteger();

    @After
    public void endCall() {
        // The receiver keeps the call in static fields, which outlive the test's application.
        CallBroadcastReceiver.phoneNumber = null;
        // Back to idle, so the next test's first state change starts a new call.
        CallBroadcastReceiver.lastState = TelephonyManager.EXTRA_STATE_IDLE;
    }

    /** The host's microphone: a tone of this many 16-bit samples, then nothing more. */
    static void microphone(int samples) {
        // Cleared so opened.get(0) is the first AudioRecord of the current test.
        opened.clear();
        unread.set(samples);
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Hands out at most what is left: with 1000 samples left, a read of 4096 returns
                // 1000 and later reads return 0.
                int n = Math.min(size, unread.get());
                for (int i = 0; i < n; i++) {
                    // A sine of amplitude 8000, well within the 16-bit range, with a period of
                    // about 50 samples; the phase starts again with every read.
                    data[offset + i] = (short) (8000 * Math.sin(i / 8.0));
                }
                unread.addAndGet(-n);
                // On an empty read the sleep keeps a recorder that polls in a loop from spinning.
                if (n == 0) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ignored) {
                    }
                }
                return n;
            }
        };
        // Every AudioRecord gets the same source, so all of them draw on the one unread count.
        ShadowAudioRecord.setSourceProvider(record -> {
            opened.add(record);
            return source;
        });
    }

    static void phone(String state, String incomingNumber) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        // Without a number the extra is left out, as the system does for later states of a call.
        if (incomingNumber != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    /**
     * The outgoing-call broadcast comes before the off-hook state, so the app already has the
     * dialled number when the call starts.
     */
    static void dial(String number) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
    }

    /** The system starts the service the app asked for; until destroyed it is listed as running. */
    static <T extends Service> ServiceController<T> runService(Class<T> type, Intent intent) {
        // Fails if the app asked for another service; running makes the app see it as active, and
        // startCommand passes flags 0 and start id 1.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        running(type);
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /**
     * Replaces the whole running list; called with no arguments it empties it, as after a service
     * ends.
     */
    static void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> type : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), type);
            list.add(info);
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(list);
    }

    /** Lets the recorder's thread work, delivering what it posts to the main looper. */
    static void await(BooleanSupplier done) {
        // Gives up after 60 s; each turn sleeps 10 ms for the recorder thread, then runs what it
        // posted to the main looper.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            idle();
        }
        // One more run, so work posted just as the condition turned true is delivered too.
        idle();
    }

    static String title(int notificationId) {
        Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(
                NotificationManager.class)).getNotification(notificationId);
        // Null when nothing is posted under the id; a missing title becomes the text "null".
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Records what the microphone gives through a started RecorderService, stopped as a call end would. */
    static File record(ServiceController<RecorderService> service) {
        // The file is taken while the service is alive, because the caller checks it after the
        // service is destroyed.
        File mp3 = service.get().recorder.getFile();
        String finished = RuntimeEnvironment.getApplication().getString(R.string.recording_finished);
        String error = RuntimeEnvironment.getApplication().getString(R.string.error);
        // && binds tighter than ||: wait until recording with the tone fully read, or until the
        // error notification shows.
        await(() -> service.get().recorder.isRecording() && unread.get() == 0 || error.equals(title(13)));
        service.destroy();
        // The service no longer counts as running once destroyed.
        running();
        await(() -> finished.equals(title(13)) || error.equals(title(13)));
        return mp3;
    }

    /**
     * Finds a list by its type; by the tests' own checks, an incoming recording shows in -1 and 0
     * and not in 1.
     */
    static RecordingsFragment tab(MainActivity main, int type) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (((RecordingsFragment) f).type == type) {
                return (RecordingsFragment) f;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void answeredCallIsRecordedToMp3AndAddedToOpenLists() {
        grantAll();
        MainActivity main = SettingsTest.openMain();
        // 44100 samples, one second at the 44.1 kHz rate that the stereo test's 2 * 44100 also
        // assumes.
        microphone(44100);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Intent started = shadowOf(app).getNextStartedService();
        // Type 0 marks an incoming call and 1 an outgoing one; the name prefix below repeats it.
        assertEquals(0, started.getIntExtra("recording_type", -1));
        ServiceController<RecorderService> service = runService(RecorderService.class, started);
        File mp3 = service.get().recorder.getFile();
        assertTrue(mp3.getName().startsWith("5551234_0_"));
        // Waits until the whole second has been read before the call ends.
        await(() -> unread.get() == 0);
        assertEquals(app.getString(R.string.recording_this_call), title(13));
        // Android 10 and later: the automatic source is voice recognition.
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, opened.get(0).getAudioSource());
        // Gives the file a 1000 ms duration for the metadata reader, which the incoming list shows
        // below.
        ShadowMediaMetadataRetriever.addMetadata(mp3.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");

        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The idle state makes the app ask for the service to stop; record then destroys it.
        assertEquals(RecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        record(service);
        assertEquals(app.getString(R.string.recording_finished), title(13));
        // One second of mono at 128 kbps: about 16000 bytes.
        assertTrue(mp3.length() + " bytes", mp3.length() > 15000 && mp3.length() < 19000);
        assertEquals(mp3.getPath(), tab(main, -1).adapter.records.get(0).getPath());
        assertEquals(mp3.getPath(), tab(main, 0).adapter.records.get(0).getPath());
        assertEquals(1000, tab(main, 0).adapter.records.get(0).getDuration());
        assertTrue(tab(main, 1).adapter.records.isEmpty());
    }

    /** Which calls start the recorder in each call-record mode (5551234 is a chosen contact). */
    @Test
    public void recordModeDecidesWhichCallsAreRecorded() {
        grantAll();
        // The number is stored as the app formats it, so the lookup of the incoming call matches.
        FavoriteDb.addContacts(Collections.singletonList(ContactLookup.formatPhoneNumber("5551234")));
        // Each expected value is the recording_type as text, or null when that call must start no
        // service.
        String[][] cases = {
                // mode, incoming from contact, outgoing to a stranger
                {"record_all", "0", "1"},
                {"record_incoming", "0", null},
                {"record_outgoing", null, "1"},
                {"record_contacts", "0", null},
                {"no_record", null, null}};
        for (String[] c : cases) {
            AppPreferences.putString(AppPreferences.PrefKeys.callRecord, c[0]);
            phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
            phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
            // Pops the next started service, null if this call started none.
            Intent in = shadowOf(app).getNextStartedService();
            phone(TelephonyManager.EXTRA_STATE_IDLE, null);
            dial("5550000");
            Intent out = shadowOf(app).getNextStartedService();
            phone(TelephonyManager.EXTRA_STATE_IDLE, null);
            // "" + the int extra turns it into text to compare with the table; the mode is the
            // failure message.
            assertEquals(c[0], c[1], in == null ? null : "" + in.getIntExtra("recording_type", -1));
            assertEquals(c[0], c[2], out == null ? null : "" + out.getIntExtra("recording_type", -1));
        }
    }

    /** The file is named after the other party, however the number arrives. */
    @Test
    public void recordingIsNamedAfterTheCallsOwnNumber() {
        grantAll();
        // No samples: the recorder gets only empty reads, so record waits on isRecording alone.
        microphone(0);
        // A missed call leaves no number behind for the next one.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        // Ringing then idle without answering: the next call must not be named 5550001.
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550002");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNameAndEndCall("5550002_0_");
        // Outgoing: the dialled number.
        dial("5550003");
        assertNameAndEndCall("5550003_1_");
        // The broadcast carries no number: it comes to the phone-state listener.
        phone(TelephonyManager.EXTRA_STATE_RINGING, null);
        // The number reaches the app through the phone-state listener only, not the broadcast.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550004");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNameAndEndCall("5550004_0_");
    }

    void assertNameAndEndCall(String prefix) {
        // The name is read before the idle state ends the call, then record lets the recording
        // finish.
        ServiceController<RecorderService> service = runService(RecorderService.class, shadowOf(app).getNextStartedService());
        String name = service.get().recorder.getFile().getName();
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(name, name.startsWith(prefix));
        record(service);
    }

    /** Stereo: the recorder's interleaved samples are one second of sound, not two. */
    @Test
    public void stereoRecordingLastsAsLongAsTheCall() {
        grantAll();
        // Two channels: the source's shorts are interleaved, so 2 * 44100 shorts are 44100 frames,
        // one second.
        AppPreferences.putString(AppPreferences.PrefKeys.audioChannel, "2");
        microphone(2 * 44100);
        File mp3 = record(runService(RecorderService.class, new Intent(app, RecorderService.class).putExtra("recording_type", 1)));
        assertEquals(2, opened.get(0).getChannelCount());
        assertEquals(app.getString(R.string.recording_finished), title(13));
        // Same size bounds as the mono second, which proves the length counts frames, not shorts.
        assertTrue(mp3.length() + " bytes", mp3.length() > 15000 && mp3.length() < 19000);
    }

    /** A record folder that cannot be written: the error is shown and no partial file stays. */
    @Test
    public void recordingThatCannotBeWrittenEndsInError() throws Exception {
        grantAll();
        // A plain file in place of the folder, so nothing can be created inside it.
        File notAFolder = new File(app.getFilesDir(), "calls.txt");
        assertTrue(notAFolder.createNewFile());
        AppPreferences.putString(AppPreferences.PrefKeys.recordPath, notAFolder.getPath());
        microphone(1000);
        ServiceController<RecorderService> service = runService(RecorderService.class, new Intent(app, RecorderService.class).putExtra("recording_type", 0));
        await(() -> app.getString(R.string.error).equals(title(13)));
        // The partial MP3 is gone and the service has left the foreground.
        assertFalse(service.get().recorder.getFile().exists());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    /** A call that ends while the microphone opens still stops; a failing microphone is given back. */
    @Test
    public void recordingStopsOnAnEarlyEndAndReleasesAFailedMicrophone() {
        grantAll();
        microphone(0);
        String finished = app.getString(R.string.recording_finished);
        String error = app.getString(R.string.error);
        // Destroyed right after start, while the microphone is still opening; the recording still
        // ends as finished.
        runService(RecorderService.class, new Intent(app, RecorderService.class).putExtra("recording_type", 0)).destroy();
        await(() -> finished.equals(title(13)) || error.equals(title(13)));
        assertEquals(finished, title(13));

        // A source that throws on its first read.
        ShadowAudioRecord.setSourceProvider(record -> {
            opened.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    throw new IllegalStateException("microphone lost");
                }
            };
        });
        runService(RecorderService.class, new Intent(app, RecorderService.class).putExtra("recording_type", 0));
        await(() -> error.equals(title(13)));
        // The failing AudioRecord is released, which leaves it uninitialized.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, opened.get(0).getState());
    }

    /**
     * RecorderServiceP (the Android 9 recorder) follows the call state itself; it stands aside
     * while the app connector is on.
     */
    @Test
    public void pieServiceRecordsCallsItHearsUnlessConnectorIsOn() {
        grantAll();
        microphone(8000);
        // Created without a start command; it reacts to call states alone.
        ServiceController<RecorderServiceP> service = Robolectric.buildService(RecorderServiceP.class).create();
        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        // Before enableAppConnector(false), off-hook starts no recording.
        assertNull(service.get().recorder.getFile());
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        enableAppConnector(false);
        callState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        File mp3 = service.get().recorder.getFile();
        // "_0_" marks the incoming call that was ringing from 5551234.
        assertTrue(mp3.getName().contains("_0_"));
        await(() -> unread.get() == 0);
        // This service reports on notification 1; id 13 stays its listening notice titled
        // app_name.
        assertEquals(app.getString(R.string.recording_this_call), title(1));
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        await(() -> app.getString(R.string.recording_finished).equals(title(1)));
        assertTrue(mp3.length() > 0);
        // It keeps listening for the next call.
        assertEquals(app.getString(R.string.app_name), title(13));
        service.destroy();
    }

    void callState(int state, String number) {
        // Sets the shadow's call state with the number, then runs the main looper so the service's
        // listener is called.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        idle();
    }
}
