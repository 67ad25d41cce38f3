/*
 * Holds shared text pieces and the message for a private constructor that throws, so Const is
 * never instantiated.
 */
package taxi.gps.client.core.util;

public final class Const {
    public static final String SPACE = " ";
    public static final String NEW_LINE = "\n";
    public static final String COLON = ":";
    public static final String DOUBLE_NEW_LINE = NEW_LINE + NEW_LINE;

    /**
     * Error message!
     */
    public static final String ERR__CONSTRUCTOR = "Constructor is not allowed!";

    private Const() {
        throw new AssertionError(ERR__CONSTRUCTOR);
    }
}
