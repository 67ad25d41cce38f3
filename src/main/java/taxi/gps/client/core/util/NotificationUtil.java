package taxi.gps.client.core.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import taxi.gps.client.core.activity.BaseFragmentActivity;

/**
 * Shows and cancels {@link PushNotification}s.
 */
public final class NotificationUtil {

    private NotificationUtil() {
        throw new AssertionError("Constructor is not allowed!");
    }

    /**
     * Shows the notification under its id. Nothing is shown when it builds to null.
     */
    public static void sendNotification(final Context context, final PushNotification pushNotification) {
        final Notification notification = pushNotification.buildNotification(context);
        if (notification != null) {
            getManager(context).notify(pushNotification.getId(), notification);
        }
    }

    public static void cancelNotification(final Context context, final int id) {
        getManager(context).cancel(id);
    }

    /**
     * An intent that brings the given activity to front.
     *
     * @return null when the class is null
     */
    public static PendingIntent buildPendingIntent(final Context context,
                                                   final Class<? extends BaseFragmentActivity> activityClass) {
        if (activityClass == null) {
            return null;
        }
        final Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static NotificationManager getManager(final Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
