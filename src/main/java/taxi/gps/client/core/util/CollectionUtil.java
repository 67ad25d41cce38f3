/*
 * Static helpers that treat null and empty collections or arrays alike, so callers need no
 * separate null check.
 */
package taxi.gps.client.core.util;

import java.util.Collection;

/**
 * Null-safe emptiness checks. Null counts as empty.
 */
public final class CollectionUtil {

    /**
     * Throws even when reached by reflection, so no instance is ever made.
     */
    private CollectionUtil() {
        throw new AssertionError("Constructor is not allowed!");
    }

    public static boolean isEmpty(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(final Object[] array) {
        return array == null || array.length == 0;
    }
}
