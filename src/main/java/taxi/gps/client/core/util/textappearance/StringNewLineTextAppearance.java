/*
 * Appends a newline character to the text; null or empty text yields just the newline.
 */
package taxi.gps.client.core.util.textappearance;

import android.text.TextUtils;

public class StringNewLineTextAppearance implements TextAppearance {

    private static final String NEW_LINE = "\n";

    @Override
    public String display(String text) {
        return TextUtils.isEmpty(text) ? NEW_LINE : text.concat(NEW_LINE);
    }

}
