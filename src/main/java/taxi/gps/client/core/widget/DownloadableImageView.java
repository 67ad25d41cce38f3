package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import taxi.gps.client.core.R;
import taxi.gps.client.core.util.CircleTransformation;
import taxi.gps.client.core.util.L;

/**
 * Represents a extended {@link android.widget.ImageView} that could download contents from network and display it on itself.
 * Network loading managed with <a href="http://square.github.io/picasso/">Picasso</a> framework.
 */
public final class DownloadableImageView extends ImageView {

    /**
     * If true contents ({@link android.graphics.drawable.Drawable}) will be cutted as circle and rendered as {@link android.graphics.drawable.Drawable}
     */
    private boolean asCircle;

    /**
     * Passes null attributes, so extractAttributes returns at once and asCircle starts as false.
     */
    public DownloadableImageView(Context context) {
        this(context, null);
    }

    public DownloadableImageView(Context context, AttributeSet attr) {
        super(context, attr);
        extractAttributes(attr);
    }

    /**
     * defStyle is not passed on; the view is built exactly as with the two-argument constructor.
     */
    public DownloadableImageView(Context context, AttributeSet attr, int defStyle) {
        this(context, attr);
    }

    /**
     * Set is it should be cutted images as circles or not
     *
     * @param asCircle if true downloaded images will be displayed as circles
     */
    public void setAsCircle(final boolean asCircle) {
        // Only later setUrl calls are affected; an image already shown keeps its current shape.
        this.asCircle = asCircle;
    }

    /**
     * Get is it should be cutted images as circles or not
     *
     * @return true if downloaded images will be displayed as circles
     */
    public boolean asCircle() {
        return asCircle;
    }

    /**
     * Downloads image at specified <code>imageUrl</code> and place it into {@link taxi.gps.client.core.widget.DownloadableImageView}.
     * NOTE: if a the circled flag is true the {@link taxi.gps.client.core.util.CircleTransformation} will be applied.
     *
     * @param imageUrl - string represents png or jpg images
     * @see com.squareup.picasso.Picasso
     */
    public void setUrl(final String imageUrl) {
        // A null or empty URL starts no request and leaves the current image in place.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The circle branch skips fit(), so the transformation gets the image at its decoded
            // size; the other branch scales it to the view's bounds.
            if (asCircle) {
                Picasso
                        .with(getContext())
                        .load(imageUrl)
                        .transform(new CircleTransformation())
                        .into(this);
            } else {
                Picasso
                        .with(getContext())
                        .load(imageUrl)
                        .fit()
                        .into(this);
            }
        }


    }

    private void extractAttributes(final AttributeSet attr) {
        if (attr == null) {
            return;
        }

        // In the layout editor styled attributes are not read, so previews always use square
        // images.
        if (isInEditMode()) {
            return;
        }

        // The TypedArray must be recycled; the finally block does this even if reading throws.
        TypedArray array = getContext().obtainStyledAttributes(attr, R.styleable.DownloadableImageView);

        try {
            // An absent attribute gives false.
            asCircle = array.getBoolean(R.styleable.DownloadableImageView_asCircle, false);

            L.verbose("DownloadableImageView. use : [%s]", asCircle);

        } finally {
            array.recycle();
        }
    }
}
