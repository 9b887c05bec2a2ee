/*
 * Started by ScreenRecordFragment with the consent's result code and data as extras. On each start
 * it posts a low-importance notification and enters the foreground with the media-projection type,
 * then builds the projection and hands it to ShareManager.
 */
package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import com.ss.union.sdk.videoshare.ShareManager;

/**
 * Foreground service that screen capture needs from API 29 on. Once in the foreground it turns
 * the user's consent into a MediaProjection and hands it to the recorder.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class RecordMediaProjectService extends Service {
    /**
     * Keys under which ScreenRecordFragment puts the consent's result code and its Intent.
     */
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_RESULT_DATA = "result_data";
    private static final String CHANNEL_ID = "lg_screen_record";
    private static final int NOTIFICATION_ID = 10231;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does no harm, so this can run on every start.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "录屏", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("正在录屏")
                .build();
        // The service must already be in the foreground with the media-projection type before
        // getMediaProjection is called, which is why this step comes first.
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);

        // Without the consent extra the service still enters the foreground, but no projection is
        // made or handed on.
        if (intent != null && intent.hasExtra(EXTRA_RESULT_DATA)) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            MediaProjection projection = projectionManager.getMediaProjection(
                    intent.getIntExtra(EXTRA_RESULT_CODE, 0), (Intent) intent.getParcelableExtra(EXTRA_RESULT_DATA));
            // A null projection is not passed on, so ShareManager only receives a projection from
            // here when one was actually made.
            if (projection != null) {
                ShareManager.getInstance().onProjectionReady(projection);
            }
        }
        // With START_NOT_STICKY, a service killed by the system is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
