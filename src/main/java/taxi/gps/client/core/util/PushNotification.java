package taxi.gps.client.core.util;

import android.app.Notification;
import android.content.Context;

/**
 * A notification that can be built and shown under its own id.
 */
public interface PushNotification {

    /**
     * @return the notification to show, or null to show nothing
     */
    Notification buildNotification(Context context);

    /**
     * @return the id it is shown and cancelled by
     */
    int getId();
}
