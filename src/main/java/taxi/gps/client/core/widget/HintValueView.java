/*
 * Lays out a hint above a value, with an optional circular icon on the left and a divider below,
 * filled from XML attributes or setters. init must run before extractAttributes, because the
 * attribute handling goes through the setters and needs the inflated child views; in the layout
 * editor the attributes are skipped. Each change to the icon's visibility is followed by
 * updateLayout, which matches the icon margin and hint padding to it.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import taxi.gps.client.core.R;
import taxi.gps.client.core.data.Image;
import taxi.gps.client.core.util.ViewUtils;

public class HintValueView extends RelativeLayout {
    private DownloadableImageView mImageView;

    private TextView mHintView;
    private TextView mValueView;

    private View mDividerView;

    public HintValueView(Context context) {
        this(context, null);
    }

    public HintValueView(Context context, AttributeSet attr) {
        super(context, attr);

        init();

        if (!isInEditMode()) {
            extractAttributes(attr);
        }

        updateLayout();
    }

    public HintValueView(Context context, AttributeSet attr, int defStyle) {
        this(context, attr);
    }

    /**
     * Set a hint at top of view
     *
     * @param text a hint text
     */
    public void setHint(final CharSequence text) {
        mHintView.setText(text);
    }

    /**
     * Set a value at center of view
     *
     * @param text a value text
     */
    public void setValue(final CharSequence text) {
        mValueView.setText(text);
    }

    /**
     * Sets visbility of a divider
     *
     * @param isVisible - if true divider will be displayed at bottom of {@link taxi.gps.client.core.widget.HintValueView}
     */
    public void setDividerVisibility(final boolean isVisible) {
        if (isVisible) {
            mDividerView.setVisibility(View.VISIBLE);
        } else {
            // GONE, not INVISIBLE, so a hidden divider takes no space.
            mDividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Set a downloably url to image that need be a icon on left from <code>value</code>. Icon will be downloaded by {@link taxi.gps.client.core.widget.DownloadableImageView#setUrl(String)}.
     * If url is empty the icon will be hided
     *
     * @param image a source of image or null
     */
    public void setImage(final Image image) {
        // A null Image or one without a URL hides the icon; otherwise DownloadableImageView
        // downloads it, cut as a circle because init calls setAsCircle(true).
        if (image == null || TextUtils.isEmpty(image.getUrl())) {
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setUrl(image.getUrl());
        }

        updateLayout();
    }

    /**
     * Set a drawable resource as an icon
     *
     * @param value - a resource identifier
     */
    public void setImage(@DrawableRes final int value) {
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageResource(value);
        updateLayout();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_hint_value, this);

        mHintView = (TextView) findViewById(R.id.view_hint);
        mValueView = (TextView) findViewById(R.id.view_value);
        mDividerView = findViewById(R.id.view_divider);
        mImageView = ((DownloadableImageView) findViewById(R.id.view_icon));
        mImageView.setAsCircle(true);
    }

    private void extractAttributes(final AttributeSet attr) {
        if (attr != null) {
            TypedArray array = getContext().obtainStyledAttributes(attr, R.styleable.HintValueView);
            Resources res = getResources();
            try {
                // -9 marks an unset attribute, so each value below is applied only when present.
                int id = array.getResourceId(R.styleable.HintValueView_hintText, -9);
                if (id != -9) {
                    setHint(res.getString(id));
                }

                id = array.getResourceId(R.styleable.HintValueView_valueText, -9);
                if (id != -9) {
                    setValue(res.getString(id));
                }

                id = array.getResourceId(R.styleable.HintValueView_hintTextSize, -9);
                if (id != -9) {
                    // The pixel size is divided by density because setTextSize(float) takes sp:
                    // e.g. 32 px at density 2.0 gives 16, matching a 16dp dimension when the font
                    // scale is 1.
                    mHintView.setTextSize(res.getDimensionPixelSize(id) / res.getDisplayMetrics().density);
                }

                id = array.getResourceId(R.styleable.HintValueView_valueTextSize, -9);
                if (id != -9) {
                    mValueView.setTextSize(res.getDimensionPixelSize(id) / res.getDisplayMetrics().density);
                }

                id = array.getResourceId(R.styleable.HintValueView_valueIcon, -9);
                if (id != -9) {
                    // setImage(int) already shows the icon and calls updateLayout.
                    setImage(id);
                }

                // A null typeface leaves the value's current typeface in place.
                final Typeface valueTpFace = ViewUtils.getTypefaceValue(getContext(), attr);
                if (valueTpFace != null) {
                    mValueView.setTypeface(valueTpFace);
                }
            } finally {
                array.recycle();
            }
        }
    }

    /**
     * Re-adds the centering and left rules each time; a visible icon gets a right margin and the
     * hint twice the margin as top padding (8 px gives 16 px), a hidden one no margin and the hint
     * padded by the margin alone.
     */
    private void updateLayout() {
        RelativeLayout.LayoutParams imageLayoutParams = (LayoutParams) mImageView.getLayoutParams();
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_view_hint_value);
        imageLayoutParams.addRule(CENTER_VERTICAL);
        imageLayoutParams.addRule(ALIGN_PARENT_LEFT);
        if (mImageView.getVisibility() == View.VISIBLE) {
            imageLayoutParams.setMargins(0, 0, margin, 0);
            mHintView.setPadding(0, margin * 2, 0, 0);
        } else {
            mHintView.setPadding(0, margin, 0, 0);
            imageLayoutParams.setMargins(0, 0, 0, 0);
        }
        // Setting the params back applies the edited margins and rules.
        mImageView.setLayoutParams(imageLayoutParams);
    }
}
