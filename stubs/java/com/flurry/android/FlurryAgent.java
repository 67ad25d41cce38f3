/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent), which is not served by
 * any reachable registry at the version the code calls. It records sessions and events in the log
 * (tag "FlurryAgent") and sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean sLogEnabled;
    private static boolean sLogEvents;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void setLogEvents(boolean logEvents) {
        sLogEvents = logEvents;
    }

    public static void init(Context context, String apiKey) {
        if (sLogEnabled) {
            Log.i(TAG, "init " + context.getPackageName() + " key=" + apiKey);
        }
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end " + context.getClass().getName());
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (sLogEvents) {
            Log.i(TAG, "event " + eventId + " " + parameters);
        }
    }
}
