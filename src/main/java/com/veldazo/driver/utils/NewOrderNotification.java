/*
 * Builds the new-order notification. It reads the order count from the bundle under
 * KEY_NUM_OF_NEW_ORDERS and fills a custom layout with that count and the matching plural word, in
 * upper case. The layout goes into the big or the normal content view, a new-order sound is
 * attached, and any notification already posted under ID is cancelled before the new one is
 * returned. Tapping it is set to open LoginActivity.
 */
package com.veldazo.driver.utils;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.veldazo.driver.R;
import com.veldazo.driver.activities.LoginActivity;

import taxi.gps.client.core.util.AbstractPushNotification;
import taxi.gps.client.core.util.DataUtil;
import taxi.gps.client.core.util.NotificationUtil;
import taxi.gps.client.core.util.StringUtil;

public class NewOrderNotification extends AbstractPushNotification {

  public static final int ID = 79;
  public static final String KEY_NUM_OF_NEW_ORDERS = "NewOrderNotification.KEY_NUM_OF_NEW_ORDERS";

  public NewOrderNotification(Bundle bundle) {
    super(bundle);
  }

  @Override
  public Notification buildNotification(Context context) {
    if (context == null) {
      return null;
    }
    String numOfOrders = getValue(KEY_NUM_OF_NEW_ORDERS);
    CharSequence message = getFormatedMessage();
    Notification notification = buildNotification(context, message, new NotificationCompat.BigTextStyle(), context.getString(R.string.ticker_new_orders),
        LoginActivity.class, R.drawable.ic_launcher, R.string.app_name_new);

    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_new_order);
    // The stored count must be a decimal integer string, because Integer.parseInt throws
    // otherwise. The parsed number picks the plural form from array_new_clients, so a count of "3"
    // gives text of the form "3 <form>!", then upper-cased.
    contentView.setTextViewText(R.id.notification_new_order_message, StringUtil.getFormattedString("%s %s!", numOfOrders,
        DataUtil.getValidPluralValue(Integer.parseInt(numOfOrders), context.getResources().getStringArray(R.array.array_new_clients))).toUpperCase());

    if (isBigViewAbailable()) {
      notification.bigContentView = contentView;
    } else {
      notification.contentView = contentView;
    }
    notification.sound = getSoundUri(R.raw.sound_new_order, context);

    NotificationUtil.cancelNotification(context, ID);

    return notification;
  }

  @Override
  public int getId() {
    return ID;
  }
}
