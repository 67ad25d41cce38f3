/*
 * Shows a horizontal row of dot images with one dot marked as selected. initIndicators must run
 * first: it rebuilds the children and stores the count that later bounds checks use.
 * setIndicatorPosition then stores the position, and display repaints every dot with the selected
 * or the non-selected drawable.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import taxi.gps.client.core.R;

public class NumberIndicatorView extends LinearLayout {
    private int mCurrentPosition;
    private int mNumberOfMaxIndicators;

    private float mTextSizeSelected;
    private float mTextSizeDefault;

    private float density;

    public NumberIndicatorView(final Context context){
        this(context, null);
    }

    public NumberIndicatorView(final Context context, final AttributeSet attrs){
        super(context, attrs);
        init();
    }

    /**
     * defStyle is ignored here and construction goes through the two-argument constructor.
     */
    public NumberIndicatorView(final Context context, final AttributeSet attrs, final int defStyle) {
        this(context, attrs);
    }

    private void init(){
        setOrientation(HORIZONTAL);

        final Resources res = getResources();
        density = res.getDisplayMetrics().density;

        // Dividing the pixel size by density turns it back into dp, e.g. 24 px at density 2 gives
        // 12.
        mTextSizeDefault = res.getDimensionPixelSize(R.dimen.text_size__small_plus)/density;
        mTextSizeSelected = res.getDimensionPixelSize(R.dimen.text_size__normal_plus)/density;
    }

    /**
     * Old dots are removed before the check, so a negative count still leaves the row empty before
     * throwing. A count of 0 gives an empty row.
     */
    public void initIndicators(final int maxNumOfIndicators){
        removeAllViews();
        if(maxNumOfIndicators < 0){
            throw new IllegalArgumentException("Max number of indicators should be positive value or 0!");
        }
        mNumberOfMaxIndicators = maxNumOfIndicators;
        setWeightSum(mNumberOfMaxIndicators);
        for (int i = 0; i<mNumberOfMaxIndicators; i++){
            addView(createDotView());
        }
    }

    public final void setIndicatorPosition(final int position){
        // A position equal to the count passes this check and leaves every dot unselected.
        if(position < 0 || position > mNumberOfMaxIndicators){
            throw new IllegalArgumentException("Position is out of bounds!");
        }
        mCurrentPosition = position;
        display();
    }

    /**
     * Each dot gets 5 dp of margin on both sides, e.g. 10 px each at density 2.
     */
    private final ImageView createDotView(){
        final ImageView imageView = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int)(5 * density);
        lp.rightMargin = (int)(5 * density);
        imageView.setLayoutParams(lp);
        return imageView;
    }

    private final void display(){
        if(mCurrentPosition < 0 || mCurrentPosition > mNumberOfMaxIndicators){
            throw new IllegalStateException("Current position is out of bounds!");
        }

        final int childCount = getChildCount();

        // There can be more children than the stored count only if views were added outside
        // initIndicators. Fewer children are accepted.
        if(childCount > mNumberOfMaxIndicators){
            throw new IllegalStateException("Number of childs does not match to the max number of indicators!");
        }

        for (int i = 0; i < childCount; i++){
            final ImageView indicator = (ImageView) getChildAt(i);
            if(i == mCurrentPosition){
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
            } else {
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            }
        }
    }
}
