/*
 * Wraps text, after an optional inner appearance, in a font tag whose color attribute comes
 * unquoted from the public color field. For color "#CA0000" and text "x" the result is "<font
 * color=#CA0000>x</font>". color is read on each call, so changing it affects later calls.
 */
package taxi.gps.client.core.util.textappearance;

public class ColorTextAppearance implements TextAppearance {

    public static final String FONT_COLOR = "<font color=%s>";
    public static final String FONT_COLOR_END = "</font>";

    private final TextAppearance mAppearance;

    public String color;

    @SuppressWarnings("unused")
    public ColorTextAppearance(String color) {
        this(null, color);
    }

    public ColorTextAppearance(TextAppearance appearance, String color) {
        mAppearance = appearance;
        this.color = color;
    }

    public String display(String text) {

        if (mAppearance != null) {
            text = mAppearance.display(text);
        }

        StringBuilder builder = new StringBuilder(String.format(FONT_COLOR, color));

        builder.append(text);
        builder.append(FONT_COLOR_END);

        return builder.toString();
    }

}
