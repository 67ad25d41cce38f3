/*
 * Wraps text, after the optional inner appearance given to the sole constructor, in the HTML and
 * BODY open and close tags, so it fits as the outermost layer of a chain. For example, "x" becomes
 * "<HTML><BODY>x</BODY></HTML>", and a null inner is skipped.
 */
package taxi.gps.client.core.util.textappearance;

public class HtmlBodyTextAppearance implements TextAppearance {

    private static final String HTML_TAG_BODY_OPEN = "<HTML><BODY>";

    private static final String HTML_TAG_BODY_CLOSE = "</BODY></HTML>";

    private final TextAppearance mTextAppearance;

    public HtmlBodyTextAppearance(TextAppearance appearance) {
        mTextAppearance = appearance;
    }

    @Override
    public String display(String text) {

        if (mTextAppearance != null) {
            text = mTextAppearance.display(text);
        }

        StringBuilder builder = new StringBuilder(DEFAULT_COUNT_PARTS);

        builder.append(HTML_TAG_BODY_OPEN).append(text).append(HTML_TAG_BODY_CLOSE);

        return builder.toString();
    }

}
