/*
 * Stand-in for the support library's NotificationManagerCompat (android.support.v4.app), which
 * support-v4 r7 lacks. Only the members the code calls.
 */
package android.support.v4.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationManagerCompat {
    private final NotificationManager notificationManager;

    private NotificationManagerCompat(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    /** Before Android 7.0 there is no way to ask, and notifications count as enabled. */
    public boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= 24) {
            return notificationManager.areNotificationsEnabled();
        }
        // Always true below API 24 in this stub, while the support library checks app ops from API
        // 19.
        return true;
    }
}
