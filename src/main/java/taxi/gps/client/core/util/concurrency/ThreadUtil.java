/*
 * Reports whether the caller runs on the main thread by comparing its Looper with the main Looper.
 */
package taxi.gps.client.core.util.concurrency;

import android.os.Looper;

public class ThreadUtil {

    private ThreadUtil() {
        throw new AssertionError("Constructor is not allowed!");
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
