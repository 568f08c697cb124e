/*
 * Decides how call recording is kept running after a broadcast, including at startup and from
 * AppUpdateReceiver. If the Q-style service is enabled, the P-style service is stopped. Otherwise,
 * on Pie, the P-style service is started. Otherwise, on Android 10 or later, a notification is
 * posted asking the user to enable the accessibility service, and tapping it opens
 * PermissionsActivity. The branches are checked in order and only the first match acts.
 */
package com.ralroza.callrecorder.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.activity.PermissionsActivity;
import com.ralroza.callrecorder.service.RecorderServiceP;
import com.ralroza.callrecorder.service.RecorderServiceQ;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ensureServiceRunning(context);
    }

    public static void ensureServiceRunning(Context context) {
        // Order matters: an enabled Q service stops the P service even when the Pie check would
        // also pass. When none of the three conditions holds, nothing happens.
        if (RecorderServiceQ.isServiceEnabled(context)) {
            RecorderServiceP.stop(context);
        } else if (RecorderServiceP.isAndroidPie()) {
            RecorderServiceP.start(context);
        } else if (RecorderServiceQ.isAndroid10OrLater()) {
            // send notification to enable accessibility service
            NotificationManager mNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when it does not yet exist. Later calls reuse the
            // existing channel with its low importance and hidden badge.
            NotificationChannel oldChannel = mNotificationMgr.getNotificationChannel("com.ralroza.callrecorder.channel");
            if (oldChannel == null) {
                NotificationChannel channel = new NotificationChannel("com.ralroza.callrecorder.channel", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(context.getString(R.string.app_desc));
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNotificationMgr.createNotificationChannel(channel);
            }

            // Posts to the same channel id that was just ensured above. Posting to a channel that
            // does not exist would not show anything on Android 8 and later.
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.ralroza.callrecorder.channel");
            mBuilder.setContentTitle(context.getString(R.string.accessibility_service_name))
                    .setContentText(context.getString(R.string.accessibility_service_permission))
                    .setSmallIcon(R.drawable.ic_notification_recorder)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setGroup("com.ralroza.callrecorder.group")
                    .setFullScreenIntent(PendingIntent.getActivity(context, 11,
                            new Intent(context, PermissionsActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                            0), true);
            // The fixed id 11 makes each repeat call replace the same notification instead of
            // stacking new ones. Auto-cancel removes it once it is tapped.
            mNotificationMgr.notify(11, mBuilder.build());
        }
    }
}
