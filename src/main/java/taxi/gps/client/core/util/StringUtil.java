package taxi.gps.client.core.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
        throw new AssertionError("Constructor is not allowed!");
    }

    /**
     * {@link String#format(String, Object...)} with the default locale.
     */
    public static String getFormattedString(final String format, final Object... args) {
        return String.format(format, args);
    }

    /**
     * The stack trace of the passed throwable as text.
     */
    public static String fromException(final Throwable e) {
        return ExceptionUtils.getStackTrace(e);
    }
}
