/*
 * A started service that reacts only to DOWNLOAD_UPDATE intents. Each one rebuilds the
 * notification from the title, downloaded and total extras and calls startForeground again with
 * the same id, which replaces the notification shown. Other or null intents are ignored, and
 * START_NOT_STICKY means the system does not recreate the service after killing it. onDestroy
 * removes the notification when the service stops.
 */
package com.android.hear.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps downloads running in the foreground with one ongoing notification of their progress.
 * Each DOWNLOAD_UPDATE start changes that notification; stopService removes it.
 */
public class DownloadForegroundService extends Service {

    public static final String ACTION_UPDATE = "com.android.hear.music.DOWNLOAD_UPDATE";
    static final String CHANNEL_ID = "downloads";
    static final int NOTIFICATION_ID = 46100;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_UPDATE.equals(intent.getAction())) {
            Notification notification = buildNotification(intent.getStringExtra("title"),
                    intent.getLongExtra("downloaded", 0L), intent.getLongExtra("total", 0L));
            // From API 29 the foreground service type is passed explicitly as data sync; earlier
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= 29) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        }
        return START_NOT_STICKY;
    }

    private Notification buildNotification(String title, long downloaded, long total) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating the channel on every update is harmless, because creating an existing
            // channel with its original values performs no operation; low importance keeps updates
            // silent.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        // While the total is unknown (0) the bar is indeterminate.
        if (total > 0) {
            // Integer arithmetic, e.g. 3,500,000 of 10,000,000 gives 350,000,000 / 10,000,000 =
            // 35; min caps a count past the total at 100.
            int percent = (int) Math.min(100L, downloaded * 100L / total);
            builder.setProgress(100, percent, false).setContentText(percent + "%");
        } else {
            builder.setProgress(0, 0, true);
        }
        return builder.build();
    }

    @Override
    public void onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
