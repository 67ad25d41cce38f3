package taxi.gps.client.core.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

import taxi.gps.client.core.AbstractApplication;

/**
 * Util to manage device.
 */
public final class DeviceUtil {
    private DeviceUtil() {
        throw new AssertionError("Constructor is not allowed!");
    }

    /**
     * Check if Internet connection is available.
     *
     * @return true if Internet connection is available, false - otherwise
     */
    public static boolean isInternetAvailable() {
        return checkInternetConnection(AbstractApplication.getApp());
    }

    private static boolean checkInternetConnection(Context context) {
        // Counts as connected only when an active network exists and is both available and
        // connected.
        boolean result = false;
        // get Connectivity Manager object to check connection
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            result = true;
        } else {
            L.verbose("Internet Connection Not Present");
        }

        return result;
    }


    /**
     * Open default email application
     *
     * @param context to start the chooser from
     */
    public static void openEmailApp(final Context context) {
        final Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        // A single empty recipient, so the chooser opens with no address filled in.
        final String[] to = {""};
        email.putExtra(Intent.EXTRA_EMAIL, to);

        // When no app can send, startActivityByIntent catches the failure and nothing more
        // happens.
        if (startActivityByIntent(context, Intent.createChooser(email, "Send email"))) {
        }
    }

    private static boolean startActivityByIntent(final Context context, final Intent intent) {
        boolean success = true;
        try {
            // Returns false instead of throwing when no activity handles the intent.
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            success = false;
        }

        return success;
    }

    public static int getWidth(Context context) {
        // Width in scaled-density units, truncated: 1080 px at 3.0 gives 360.
        return (int) (context.getResources().getDisplayMetrics().widthPixels /
                context.getResources().getDisplayMetrics().scaledDensity);

    }

    public static void phoneCall(final Context context, final String phone) {
        // ACTION_CALL needs the CALL_PHONE permission. Unlike openEmailApp, a missing handler is
        // not caught here.
        context.startActivity(DeviceUtil.createPhoneCallIntent(context, phone));
    }

    /**
     * Create intent to call the phone number.
     *
     * @param context The context.
     * @return The method returns an intent needed to start a phone call.
     */
    public static Intent createPhoneCallIntent(final Context context, final String phoneNumber) {
        // For example, "123" gives "tel:+123", and null or empty gives "tel:".
        return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + validatePhoneNumber(phoneNumber)));
    }

    /**
     * Validate phone number.
     *
     * @param phoneNumber The phone number to check.
     * @return The correct phone number.
     */
    private static String validatePhoneNumber(String phoneNumber) {
        String correctPhoneNumber = "";

        if (TextUtils.isEmpty(phoneNumber)) {
            correctPhoneNumber = "";
        } else {
            if (!phoneNumber.startsWith("+")) {
                correctPhoneNumber = "+" + phoneNumber;
            } else {
                correctPhoneNumber = phoneNumber;
            }
        }

        return correctPhoneNumber;
    }

    public static boolean isAppRunning(final Context context) {
        // Any process with this package name whose lru is not 100 marks the app as running.
        boolean isInBackground = true;
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(context.getPackageName())) {
                if (processInfo.lru != 100) {
                    isInBackground = false;
                }
            }
        }
        return !isInBackground;
    }

    public static boolean isAppRunning() {
        // Relies on the application tracking its current activity; null means no activity is
        // tracked.
        return AbstractApplication.getCurrentActivityClass() != null;
    }

    public static Location getLastLocaiton(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Prefers the GPS fix and falls back to the network fix. Returns null when neither has
        // one. Needs location permission.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * Devise util to check if any location service is available or not
     *
     * @param context to manage {@link LocationManager}
     * @return true if any location service is available, false - otherwise
     */
    public static final boolean areProvidersAvailable(@NonNull final Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either provider is enabled, even if it has no fix yet.
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
