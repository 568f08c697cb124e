/*
 * Records calls automatically from a foreground service that watches the phone's call state.
 * onCreate registers a PhoneStateListener, and onDestroy removes it. The listener turns state
 * changes into startIncomingRecording, startOutgoingRecording or stopRecording. The first two
 * check the call-record preference, and in contacts-only mode the contacts database, before
 * startRecording saves and maximises the voice-call volume and starts the Recorder thread.
 * Recorder callbacks post notification id 1 in the same group as the id 13 summary. The static
 * helpers start or stop the service according to preference, permissions and running state, and on
 * Android 9 coordinate it with RecorderServiceQ.
 */
package com.ralroza.callrecorder.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.activity.PermissionsActivity;
import com.ralroza.callrecorder.receiver.LocalActionReceiver;

import app.callrecorder.core.AppPreferences;
import app.callrecorder.core.ContactLookup;
import app.callrecorder.core.FavoriteDb;
import app.callrecorder.core.PermissionRequester;
import app.callrecorder.core.Recorder;
import app.callrecorder.core.RecordUtils;

import java.io.File;
import java.util.Calendar;

/***
 * Background service that listens for call state changes to record phone calls
 **/

public class RecorderServiceP extends Service implements Recorder.RecorderListener {
    /**
     * Uses the same convention as in RecorderService: 0 means no volume is saved, and it is
     * cleared again in onStopped and onFinished.
     */
    public int savedVolume;
    public Recorder recorder;
    /**
     * Last call state handled. It starts at 0, which equals TelephonyManager.CALL_STATE_IDLE.
     */
    public int callState;
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // A repeated report of the same state is ignored, so each transition is acted on once.
            if (callState == state) {
                return;
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // IDLE straight after RINGING is an unanswered call, so nothing was started
                    // and nothing is stopped.
                    if (callState != TelephonyManager.CALL_STATE_RINGING) {
                        stopRecording();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // IDLE → RINGING → OFFHOOK is an answered incoming call (type 0), while IDLE →
                    // OFFHOOK is an outgoing call (type 1).
                    if (callState == TelephonyManager.CALL_STATE_RINGING) {
                        startIncomingRecording(phoneNumber);
                    } else {
                        startOutgoingRecording(phoneNumber);
                    }
                    break;
                default:
                    break;
            }
            // Stored after the switch, so it overrides the IDLE that stopRecording writes.
            callState = state;
        }
    };

    public RecorderServiceP() {
    }

    public static boolean isAndroidPie() {
        // True only on API 28 exactly, not on later versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the running services by class name to avoid duplicate starts and stops.
     */
    public static boolean isServiceRunning(Context context) {
        final String serviceName = RecorderServiceP.class.getName();
        final ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void start(@NonNull Context context) {
        // Check settings from preferences, return if "no record option"
        final String callMode = AppPreferences.getString(AppPreferences.PrefKeys.callRecord,
                AppPreferences.PrefValues.valueRecordAll);
        // The preference defaults to recording every call. The "no record" mode never starts the
        // service.
        if (AppPreferences.PrefValues.valueNoRecord.equals(callMode)) {
            return;
        }

        // Check required permissions
        final boolean hasPermissions = PermissionRequester.hasAllPermissions(context,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // All six permissions must be granted. Otherwise the service silently does not start.
        if (hasPermissions && !isServiceRunning(context)) {
            ContextCompat.startForegroundService(context, new Intent(context,
                    RecorderServiceP.class));
        }
    }

    public static void stop(@NonNull Context context) {
        if (isServiceRunning(context)) {
            context.stopService(new Intent(context, RecorderServiceP.class));
        }
    }

    /**
     * This service is the call-state recorder only on Android 9.
     */
    public static boolean isActive() {
        return isAndroidPie();
    }

    // On Android 9 the accessibility connector (RecorderServiceQ) and this service are kept
    // exclusive: enabling the connector stops this service, losing it starts this service again.
    public static void onAppConnectorEnabled(@NonNull Context context) {
        if (isActive()) {
            stop(context);
        }
    }

    public static void onAppConnectorDisabled(@NonNull Context context) {
        if (isActive()) {
            start(context);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        recorder = new Recorder(this, new Handler());
        recorder.setListener(this);

        // Create notification channel
        NotificationManager notifyManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        // notifyManager is fetched outside the version check because it is also needed at the
        // notify below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifyManager.getNotificationChannel("com.ralroza.callrecorder.channel") == null) {
                final NotificationChannel channel = new NotificationChannel(
                        "com.ralroza.callrecorder.channel", getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(getString(R.string.app_desc));
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notifyManager.createNotificationChannel(channel);
            }
        }

        // This is the group summary with id 13. The per-call notifications with id 1 join the same
        // group beneath it. Tapping it opens PermissionsActivity with request code 2.
        final Notification notification = new NotificationCompat.Builder(
                getApplicationContext(), "com.ralroza.callrecorder.channel")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_desc))
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(),
                        2, new Intent(getApplicationContext(),
                                PermissionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK), 0))
                .setSmallIcon(R.drawable.ic_notification_recorder)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .setGroup("com.ralroza.callrecorder.group")
                .setGroupSummary(true)
                .build();
        startForeground(13, notification);
        // The foreground notification is also posted directly under the same id 13.
        notifyManager.notify(13, notification);

        // Register call state listener
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
                phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        // A call still being recorded is stopped, and its volume restored.
        stopRecording();
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
                phoneStateListener, PhoneStateListener.LISTEN_NONE);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stop extra comes from the onStarted notification. It ends only the current
        // recording, and the service keeps listening for calls.
        if (intent != null && intent.getBooleanExtra("stop_record", false)) {
            stopRecording();
        }

        // Returns the base Service result, which is sticky, unlike the START_NOT_STICKY used by
        // RecorderService.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStarted() {
        final Intent intent = new Intent(getApplicationContext(), RecorderServiceP.class);
        intent.putExtra("stop_record", true);

        final NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 keeps this separate from the id 13 summary, so the summary stays while per-call
        // notifications replace one another.
        manager.notify(1,
                new NotificationCompat.Builder(getApplicationContext(), "com.ralroza.callrecorder.channel")
                        .setContentIntent(PendingIntent.getService(getApplicationContext(),
                                0, intent, 0))
                        .setContentTitle(getString(R.string.recording_this_call))
                        .setContentText(getString(R.string.tap_to_stop))
                        .setSmallIcon(R.drawable.ic_notification_recorder)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setGroup("com.ralroza.callrecorder.group")
                        .build());
    }

    @Override
    public void onStopped() {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(
                AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
        savedVolume = 0;
        // A stopped recording counts as failed, and its partial file is deleted.
        if (recorder.getFile() != null && recorder.getFile().exists()) {
            //noinspection ResultOfMethodCallIgnored
            recorder.getFile().delete();
        }

        final NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1,
                new NotificationCompat.Builder(getApplicationContext(), "com.ralroza.callrecorder.channel")
                        .setContentTitle(getString(R.string.error))
                        .setContentText(getString(R.string.can_not_recoding))
                        .setSmallIcon(R.drawable.ic_notification_recorder)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setGroup("com.ralroza.callrecorder.group")
                        .build());
    }

    @Override
    public void onFinished() {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(
                AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
        savedVolume = 0;
        // Only an existing file is loaded and broadcast as a finished record.
        if (recorder.getFile() != null && recorder.getFile().exists()) {
            LocalActionReceiver.notifyRecordingFinished(getApplicationContext(),
                    RecordUtils.loadRecord(getApplicationContext(), recorder.getFile()));
        }

        final Intent intent = new Intent(getApplicationContext(), PermissionsActivity.class);
        intent.putExtra("play_last_recording", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        final NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 1 differs from the 2 used in onCreate. PendingIntent equality ignores
        // extras, so reusing 2 would match the onCreate intent, which lacks play_last_recording.
        manager.notify(1,
                new NotificationCompat.Builder(getApplicationContext(), "com.ralroza.callrecorder.channel")
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(),
                                1, intent, 0))
                        .setContentTitle(getString(R.string.recording_finished))
                        .setContentText(getString(R.string.tap_to_view))
                        .setSmallIcon(R.drawable.ic_notification_recorder)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setGroup("com.ralroza.callrecorder.group")
                        .build());
    }

    /**
     * The volume is restored here right away, and again in onStopped or onFinished, which also
     * clear savedVolume. callState is reset to IDLE even when nothing was recording.
     */
    public final void stopRecording() {
        if (recorder.isRecording()) {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            am.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            recorder.requestStop();
        }
        callState = TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * The "all" and "incoming" modes record as type 0. The contacts mode records only when the
     * formatted number is in FavoriteDb. Any other mode records nothing.
     */
    public final void startIncomingRecording(String number) {
        // Check settings from preferences
        final String callMode = AppPreferences.getString(AppPreferences.PrefKeys.callRecord,
                AppPreferences.PrefValues.valueRecordAll);
        if (AppPreferences.PrefValues.valueRecordAll.equals(callMode)
                || AppPreferences.PrefValues.valueRecordIncoming.equals(callMode)) {
            // Start recording
            startRecording(number, 0);
        } else if (AppPreferences.PrefValues.valueRecordContacts.equals(callMode)) {
            // Check whether it is a contact or not
            final String contactNumber = ContactLookup.formatPhoneNumber(number);
            if (FavoriteDb.isContact(contactNumber)) {
                // Start recording
                startRecording(number, 0);
            }
        }
    }

    /**
     * Mirrors startIncomingRecording with "outgoing" in place of "incoming" and type 1.
     */
    public final void startOutgoingRecording(String number) {
        // Check settings from preferences
        final String callMode = AppPreferences.getString(AppPreferences.PrefKeys.callRecord,
                AppPreferences.PrefValues.valueRecordAll);
        if (AppPreferences.PrefValues.valueRecordAll.equals(callMode)
                || AppPreferences.PrefValues.valueRecordOutgoing.equals(callMode)) {
            // Start recording
            startRecording(number, 1);
        } else if (AppPreferences.PrefValues.valueRecordContacts.equals(callMode)) {
            // Check whether it is a contact or not
            final String contactNumber = ContactLookup.formatPhoneNumber(number);
            if (FavoriteDb.isContact(contactNumber)) {
                // Start recording
                startRecording(number, 1);
            }
        }
    }

    /***
     * Starts recording the call into a file named by number, type and time
     */

    public final void startRecording(String number, int recordType) {
        // Nothing happens, not even a volume change, while RecorderServiceQ reports itself
        // enabled.
        if (RecorderServiceQ.isServiceEnabled(this)) {
            return;
        }

        final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The volume is saved only once per recording, so a second start does not save the already
        // maximised volume.
        if (savedVolume == 0) {
            savedVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }

        // Unlike in RecorderService, the volume is raised to maximum even when a recording is
        // already running.
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(
                AudioManager.STREAM_VOICE_CALL), 0);

        // For example, number 12345, type 1 and time 1234 give "12345_1_1234.mp3". An active
        // recording is not replaced.
        if (!recorder.isRecording()) {
            recorder.setOutputFile(new File(RecordUtils.getRecordDir(),
                    number + "_"
                            + recordType + "_"
                            + Calendar.getInstance().getTimeInMillis() + ".mp3"));

            recorder.startRecordingThread();
        }
    }
}
