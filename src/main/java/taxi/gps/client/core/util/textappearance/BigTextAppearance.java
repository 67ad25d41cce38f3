/*
 * Wraps text in big tags after passing it through an optional inner appearance, so new
 * BigTextAppearance(new BoldTextAppearance()) turns "x" into "<big><b>x</b></big>". A null text
 * appears as "null" inside the tags.
 */
package taxi.gps.client.core.util.textappearance;

public class BigTextAppearance implements TextAppearance {

    private static final String HTML_TAG_BIG_OPEN = "<big>";

    private static final String HTML_TAG_BIG_CLOSE = "</big>";

    private final TextAppearance mTextAppearance;

    public BigTextAppearance(TextAppearance textAppearance) {
        mTextAppearance = textAppearance;
    }

    public BigTextAppearance() {
        mTextAppearance = null;
    }

    public String display(String text) {

        if (mTextAppearance != null) {
            text = mTextAppearance.display(text);
        }

        // DEFAULT_COUNT_PARTS sets only the initial capacity; the builder grows as needed.
        StringBuilder builder = new StringBuilder(DEFAULT_COUNT_PARTS);

        builder.append(HTML_TAG_BIG_OPEN);
        builder.append(text);
        builder.append(HTML_TAG_BIG_CLOSE);

        return builder.toString();
    }

}
