/*
 * Appends a br tag to the text; null or empty text yields just "<br>", never "null<br>".
 */
package taxi.gps.client.core.util.textappearance;

import android.text.TextUtils;

public class HtmlNewLineTextAppearance implements TextAppearance {
    
    private static final String HTML_TAG_BR = "<br>";
    
    @Override
    public String display(String text) {
        return TextUtils.isEmpty(text) ? HTML_TAG_BR : text.concat(HTML_TAG_BR);
    }
    
}
