/*
 * Names the keys used to pass values between Android components in a Bundle, each one namespaced
 * under the package prefix. The static helpers read a value back with a type check, so callers
 * receive either an object of the requested class or null, never a cast error.
 */
package taxi.gps.client.core.data;

import android.os.Bundle;
import android.text.TextUtils;

import taxi.gps.client.core.util.CollectionUtil;

public enum Extra {
    POSITION("taxi.gps.client.core.POSITION"),
    ORDER("taxi.gps.client.core.ORDER"),
    ORDER_ADDRESS("taxi.gps.client.core.ORDER_ADDRESS"),
    REQUEST_CODE("taxi.gps.client.core.REQUEST_CODE"),
    PROFILE("taxi.gps.client.core.PROFILE"),
    IS_CLIENT("taxi.gps.client.core.IS_CLIENT");

    private final String mName;

    private Extra(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns null at once when the Bundle is null or lacks this extra's key. Otherwise it
     * delegates to the String-key overload, which also checks the value's type.
     */
    public static <T> T getInstance(Class<T> clazz, Bundle args, Extra extra) {
        return (args == null || !args.containsKey(extra.getName()))
                ? null
                : Extra.getInstance(clazz, args, extra.getName());
    }

    /**
     * Returns null for a null Bundle, an empty key, an absent key or a value of another type. For
     * example, an Integer stored under the key and requested as String.class yields null. A key
     * present with a null value also yields null, because isInstance(null) is false.
     */
    public static <T> T getInstance(Class<T> clazz, Bundle args, String key) {
        T result = null;
        if (args != null && !TextUtils.isEmpty(key) && args.containsKey(key)) {
            Object obj = args.get(key);
            if (clazz.isInstance(obj)) {
                result = clazz.cast(obj);
            }
        }
        return result;
    }

    /**
     * A null Bundle counts as empty, just like a Bundle that has no keys.
     */
    public static boolean isEmpty(Bundle args) {
        return args == null || CollectionUtil.isEmpty(args.keySet());
    }
}
