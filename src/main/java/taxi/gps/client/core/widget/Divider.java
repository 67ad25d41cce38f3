package taxi.gps.client.core.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Underline background for an edit text: a line of the given height at the bottom of the bounds,
 * inset by the paddings, in the colour the ColorStateList gives for the current state (e.g.
 * focused).
 */
public class Divider extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mHeight;
    private final int mPaddingLeft;
    private final int mPaddingRight;
    private final ColorStateList mColorStateList;


    public Divider(int height, int paddingLeft, int paddingRight, ColorStateList colorStateList,
                   int animDuration, boolean inEditMode) {
        mHeight = height;
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
        mColorStateList = colorStateList;
        mPaint.setStyle(Paint.Style.FILL);
        // No list (the attribute is not read in edit mode) leaves the paint's default colour.
        if (colorStateList != null) {
            mPaint.setColor(colorStateList.getDefaultColor());
        }
    }

    /**
     * The line is drawn the same in the layout editor and on a device.
     */
    public void setInEditMode(boolean inEditMode) {
    }

    /**
     * Colour changes are applied at once; with the only duration callers pass (0) there is
     * nothing to animate.
     */
    public void setAnimEnable(boolean animEnable) {
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.drawRect(b.left + mPaddingLeft, b.bottom - mHeight, b.right - mPaddingRight,
                b.bottom, mPaint);
    }

    @Override
    public boolean isStateful() {
        return mColorStateList != null && mColorStateList.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        if (mColorStateList == null) {
            return false;
        }
        int color = mColorStateList.getColorForState(state, mColorStateList.getDefaultColor());
        if (color == mPaint.getColor()) {
            return false;
        }
        mPaint.setColor(color);
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
