/*
 * Prefixes text, after an optional inner appearance, with an HTML bullet entity and one space.
 * Nothing closes the prefix, so wrapping a BoldTextAppearance gives the bullet, a space and
 * "<b>x</b>".
 */
package taxi.gps.client.core.util.textappearance;

public class BulletPointTextAppearance implements TextAppearance {

    private static final String HTML_BULLET = "&#8226;";
    private static final String SPACE = " ";

    private final TextAppearance mAppearance;

    public BulletPointTextAppearance() {
        mAppearance = null;
    }

    public BulletPointTextAppearance(TextAppearance appearance) {
        mAppearance = appearance;
    }

    @Override
    public String display(String text) {

        if (mAppearance != null) {
            text = mAppearance.display(text);
        }

        StringBuilder builder = new StringBuilder(DEFAULT_COUNT_PARTS);

        builder.append(HTML_BULLET);
        builder.append(SPACE);
        builder.append(text);

        return builder.toString();
    }

}
