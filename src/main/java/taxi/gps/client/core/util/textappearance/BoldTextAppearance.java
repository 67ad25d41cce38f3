/*
 * Wraps text in b tags after passing it through an optional inner appearance, so new
 * BoldTextAppearance(new ItalicTextAppearance()) turns "x" into "<b><i>x</i></b>".
 */
package taxi.gps.client.core.util.textappearance;

public class BoldTextAppearance implements TextAppearance {

    private static final String HTML_TAG_B_OPEN = "<b>";

    private static final String HTML_TAG_B_CLOSE = "</b>";

    private final TextAppearance mTextAppearance;

    public BoldTextAppearance(TextAppearance textAppearance) {
        mTextAppearance = textAppearance;
    }

    public BoldTextAppearance() {
        mTextAppearance = null;
    }

    public String display(String text) {

        if (mTextAppearance != null) {
            text = mTextAppearance.display(text);
        }

        // The capacity is only a starting size; longer text makes the builder grow.
        StringBuilder builder = new StringBuilder(DEFAULT_COUNT_PARTS);

        builder.append(HTML_TAG_B_OPEN);
        builder.append(text);
        builder.append(HTML_TAG_B_CLOSE);

        return builder.toString();
    }

}
