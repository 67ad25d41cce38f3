/*
 * A Button that applies a typeface resolved from its XML attributes through ViewUtils when it is
 * constructed. setCustomTypeface lets code replace it later with a typeface from a Font.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import taxi.gps.client.core.util.ViewUtils;

public class RobotoButton extends Button {

    public RobotoButton(final Context context) {
        this(context, null);
    }

    public RobotoButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        extractAttrs(attrs);
    }

    public RobotoButton(final Context context, final AttributeSet attrs, final int defStyle) {
        // Unlike RobotoEditText, this constructor passes defStyle on to the superclass.
        super(context, attrs, defStyle);
        extractAttrs(attrs);
    }

    private void extractAttrs(final AttributeSet attrs) {
        // In the layout editor preview, the typeface lookup is skipped.
        if (!isInEditMode()) {
            final Typeface typeface = ViewUtils.getTypeface(getContext(), attrs);
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
    }

    public void setCustomTypeface(final Font font) {
        // When the lookup returns null, the current typeface is kept.
        final Typeface typeface = Font.Cache.getTypeface(font);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

}
