package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import taxi.gps.client.core.R;
import taxi.gps.client.core.util.ViewUtils;

/**
 * A widget to represent price.
 * Draws the given rouble and cent text separated with the currency description in a single line.
 * By default, the coin part text size is equal to the {@link PriceView#priceSize}.
 *
 * @see Font
 */

public class PriceView extends View {

    /**
     * Used to set/get maximum margins among description and coin elements.
     * Also used to set rubles price part and description part.
     */
    private final int mMargin = 8;
    /**
     * Reused on every draw so that onDraw does not allocate.
     */
    private Rect canvasBounds = new Rect();

    /**
     * Initial elements text sizes.
     * see {@link #textSizes}
     */
    private Rect[] textSizes = new Rect[4];

    private float screenDensity;
    private double price;

    /**
     * Given fields. {@link #rubles} is left part text.
     */
    private String rubles, coins;

    private int priceColor, currencyDescriptionColor;
    private float priceSize, currencyDescriptionSize;
    private int fullTextWidth = 0, maxTextHeight = 0, maxTextDescent = 0;

    /**
     * Initial coordinate points for text start drawing.
     */
    private float startX = 0, startY = 0;
    private TextPaint mPricePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint mCurrencyDescriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Defines separator between rouble price and coin parts.
     */
    private String currencyDescription = ".";

    /**
     * Defines coin for value part. E.g. rubble for 123.54
     */
    private String currencyDescriptionForCoins = "";

    public PriceView(final Context context) {
        this(context, null);
    }

    public PriceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mPricePaint.setTextAlign(Paint.Align.LEFT);
        mCurrencyDescriptionPaint.setTextAlign(Paint.Align.LEFT);

