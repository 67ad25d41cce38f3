/*
 * Wraps text in i tags after an optional inner appearance, so new ItalicTextAppearance(new
 * BoldTextAppearance()) turns "x" into "<i><b>x</b></i>". Without an inner appearance the text is
 * wrapped as given.
 */
package taxi.gps.client.core.util.textappearance;

public class ItalicTextAppearance implements TextAppearance {

    private static final String HTML_TAG_I_OPEN = "<i>";

    private static final String HTML_TAG_I_CLOSE = "</i>";

    private final TextAppearance mTextAppearance;

    public ItalicTextAppearance(TextAppearance textAppearance) {
        mTextAppearance = textAppearance;
    }

    public ItalicTextAppearance() {
        mTextAppearance = null;
    }

    public String display(String text) {

        if (mTextAppearance != null) {
            text = mTextAppearance.display(text);
        }

        // The initial capacity only sizes the builder at start; it expands for longer text.
        StringBuilder builder = new StringBuilder(DEFAULT_COUNT_PARTS);

        builder.append(HTML_TAG_I_OPEN);
        builder.append(text);
        builder.append(HTML_TAG_I_CLOSE);

        return builder.toString();
    }

}
