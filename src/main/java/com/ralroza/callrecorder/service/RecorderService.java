/*
 * Records one phone call inside a foreground service. The static start launches the service with a
 * recording type only when it is not already running. onCreate builds the Recorder and a
 * persistent notification. onStartCommand saves the voice-call volume, raises it to maximum, and
 * starts a recording thread into a file named from the caller's number, the type and the current
 * time. The Recorder then reports through the listener callbacks: onStarted shows a tap-to-stop
 * notification, onStopped restores the volume, deletes the partial file and shows an error, and
 * onFinished restores the volume, announces the record and offers to open it.
 */
package com.ralroza.callrecorder.service;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.activity.PermissionsActivity;
import com.ralroza.callrecorder.receiver.CallBroadcastReceiver;
import com.ralroza.callrecorder.receiver.LocalActionReceiver;

import app.callrecorder.core.Recorder;
import app.callrecorder.core.RecordUtils;

import java.io.File;
import java.util.Calendar;

/***
 *  Background service to record phone call
 **/

public class RecorderService extends Service implements Recorder.RecorderListener {
    /**
     * Voice-call volume from before recording forced it to maximum. A value of 0 means nothing is
     * saved, so a genuinely muted stream is read again on the next start command.
     */
    public int savedVolume;
    public Recorder recorder;
    /**
     * -2 means the start intent has not been read yet. The first start command fixes the value,
     * and later commands keep it. A missing extra gives -1.
     */
    public int recordingType = -2;

    public RecorderService() {
    }

    /**
     * Scans the running services for this class name. start and stop use the result so they
     * neither launch a second copy nor stop a service that is not running.
     */
    public static boolean isServiceRunning(Context context) {
        final String serviceName = RecorderService.class.getName();
        ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A call while the service runs is ignored, and its recordingType is dropped.
     * startForegroundService obliges the service to call startForeground promptly, which onCreate
     * does.
     */
    public static void start(@NonNull Context context, int recordingType) {
        if (!isServiceRunning(context)) {
            Intent intent = new Intent(context.getApplicationContext(),
                    RecorderService.class);
            intent.putExtra("recording_type", recordingType);
            ContextCompat.startForegroundService(context.getApplicationContext(),
                    intent);
        }
    }

    /**
     * Stopping the service reaches onDestroy, which asks the recorder to stop.
     */
    public static void stop(@NonNull Context context) {
        if (isServiceRunning(context)) {
            context.getApplicationContext().stopService(new Intent(
                    context.getApplicationContext(), RecorderService.class));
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

        // The Handler is built on the thread running onCreate, which for a service is the main
        // thread, and is handed to the recorder.
        recorder = new Recorder(this, new Handler());
        recorder.setListener(this);

        // Create notification channel for Android Oreo or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifyManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only once. Later onCreate calls, and RecorderServiceP, reuse
            // the same channel id.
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

        final Notification notification = new NotificationCompat.Builder(
                getApplicationContext(), "com.ralroza.callrecorder.channel")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_desc))
                .setSmallIcon(R.drawable.ic_notification_recorder)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .setAutoCancel(false)
                .build();
        // Id 13 is reused by every later notify in this class, so each recording state replaces
        // this notification instead of adding a new one.
        startForeground(13, notification);
    }

    @Override
    public void onDestroy() {
        // Asks the recorder to end its recording before the service itself is torn down.
        recorder.requestStop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }

        // This extra comes from the notification posted in onStarted. Tapping it stops the
        // service, and onDestroy then stops the recorder.
        if (intent.getBooleanExtra("stop_record", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (recordingType == -2) {
            recordingType = intent.getIntExtra("recording_type", -1);
        }
        final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The volume is saved only when none is held. onStopped and onFinished reset it to 0 for
        // the next call.
        if (savedVolume == 0) {
            savedVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }

        // A repeated start command during a recording neither changes the volume nor opens a new
        // file.
        if (!recorder.isRecording()) {
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(
                    AudioManager.STREAM_VOICE_CALL), 0);

            // For example, number 12345, type 0 and time 1234 give the file "12345_0_1234.mp3" in
            // the record directory.
            recorder.setOutputFile(new File(RecordUtils.getRecordDir(),
                    CallBroadcastReceiver.getPhoneNumber() + "_"
                            + recordingType + "_"
                            + Calendar.getInstance().getTimeInMillis() + ".mp3"));

            recorder.startRecordingThread();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onStarted() {
        final Intent intent = new Intent(getApplicationContext(), RecorderService.class);
        intent.putExtra("stop_record", true);

        final NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id 13 as the foreground notification, so the startup text is replaced by the
        // tap-to-stop prompt.
        manager.notify(13,
                new NotificationCompat.Builder(getApplicationContext(), "com.ralroza.callrecorder.channel")
                        .setContentIntent(PendingIntent.getService(getApplicationContext(),
                                1, intent, 0))
                        .setContentTitle(getString(R.string.recording_this_call))
                        .setContentText(getString(R.string.tap_to_stop))
                        .setSmallIcon(R.drawable.ic_notification_recorder)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .build());
    }

    @Override
    public void onStopped() {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(
                AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
        // Cleared so the next recording saves the volume afresh.
        savedVolume = 0;
        // A stopped recording is treated as failed, so its partial file is removed.
        if (recorder.getFile() != null && recorder.getFile().exists()) {
            //noinspection ResultOfMethodCallIgnored
            recorder.getFile().delete();
        }

        // Removes the ongoing foreground notification. The error posted next under id 13 is then
        // an ordinary, auto-cancelling notification.
        stopForeground(true);

        final NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(13,
                new NotificationCompat.Builder(getApplicationContext(), "com.ralroza.callrecorder.channel")

                        .setContentTitle(getString(R.string.error))
                        .setContentText(getString(R.string.can_not_recoding))
                        .setSmallIcon(R.drawable.ic_notification_recorder)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .build());
    }

    @Override
    public void onFinished() {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(
                AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
        savedVolume = 0;
        if (recorder.getFile() != null && recorder.getFile().exists()) {
            // Only an existing file is loaded into a record and broadcast.
            LocalActionReceiver.notifyRecordingFinished(getApplicationContext(),
                    RecordUtils.loadRecord(getApplicationContext(), recorder.getFile()));
        }

        stopForeground(true);

        // Tapping the finished notification opens PermissionsActivity in a fresh task with the
        // play_last_recording flag set.
        final Intent intent = new Intent(getApplicationContext(), PermissionsActivity.class);
        intent.putExtra("play_last_recording", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        final NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(13,
                new NotificationCompat.Builder(getApplicationContext(), "com.ralroza.callrecorder.channel")

                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(),
                                2, intent, 0))
                        .setContentTitle(getString(R.string.recording_finished))
                        .setContentText(getString(R.string.tap_to_view))
                        .setSmallIcon(R.drawable.ic_notification_recorder)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .build());
    }
}
