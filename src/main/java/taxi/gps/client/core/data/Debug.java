/*
 * Holds one process-wide flag, DEBUG, read once from Env.IS_DEBUG when the class loads; the
 * private constructor allows no other instances.
 */
package taxi.gps.client.core.data;

import taxi.gps.client.core.util.Env;

public class Debug {

    public static final Debug DEBUG = new Debug(Env.IS_DEBUG);

    private final boolean Debug;

    private Debug(boolean isDebug) {
        this.Debug = isDebug;
    }

    public boolean isDebug() {
        return Debug;
    }
}
