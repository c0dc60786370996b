package net.grandcentrix.iqairatem.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import net.grandcentrix.iqairatem.service.BackgroundService;

/**
 * The smart on/off (proximity) notification that BackgroundService posts: whether the user lets
 * it show, and removing it.
 */
public class NotificationUtil {

    /** The id BackgroundService.showNotificationProximity posts under. */
    private static final int SMART_ON_OFF_NOTIFICATION_ID = 1000;

    /**
     * @return true if the app may post notifications and the proximity channel is not blocked (a
     * channel not created yet is not blocked)
     */
    public static boolean isSmartOnOffNotificationEnabled(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(BackgroundService.CHANNEL_ONE_ID);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    /**
     * Removes the smart on/off notification if it is shown.
     */
    public static void clearSmartOnOffNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(SMART_ON_OFF_NOTIFICATION_ID);
    }
}
