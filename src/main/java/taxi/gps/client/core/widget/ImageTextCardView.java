/*
 * Shows an image beside a text inside a SelectorCardView, inflating its own layout and taking
 * image, text and text color from the ImageTextCard XML attributes. init must run before
 * extractAttributes, since the attribute values are applied through setters that use the found
 * views.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import taxi.gps.client.core.R;

public class ImageTextCardView extends SelectorCardView {
    private ImageView mImageView;
    private TextView mTextView;

    public ImageTextCardView(Context context) {
        this(context, null);
    }

    public ImageTextCardView(Context context, AttributeSet attr) {
        super(context, attr);

        init();
        extractAttributes(attr);
    }

    public ImageTextCardView(Context context, AttributeSet attr, int defStyle) {
        this(context, attr);
    }

    public void setImage(@DrawableRes final int drawable) {
        mImageView.setImageResource(drawable);
    }

    /**
     * Set a text from resources.
     *
     * @param text - a text identifier
     */
    public void setText(@StringRes final int text) {
        // The int overload resolves its argument as a string resource; pass a CharSequence to set
        // literal text.
        mTextView.setText(getResources().getString(text));
    }

    /**
     * Set a plain text to view.
     *
     * @param text - a text that will set
     */
    public void setText(final CharSequence text) {
        mTextView.setText(text);
    }

    public void setTextColor(final int color) {
        mTextView.setTextColor(color);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_image_text_card, this);
        mImageView = (ImageView) findViewById(R.id.view_image_text_card_img);
        mTextView = (TextView) findViewById(R.id.view_image_text_card_text);
    }

    private void extractAttributes(final AttributeSet attr) {
        if (attr == null) {
            return;
        }

        //::IMAGE
        TypedArray array = getContext().obtainStyledAttributes(attr, R.styleable.ImageTextCard);

        try {
            // -9 marks an unset attribute; image and text are applied only when present.
            int id = array.getResourceId(R.styleable.ImageTextCard_cardImage, -9);

            if (id != -9) {
                setImage(id);
            }
            //::TEXT COLOR
            id = array.getResourceId(R.styleable.ImageTextCard_cardTextColor, R.color.text_primary);
            // The color is always applied: without the attribute, R.color.text_primary is used.
            setTextColor(getResources().getColor(id));
            //::TEXT
            id = array.getResourceId(R.styleable.ImageTextCard_cardText, -9);

            if (id != -9) {
                setText(id);
            }

        } finally {
            // Runs even if a lookup throws, so the TypedArray is always recycled.
            array.recycle();
        }
    }
}
