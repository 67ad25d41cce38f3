package taxi.gps.client.core.util;

import taxi.gps.client.core.ConfigUtil;

/**
 * Build switches.
 */
public final class Env {

    /**
     * Debug everywhere except the release backend.
     */
    public static final boolean IS_DEBUG = ConfigUtil.ENV != ConfigUtil.Env.RELEASE;

    private Env() {
        throw new AssertionError("Constructor is not allowed!");
    }
}
