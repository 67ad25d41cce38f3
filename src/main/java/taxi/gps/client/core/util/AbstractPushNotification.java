package taxi.gps.client.core.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import taxi.gps.client.core.activity.BaseFragmentActivity;

/**
 * Abstract implementation of the {@link PushNotification}.
 * Contains the methods which can be useful for the {@link PushNotification} classes.
 */
public abstract class AbstractPushNotification implements PushNotification {
    /** Request code to start a phone call. */
    protected static final int REQUEST_CODE_PHONE_CALL = 123;

    /** Push notification data. */
    private final Bundle mBundle;

    /**
     * The bundle must be non-null, because getValue reads from it for every non-empty key.
     */
    protected AbstractPushNotification(final Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * Read a value for the specified key from the push notification bundle.
     *
     * @param key a key to get a value
     * @return a value by the passed key or null
     */
    protected final String getValue(final String key) {
        // A null or empty key gives "" without touching the bundle. A missing key gives null.
        return TextUtils.isEmpty(key) ? "" : mBundle.getString(key);
    }

    /**
     * Build the push notification.
     *
     * @param context a context
     * @param message a pushnotification message
     * @param style   push notification expanded style (big picture or big text)
     * @param ticker  ticker text
     * @return a push notification
     */
    @SuppressWarnings("deprecation")
    protected static Notification buildNotification(final Context context,
                                                    final CharSequence message,
                                                    final NotificationCompat.Style style,
                                                    final CharSequence ticker,
                                                    final Class<? extends BaseFragmentActivity> defaultActivityClass,
                                                    @DrawableRes int icon,
                                                    @StringRes int title) {
        // autoReset true means the notification is dismissed on tap and can be swiped away.
        return buildNotification(context, message, style, ticker, defaultActivityClass, icon, title, true);
    }

    /**
     * Build the push notification.
     *
     * @param context a context
     * @param message a pushnotification message
     * @param style   push notification expanded style (big picture or big text)
     * @param ticker  ticker text
     * @return a push notification
     */
    @SuppressWarnings("deprecation")
    protected static Notification buildNotification(final Context context,
                                                    final CharSequence message,
                                                    final NotificationCompat.Style style,
                                                    final CharSequence ticker,
                                                    final Class<? extends BaseFragmentActivity> defaultActivityClass,
                                                    @DrawableRes int icon,
                                                    @StringRes int title,
                                                    boolean autoReset) {
        // The later setAutoCancel(autoReset) overrides the earlier true, so autoReset alone
        // decides. With autoReset false the notification is ongoing and stays until it is
        // cancelled in code.
        final Notification result = new NotificationCompat.Builder(context)
                .setSmallIcon(icon).setAutoCancel(true)
                .setContentTitle(context.getString(title))
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(style)
                .setTicker(ticker)
                .setAutoCancel(autoReset)
                .setOngoing(!autoReset)
                .build();


        // The tap action is attached after build. When no intent is returned, the notification
        // opens nothing on tap.
        final PendingIntent pendingIntent = NotificationUtil.buildPendingIntent(context, defaultActivityClass);
        if (pendingIntent != null) {
            result.contentIntent = pendingIntent;
        }
        return result;
    }

    /**
     * Check if api version if applicable for the Big View Style of push notification,
     * because it's available only from the JB.
     *
     * @return true if yes, otherwise false
     */
    protected boolean isBigViewAbailable() {
        // Expanded styles need API 16 (JELLY_BEAN) or later.
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Format message for the push notification.
     * Add some HTML formatting to the message.
     *
     * @return formated push notification message
     */
    protected final CharSequence getFormatedMessage() {
        // Build push notification text.
        return TextUtils.isEmpty(getValue("Message")) ? "" : Html.fromHtml(getValue("Message"));
    }

    /**
     * Return uri to the notification sound.
     *
     * @param context context
     * @return uri to the notification sound
     */
    protected Uri getSoundUri(final @RawRes int pushNotification, final Context context) {
        return Uri.parse("android.resource://"
                + context.getPackageName() + "/" + pushNotification);
    }

}
