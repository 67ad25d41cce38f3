/*
 * A TextView that takes its typeface from layout attributes and can switch to a second text color
 * while pressed. The constructor reads the attributes first and only then records the current text
 * color as the normal color. drawableStateChanged then swaps between that normal color and the
 * focused color, but only when a nonzero focused color was set.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import taxi.gps.client.core.R;
import taxi.gps.client.core.util.ViewUtils;

public class RobotoTextView extends TextView {

    /**
     * Zero means "no focused color", so a focused color whose int value is 0 turns the pressed
     * swap off instead of being applied.
     */
    private static final int INVALID_COLOR = 0;

    private int mNormalTextColor;

    private int mFocusedTextColor;


    public RobotoTextView(Context context) {
        this(context, null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before extractAttrs so that the swap stays off in edit mode, where no attributes are
        // read.
        setFocusedTextColor(INVALID_COLOR); // set invalid value for not change color
        extractAttrs(attrs);
        // Captured after the attributes are applied, so it holds the XML or style color. A release
        // always restores this captured value, even if setTextColor was called from elsewhere
        // later.
        mNormalTextColor = getCurrentTextColor();
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public void setFocusedTextColor(int color) {
        mFocusedTextColor = color;
    }

    private void extractAttrs(AttributeSet attrs) {
        // In layout preview (edit mode) the styled attributes and the custom typeface are skipped.
        if (!isInEditMode()) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Compound);
            setFocusedTextColor(array.getColor(R.styleable.Compound_colorFocused, INVALID_COLOR));
            Typeface t = ViewUtils.getTypeface(getContext(), attrs);
            if (t != null) {
                this.setTypeface(t);
            }
            array.recycle();
        }
    }

    /**
     * Set custom Typeface on View.
     *
     * @param font Font to set.
     */
    public void setCustomTypeface(Font font) {
        Typeface typeface = Font.Cache.getTypeface(font);
        if (typeface != null) {
            this.setTypeface(typeface);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // If this runs during the TextView constructor, the field still holds its default 0, so
        // the branch is skipped.
        if (mFocusedTextColor != INVALID_COLOR) {
            if (isPressed()) {
                setTextColor(mFocusedTextColor);
            } else {
                setTextColor(mNormalTextColor);
            }
        }
    }
}
