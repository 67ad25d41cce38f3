/*
 * Wraps the FlurryAgent analytics library: static methods start and end a session with the
 * application's API key, and each constant names an event whose attributes are collected with
 * append and sent with logEvent.
 */
package taxi.gps.client.core;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public enum Flurry {

    ERR_HTTP("Error"),
    ERR_SERVER_NOT_RESPOND("ErrorServerNotRespond"),
    STRANGE_ORDER_STATUS("StrangeOrderStatus"),
    COUNTER_STAT("CounterStat"),
    COUNTER_TYPE_STAT("CounterType"),
    QUICK_CALL("QuickCall"),
    COUNTER_INVALID_DIST("CounterInvalidDist");

    private String name;
    /**
     * Each constant is a single shared instance and this map is never cleared, so appended pairs
     * stay on later logEvent calls of the same constant unless their key is overwritten.
     */
    private final Map<String, String> attrs;
    public static final String METADATA__FLURRY_KEY = "FLURRY_KEY";

    private Flurry(String name) {
        this.name = name;
        attrs = new HashMap<String, String>(10);
    }

    public String getName() {
        return name;
    }

    public static void startSession(Context context) {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        // init runs before onStartSession, and both use the key from AbstractApplication.
        FlurryAgent.init(context, AbstractApplication.getFlurryApiKey());
        FlurryAgent.onStartSession(context, AbstractApplication.getFlurryApiKey());
    }

    public static void stopSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public Flurry append(String key, String val) {
        attrs.put(key, val);
        return this;
    }

    public void logEvent() {
        FlurryAgent.logEvent(name, attrs);
    }
}
