/*
 * Runs as a foreground service with a low-importance notification, as media projection requires.
 * It reports to the ScreenCapture singleton when its notification shows, when it could not, and
 * when the service is destroyed. Rotations are forwarded to the same singleton.
 */
package com.qualerex.screencapture;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * The foreground service that screen capture needs while it runs; it tells ScreenCapture when its
 * notification shows and when it goes.
 */
public class ScreenCaptureService extends Service {
    private static final String TAG = "ScreenCaptureService";
    /**
     * A fixed id means a restart replaces the one notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1102;
    private static final String CHANNEL = "screen_capture";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Notification.Builder builder;
            // From Android O a notification needs a channel; creating an existing channel again
            // changes nothing, so every start may call it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Screen capture",
                        NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, CHANNEL);
            } else {
                builder = new Notification.Builder(this);
            }
            Notification notification = builder.setContentTitle("Screen sharing")
                    .setSmallIcon(android.R.drawable.ic_menu_camera).build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q the foreground type must name media projection for capture to be
                // allowed; older versions take no type.
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            ScreenCapture.getInstance().onNotificationShow(this);
        } catch (Exception e) {
            Log.w(TAG, "startForeground failed: " + e.getMessage());
            // A null service tells ScreenCapture that the notification did not show, so it learns
            // the outcome either way.
            ScreenCapture.getInstance().onNotificationShow(null);
        }
        // The system does not restart the service after killing it; a new capture has to start it
        // again.
        return START_NOT_STICKY;
    }

    /** A rotation reaches ScreenCapture, which rebuilds the display while it captures. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenCapture.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the service is the signal that the notification is gone.
        ScreenCapture.getInstance().onNotificationHide();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