        // All four Rects must exist before extractAttrs, because every setter calls updateSizes.
        for (int i = 0; i <= 3; i++) {
            textSizes[i] = new Rect();
        }
        extractAttrs(attrs);
    }

    public PriceView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * Update text sizes and full text width and height.
     */
    private void updateSizes() {
        // The totals are reset because every setter calls this and would otherwise keep adding to
        // stale values.
        fullTextWidth = 0;
        maxTextHeight = 0;
        maxTextDescent = 0;
        mPricePaint.getTextBounds(rubles, 0, rubles.length(), textSizes[0]);
        mCurrencyDescriptionPaint.getTextBounds(currencyDescription, 0, currencyDescription.length(), textSizes[1]);
        mPricePaint.getTextBounds(coins, 0, coins.length(), textSizes[2]);
        mCurrencyDescriptionPaint.getTextBounds(currencyDescriptionForCoins, 0, currencyDescriptionForCoins.length(), textSizes[3]);
        for (Rect r : textSizes) {
            // Width counts each part's left bearing plus its glyph width, matching the translate
            // steps in onDraw.
            fullTextWidth += r.left + r.width(); // add left offset of text and the text itself
            if (r.height() > maxTextHeight) {
                maxTextHeight = r.height(); // get max height
            }
            // Rect.bottom is the extent below the baseline, so the largest value is the deepest
            // descent of any part.
            if (r.bottom > maxTextDescent) {
                maxTextDescent = r.bottom; // get max descent
            }
        }

    }

    private void extractAttrs(final AttributeSet attrs) {
        // In edit mode nothing is read and rubles stays null, which is why onDraw is also guarded.
        if (!isInEditMode()) {

            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PriceView);
            final Resources res = getResources();
            screenDensity = res.getDisplayMetrics().density;

            // setPrice must run before the other setters: they all call updateSizes, which
            // dereferences rubles and coins.
            setPrice(a.getFloat(R.styleable.PriceView_price, 0.0f));
            setPriceColor(a.getColor(R.styleable.PriceView_priceColor, Color.BLACK));
            setPriceSize(a.getDimension(R.styleable.PriceView_priceSize, 24.0f * screenDensity));
            // A missing attribute gives null, which the setter ignores, so the "." default stays.
            setCurrencyDescription(a.getString(R.styleable.PriceView_currencyDescription));
            setCurrencyDescriptionForCoins(a.getString(R.styleable.PriceView_currencyDescriptionForCoins));
            setCurrencyDescriptionColor(a.getColor(R.styleable.PriceView_currencyDescriptionColor, Color.BLACK));
            setCurrencyDescriptionSize(a.getDimension(R.styleable.PriceView_currencyDescriptionSize, 16.0f * screenDensity));


            final Typeface typeface = ViewUtils.getTypeface(getContext(), attrs);
            if (typeface != null) {
                setTypeface(typeface);
            }
            a.recycle();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (!isInEditMode()) {
            canvas.getClipBounds(canvasBounds);

            // This branch draws three parts with no margins; the empty coin description is never
            // drawn.
            if (".".equals(currencyDescription) && "".equals(currencyDescriptionForCoins)) { // only draw price
                startX = canvasBounds.width() / 2.0f - fullTextWidth / 2.0f;
                // Places the baseline so the text is centered vertically: half the view height
                // plus half the height above the baseline.
                startY = canvasBounds.height() / 2.0f + ((maxTextHeight - maxTextDescent) / 2.0f);
                // Each translate moves the canvas origin, so every later drawText at (0,0) starts
                // where the previous part ended.
                canvas.translate(startX, startY);
                canvas.drawText(rubles, 0, 0, mPricePaint); // 1 part
                canvas.translate(textSizes[0].left + textSizes[0].width(), 0); //we have 2 parts (rubles in the left and description)
                canvas.drawText(currencyDescription, 0, 0, mCurrencyDescriptionPaint); //2 part
                canvas.translate(textSizes[1].left + textSizes[1].width(), 0);
                canvas.drawText(coins, 0, 0, mPricePaint); //3 part
            } else if (".".equals(currencyDescription)) { // draw price with coins
                // One margin is added to the centering width for the single gap before the coin
                // description.
                startX = canvasBounds.width() / 2.0f - (fullTextWidth + mMargin * screenDensity) / 2.0f;
                startY = canvasBounds.height() / 2.0f + ((maxTextHeight - maxTextDescent) / 2.0f);
                canvas.translate(startX, startY);
                canvas.drawText(rubles, 0, 0, mPricePaint); // 1 part
                canvas.translate(textSizes[0].left + textSizes[0].width(), 0);
                canvas.drawText(currencyDescription, 0, 0, mCurrencyDescriptionPaint); //2 part
                canvas.translate(textSizes[1].left + textSizes[1].width(), 0);
                canvas.drawText(coins, 0, 0, mPricePaint); // 3 part
                canvas.translate(textSizes[2].left + textSizes[2].width() + mMargin * screenDensity, 0); // + default left margin
                canvas.drawText(currencyDescriptionForCoins, 0, 0, mCurrencyDescriptionPaint); //4 part

            } else { //draw everything
                // The 3.5 factor is the sum of the three gaps drawn below: 1 + 1.5 + 1 margins.
                startX = canvasBounds.width() / 2.0f - (fullTextWidth + mMargin * screenDensity * 3.5f) / 2.0f;
                startY = canvasBounds.height() / 2.0f + ((maxTextHeight - maxTextDescent) / 2.0f);
                canvas.translate(startX, startY);
                canvas.drawText(rubles, 0, 0, mPricePaint); // 1 part
                canvas.translate(textSizes[0].left + textSizes[0].width() + mMargin * screenDensity, 0); // + default left margin
                canvas.drawText(currencyDescription, 0, 0, mCurrencyDescriptionPaint); //2 part
                canvas.translate(textSizes[1].left + textSizes[1].width() + mMargin * screenDensity * 1.5f, 0); // + default left margin
                canvas.drawText(coins, 0, 0, mPricePaint); // 3 part
                canvas.translate(textSizes[2].left + textSizes[2].width() + mMargin * screenDensity, 0); // + default left margin
                canvas.drawText(currencyDescriptionForCoins, 0, 0, mCurrencyDescriptionPaint); //4 part

            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        int desiredWidth;
        // Height covers the tallest part plus the deepest descent, so descenders are not clipped.
        final int desiredHeight = maxTextHeight + maxTextDescent;

        // These branches must match those in onDraw, or the measured width differs from what gets
        // drawn.
        if (".".equals(currencyDescription) && "".equals(currencyDescriptionForCoins)) { // only draw price
            desiredWidth = fullTextWidth;
        } else if (".".equals(currencyDescription)) { // draw price with coins
            // mMargin is in dp: 8 at density 2 adds 16px.
            desiredWidth = (int) (fullTextWidth + mMargin * screenDensity);
        } else { //draw everything
            desiredWidth = (int) (fullTextWidth + 3.5f * mMargin * screenDensity);
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    public void setTypeface(final Font font) {
        final Typeface typeface = Font.Cache.getTypeface(font);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Set typeface for the price and currency description texts.
     *
     * @param typeface typeface
     */
    public void setTypeface(final Typeface typeface) {
        // Both paints share one typeface; sizes are always recomputed even if it did not change.
        if (mPricePaint.getTypeface() != typeface) {
            mPricePaint.setTypeface(typeface);
            mCurrencyDescriptionPaint.setTypeface(typeface);
        }
        updateSizes();
        requestLayout();
    }

    /**
     * Update price. Requests layout.
     *
     * @param price
     */
    public void setPrice(final double price) {
        this.price = price;
        // Rounded to whole cents first, e.g. 12.5 gives rubles "12" and coins "50", and 12.05
        // gives coins "05".
        this.rubles = String.valueOf(Math.round(price * 100) / 100);
        this.coins = String.format("%02d", Math.round(price * 100) % 100); // get first 2 numbers after dot
        updateSizes();
        requestLayout();
    }

    /**
     * Set color for the price.
     *
     * @param color
     */
    public void setPriceColor(final int color) {
        this.priceColor = color;
        mPricePaint.setColor(priceColor);
        updateSizes();
        // A color change does not change the text bounds, so a redraw is enough and no layout pass
        // is requested.
        invalidate();
    }

    /**
     * Set currency description. This is the text between rouble and coin parts.
     *
     * @param currencyDescription
     */
    public void setCurrencyDescription(final String currencyDescription) {
        // Null keeps the previous value, and the "." default selects the no-margin layouts in
        // onDraw and onMeasure.
        if (currencyDescription != null) {
            this.currencyDescription = currencyDescription;
            updateSizes();
            requestLayout();
        }
    }

    /**
     * Set coin for value part.
     *
     * @param currencyDescriptionForCoins
     */
    public void setCurrencyDescriptionForCoins(String currencyDescriptionForCoins) {
        // Null keeps the previous value; an empty string together with a "." separator draws the
        // price only.
        if (currencyDescriptionForCoins != null) {
            this.currencyDescriptionForCoins = currencyDescriptionForCoins;
            updateSizes();
            requestLayout();
        }
    }

    /**
     * Set price text size.
     *
     * @param priceSize
     */
    public void setPriceSize(final float priceSize) {
        this.priceSize = priceSize;
        mPricePaint.setTextSize(priceSize);
        updateSizes();
        requestLayout();
    }

    /**
     * Set currency description text size.
     *
     * @param currencyDescriptionSize
     */
    public void setCurrencyDescriptionSize(final float currencyDescriptionSize) {
        this.currencyDescriptionSize = currencyDescriptionSize;
        mCurrencyDescriptionPaint.setTextSize(currencyDescriptionSize);
        updateSizes();
        requestLayout();
    }

    public void setCurrencyDescriptionColor(final int currencyDescriptionColor) {
        this.currencyDescriptionColor = currencyDescriptionColor;
        mCurrencyDescriptionPaint.setColor(currencyDescriptionColor);
        updateSizes();
        invalidate();
    }

}
