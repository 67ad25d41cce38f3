/*
 * Appends an HTML br tag to the text and takes no inner appearance; null or empty text yields just
 * "<br>". LINES_COUNT only sets the builder's initial capacity.
 */
package taxi.gps.client.core.util.textappearance;

import android.text.TextUtils;

public class EmptyNewLineTextAppearance implements TextAppearance {

    private static final String HTML_NEW_LINE_TAG = "<br>";

    private static final int LINES_COUNT = 2;

    @Override
    public String display(String text) {

        StringBuilder builder = new StringBuilder(LINES_COUNT);

        if (!TextUtils.isEmpty(text)) {
            builder.append(text);
        }

        builder.append(HTML_NEW_LINE_TAG);

        return builder.toString();
    }

}
