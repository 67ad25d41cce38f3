/*
 * Formats trip numbers as text with fixed English-locale patterns and picks a plural word form for
 * a count from three given forms.
 */
package taxi.gps.client.core.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DataUtil {
    private static final Locale ENGLISH_LOCALE = Locale.ENGLISH;
    private static final DecimalFormat MONEY_DOUBLE_FORMAT_WITH_COMMAS = (DecimalFormat) NumberFormat.getNumberInstance(ENGLISH_LOCALE);
    private static final DecimalFormat DISTANCE_DOUBLE_FORMAT = (DecimalFormat) NumberFormat.getNumberInstance(ENGLISH_LOCALE);

    static {
        // Pattern "00.00" gives at least two integer digits and exactly two decimals with a "."
        // separator, e.g. 1.5 becomes "01.50" and 123.456 becomes "123.46".
        MONEY_DOUBLE_FORMAT_WITH_COMMAS.applyPattern("00.00");
        DISTANCE_DOUBLE_FORMAT.applyPattern("00.00");
    }

    private DataUtil() {
        throw new AssertionError("Constructor is not allowed!");
    }

    public static String formatDistance(double distance) {
        return DISTANCE_DOUBLE_FORMAT.format(distance);
    }

    /**
     * Format price of the trip.
     * The English locale is used, so the result always has the "." splitter
     *
     * @param data price of the trip
     * @return formatted double value
     */
    public static String formatPrice(double data) {
        String result = MONEY_DOUBLE_FORMAT_WITH_COMMAS.format(data);
        L.verbose("formatPrice : [%f], R : [%s]", data, result);
        return result;
    }

    /**
     * Needs at least three forms, else returns "": values[0] for counts ending in 1 (21),
     * values[1] for endings 2 to 4 (23), values[2] otherwise, e.g. 0, 7, 12 or 111.
     */
    public static String getValidPluralValue(final int value, final String[] values) {
        String result = "";
        if (!CollectionUtil.isEmpty(values) && values.length >= 3) {
            final int lastTwoDigits = value % 100;
            // Checked first so 112 takes values[2], not values[1]; negative counts also end in
            // values[2].
            if (lastTwoDigits >= 11 && lastTwoDigits <= 19) {
                result = values[2];
            } else {
                final int last = lastTwoDigits % 10;
                switch (last) {
                    case 1:
                        result = values[0];
                        break;
                    case 2:
                    case 3:
                    case 4:
                        result = values[1];
                        break;
                    default:
                        result = values[2];
                        break;
                }
            }
        }
        return result;
    }
}
