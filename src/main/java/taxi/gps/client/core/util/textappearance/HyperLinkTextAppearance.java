/*
 * Builds an anchor whose href is the text after the optional inner appearance. Its label is the
 * title, or that same text when the title is null or empty. With text "T" and title "Go" the
 * result is <a href="T">Go</a>; without a title it is <a href="T">T</a>.
 */
package taxi.gps.client.core.util.textappearance;

import android.text.TextUtils;

public class HyperLinkTextAppearance implements TextAppearance {
    private static final String HTML_TAG_A_OPEN_START = "<a href=\"";
    private static final String HTML_TAG_A_OPEN_END = "\">";
    
    private static final String HTML_TAG_A_CLOSE = "</a>";
    
    private final TextAppearance mTextAppearance;
    private final String mTitle;
    
    public HyperLinkTextAppearance() {
        this(null);
    }
    
    public HyperLinkTextAppearance(TextAppearance textAppearance) {
        this(textAppearance, null);
    }
    
    public HyperLinkTextAppearance(TextAppearance textAppearance, String title) {
        mTextAppearance = textAppearance;
        mTitle = title;
    }
    
    @Override
    public String display(String text) {
        
        // The inner appearance runs before both uses, so its output appears in the href as well as
        // in the label.
        if (mTextAppearance != null) {
            text = mTextAppearance.display(text);
        }
        
        StringBuilder builder = new StringBuilder(DEFAULT_COUNT_PARTS + 2);
        
        builder.append(HTML_TAG_A_OPEN_START)
                .append(text)
                .append(HTML_TAG_A_OPEN_END);
        
        if (TextUtils.isEmpty(mTitle)) {
            builder.append(text);
        } else {
            builder.append(mTitle);
        }
        
        builder.append(HTML_TAG_A_CLOSE);
        
        return builder.toString();
    }
    
}
