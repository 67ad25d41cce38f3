package taxi.gps.client.core.util;

import java.util.regex.Pattern;

/**
 * Tells HTML text from plain text.
 */
public final class DetectHtmlUtil {

    /** An opening, closing or empty tag, or a character entity. */
    private static final Pattern HTML = Pattern.compile(
            "<\\s*/?\\s*[a-zA-Z][a-zA-Z0-9]*(\\s[^>]*)?/?\\s*>|&(#\\d+|#x[0-9a-fA-F]+|[a-zA-Z]+);");

    private DetectHtmlUtil() {
        throw new AssertionError("Constructor is not allowed!");
    }

    /**
     * @return true if the text contains a tag or an entity; false for null
     */
    public static boolean isHtml(final String text) {
        return text != null && HTML.matcher(text).find();
    }
}
