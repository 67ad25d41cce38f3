package taxi.gps.client.core.util;

import android.util.Log;

/**
 * Logger over {@link Log}. Verbose messages are printf-style and written only in debug builds.
 */
public final class L {

    private static final String TAG = "Taxi";

    private L() {
        throw new AssertionError("Constructor is not allowed!");
    }

    public static void verbose(final String format, final Object... args) {
        if (Env.IS_DEBUG) {
            Log.v(TAG, args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void error(final String message) {
        Log.e(TAG, message);
    }
}
