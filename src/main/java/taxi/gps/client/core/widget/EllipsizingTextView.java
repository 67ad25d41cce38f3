package taxi.gps.client.core.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Represents a extended {@link taxi.gps.client.core.widget.RobotoTextView} could draw ellipsized text
 */
public class EllipsizingTextView extends RobotoTextView {

    /**
     * Line breaks become spaces, so the text wraps as one paragraph and the END ellipsis falls on
     * the last allowed line.
     */
    private static final Character NEW_LINE = '\n';
    private static final Character SPACE = ' ';
    /**
     * Smallest accepted line count. It is a float, so the int counts it is compared with are
     * widened first.
     */
    private static float MIN_LINES = 1;

    public EllipsizingTextView(Context c) {
        super(c);
    }

    public EllipsizingTextView(Context c, AttributeSet attr) {
        super(c, attr);
    }

    public EllipsizingTextView(Context c, AttributeSet attr, int defstyle) {
        this(c, attr);
    }

    /**
     * Sets ellipsized text if conditions are valid.
     * See {@link taxi.gps.client.core.widget.EllipsizingTextView#isValidCountEllipsizedLines(int)} for conditions.
     *
     * @param text       - text that would be ellipsized
     * @param countLines - positive value that need define count of lines that would be displayed
     */
    public void setEllipsizedText(final CharSequence text, final int countLines) {
        // Empty or null text clears the view before the count is checked, so even a count of 0
        // does not throw here.
        if (TextUtils.isEmpty(text)) {
            setText("");
            return;
        }

        // Counts below 1 throw IllegalArgumentException. Integer.MAX_VALUE returns without changes
        // and the previous text stays.
        if (!isValidCountEllipsizedLines(countLines) || countLines == Integer.MAX_VALUE) {
            return;
        }

        String t = text.toString();
        String ellipsizedText = t.replace(NEW_LINE, SPACE);

        // A count of 1 uses single-line mode. Higher counts use a fixed number of lines via
        // setLines.
        if (countLines == MIN_LINES) {
            setSingleLine(true);
        } else {
            setSingleLine(false);
        }
        setEllipsize(TextUtils.TruncateAt.END);
        setLines(countLines);
        setText(ellipsizedText);
    }

    /**
     * Sets text without can be restricted by lines count and ellipsized
     *
     * @param text - text to set
     */
    public void setDefaultText(final CharSequence text) {
        // Undoes the single line, ellipsis and line counts that setEllipsizedText applies.
        setSingleLine(false);
        setEllipsize(null);
        setMinLines(0);
        setMaxLines(Integer.MAX_VALUE);
        setText(text);
    }

    /**
     * Sets multiline text. Ellipsized would not be used anyway.
     * Following options also were set: {@link android.widget.TextView#setSingleLine(boolean)} and {@link android.widget.TextView#setInputType(int)} {@link android.text.InputType#TYPE_CLASS_TEXT}
     *
     * @param text - a multi line text
     */
    public void setMultilineText(final CharSequence text) {
        setSingleLine(false);
        // The multi-line flag lets text wrap and keep its line breaks. setDefaultText then removes
        // any ellipsis or line cap.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setDefaultText(text);
    }

    /**
     * Checks count of lines that would use
     *
     * @param countLines - positive
     * @return true if conditions are valid
     */
    private boolean isValidCountEllipsizedLines(final int countLines) {
        // Throws instead of returning false, so a call that returns always returns true.
        if (countLines < MIN_LINES) {
            throw new IllegalArgumentException("Value for count ellipsized lines must be positive");
        }

        return true;
    }
}
