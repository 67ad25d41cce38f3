/*
 * Builds the app's general push notification from a Bundle-backed AbstractPushNotification. It
 * uses the formatted message, the app name and the current activity class, then puts a custom
 * layout in the big or the normal content view, depending on isBigViewAbailable. Any notification
 * already posted under ID is cancelled before the new one is returned.
 */
package com.veldazo.driver.utils;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.veldazo.driver.R;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.util.AbstractPushNotification;
import taxi.gps.client.core.util.NotificationUtil;

public class AppNotification extends AbstractPushNotification {


  public static final int ID = 113;

  public AppNotification(Bundle bundle) {
    super(bundle);
  }

  @Override
  public Notification buildNotification(Context context) {
    // A null context gives null instead of a notification.
    if (context == null) {
      return null;
    }
    CharSequence message = getFormatedMessage();
    Notification notification = buildNotification(context, message, new NotificationCompat.BigTextStyle(),
        context.getString(R.string.app_name_new), AbstractApplication.getCurrentActivityClass(),
        R.drawable.ic_launcher, R.string.app_name_new, false);

    final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_app);

    if (isBigViewAbailable()) {
      notification.bigContentView = contentView;
    } else {
      notification.contentView = contentView;
    }

    NotificationUtil.cancelNotification(context, ID);

    return notification;
  }

  @Override
  public int getId() {
    return ID;
  }
}
