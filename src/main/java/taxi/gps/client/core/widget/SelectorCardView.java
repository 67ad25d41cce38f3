/*
 * A clickable CardView that switches its background between a normal color and a pressed color as
 * its pressed state changes. Both colors default to white and gray. They can be replaced from a
 * ColorStateList given in the layout attributes, and drawableStateChanged applies whichever color
 * matches the current state.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import taxi.gps.client.core.R;

public class SelectorCardView extends CardView {

    private int colorNormal = Color.WHITE;
    private int colorPressed = Color.GRAY;


    public SelectorCardView(Context context) {
        this(context, null);
    }

    public SelectorCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SelectorCardView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void init(AttributeSet attrs) {
        // Without this the card would never enter the pressed state, and drawableStateChanged
        // would never pick colorPressed.
        setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Applied only on Lollipop and later, where CardView otherwise adds no padding for its
            // shadow.
            setUseCompatPadding(true);
        }
        extractAttributes(attrs);
    }

    private void extractAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SelectorCardView);
            try {
                ColorStateList color = array.getColorStateList(R.styleable.CardView_cardBackgroundColor);
                if (color != null) {
                    // stateNotNeeded is not a pressed state, so the list resolves to its
                    // non-pressed entry. For example, a list with pressed #CCCCCC and a default of
                    // #FFFFFF gives normal #FFFFFF and pressed #CCCCCC. A plain single color gives
                    // the same value for both, so pressing shows no change.
                    colorNormal = color.getColorForState(new int[] {android.R.attr.stateNotNeeded}, Color.WHITE);
                    colorPressed = color.getColorForState(new int[] {android.R.attr.state_pressed}, Color.GRAY);
                }
            } finally {
                // In finally, so the array is recycled even if reading the color list throws.
                array.recycle();
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every state change, so the background always follows the current pressed flag.
        if (isPressed()) {
            setCardBackgroundColor(colorPressed);
        } else {
            setCardBackgroundColor(colorNormal);
        }
    }
}
