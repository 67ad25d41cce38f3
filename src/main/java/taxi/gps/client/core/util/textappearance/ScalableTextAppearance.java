/*
 * Wraps text in big or small tags, once or twice, as chosen by the AppearanceSize given at
 * construction; it takes no inner appearance. display picks the tag pair and the repeat count.
 * buildText then writes the open tag that many times, the text, and the close tag that many times.
 */
package taxi.gps.client.core.util.textappearance;

public class ScalableTextAppearance implements TextAppearance {

    public enum AppearanceSize {
        BIG_ONE, BIG_TWO, SMALL_ONE, SMALL_TWO
    }

    private static final String HTML_TAG_BIG_OPEN = "<big>";

    private static final String HTML_TAG_BIG_CLOSE = "</big>";

    private static final String HTML_TAG_SMALL_OPEN = "<small>";

    private static final String HTML_TAG_SMALL_CLOSE = "</small>";

    /**
     * ONE sizes write one pair of tags and TWO sizes write two.
     */
    private static final int WRAP_ONE_TIME = 1;

    private static final int WRAP_TWO_TIME = 2;

    private AppearanceSize mSize;

    public ScalableTextAppearance(AppearanceSize size) {
        mSize = size;
    }

    @Override
    public String display(String text) {
        StringBuilder builder = new StringBuilder();
        // Switching on a null mSize throws NullPointerException, so a size must be supplied. For
        // example, SMALL_TWO turns "x" into "<small><small>x</small></small>".
        switch (mSize) {
            case BIG_ONE:
                buildText(WRAP_ONE_TIME, HTML_TAG_BIG_OPEN, HTML_TAG_BIG_CLOSE, builder, text);
                break;
            case BIG_TWO:
                buildText(WRAP_TWO_TIME, HTML_TAG_BIG_OPEN, HTML_TAG_BIG_CLOSE, builder, text);
                break;
            case SMALL_ONE:
                buildText(WRAP_ONE_TIME, HTML_TAG_SMALL_OPEN, HTML_TAG_SMALL_CLOSE, builder, text);
                break;
            case SMALL_TWO:
                buildText(WRAP_TWO_TIME, HTML_TAG_SMALL_OPEN, HTML_TAG_SMALL_CLOSE, builder, text);
                break;
        }

        return builder.toString();
    }

    /**
     * Writing the same count of open and close tags keeps them balanced.
     */
    private void buildText(int wrapCount, String openTag, String closeTag, StringBuilder builder, String text) {
        wrapText(builder, openTag, wrapCount);
        builder.append(text);
        wrapText(builder, closeTag, wrapCount);
    }

    /**
     * A wrapCount of zero or less appends nothing.
     */
    private void wrapText(StringBuilder builder, String tag, int wrapCount) {
        for (int i = 0; i < wrapCount; i++) {
            builder.append(tag);
        }
    }
}
