/*
 * Appends one trailing space to the text after the optional inner appearance, so "x" becomes "x ".
 * If that result is null or empty it returns "" instead of a lone space.
 */
package taxi.gps.client.core.util.textappearance;

import android.text.TextUtils;

public class SpaceTextAppearance implements TextAppearance {

    private static final String SPACE = " ";

    private final TextAppearance mTextAppearance;

    public SpaceTextAppearance(TextAppearance textAppearance) {
        mTextAppearance = textAppearance;
    }

    public SpaceTextAppearance() {
        mTextAppearance = null;
    }

    public String display(String text) {

        if (mTextAppearance != null) {
            text = mTextAppearance.display(text);
        }

        if (TextUtils.isEmpty(text)) {
            return "";
        }

        StringBuilder builder = new StringBuilder(DEFAULT_COUNT_PARTS - 1);

        builder.append(text).append(SPACE);

        return builder.toString();

    }

}
