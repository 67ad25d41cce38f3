package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.R;
import taxi.gps.client.core.data.Image;
import taxi.gps.client.core.util.CircleTransformation;
import taxi.gps.client.core.util.ImageConverter;
import taxi.gps.client.core.util.L;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;

/**
 * View for responsive displaying of photos from an encoded stream or a url
 * Logic : <br>
 * <li>Use {@link #setImage(Image)} passing an Image;
 * <li>OR use {@link #setNoPhotoDrawable(int)} and {@link #recycleImage()} to set view to no photo state
 */
public class PhotoView extends FrameLayout {

    /**
     * Cache for bitmaps decoded from streams
     */
    private static class ImageCache {
        /**
         * Capacity is counted in bytes through sizeOf, e.g. a 500x500 ARGB_8888 bitmap takes
         * 1,000,000 bytes, so about three fit.
         */
        private static final int MAX_CACHE_SIZE = 3 * 1024 * 1024; // 3MB
        private static ImageCache sInstance;

        /**
         * Created lazily on first use, and shared by every PhotoView.
         */
        public static ImageCache getInstance() {
            if (sInstance == null) {
                synchronized (ImageCache.class) {
                    if (sInstance == null) {
                        sInstance = new ImageCache();
                    }
                }
            }
            return sInstance;
        }

        private LruCache<String, Bitmap> mCache;

        private ImageCache() {
            mCache = new LruCache<String, Bitmap>(MAX_CACHE_SIZE) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value == null ? 0 : value.getByteCount();
                }
            };
        }

        public final void add(final String streamId, final Bitmap bitmap) {
            mCache.put(getKey(streamId), bitmap);
        }

        public final Bitmap load(final String streamId) {
            // Empty or null ids return null without touching LruCache, which throws on a null key.
            return TextUtils.isEmpty(streamId) ? null : mCache.get(getKey(streamId));
        }

        private final String getKey(final String streamId) {
            return streamId;
        }
    }

    /**
     * Definition of view state
     */
    private static enum State {
        NO_PICTURE, //image not found
        LOADING, //image is loading
        DOWNLOADED; //image downloaded, success
    }

    /**
     * Listener which can be used to receive callbacks when image is loaded
     */
    public static interface OnPhotoLoadListener {
        public void onPhotoLoaded();

        public void onNoPhotoLoaded();
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to its Target, so this listener
     * stays reachable as long as the view does.
     */
    private final Target mTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom loadedFrom) {
            // Only the inflated image view is shown; if it was never found, the result is dropped
            // and the state stays unchanged.
            if (PhotoView.this.mImgView != null) {
                mImgView.setImageBitmap(bitmap);
                displayContent(State.DOWNLOADED);
            }
        }

        @Override
        public void onBitmapFailed(final Drawable errorDrawable) {
            // A failed download shows the no-photo layout and fires onNoPhotoLoaded.
            displayContent(State.NO_PICTURE);
        }
    };

    private ProgressWheel mProgressView;
    private RelativeLayout mNoPhotoLayout;
    private boolean withProgress;
    private Image mImage;
    private DownloadableImageView mImgView;
    private OnPhotoLoadListener mListener;
    private ImageView mNoPhotoImageView;

    public PhotoView(final Context context) {
        this(context, null);
    }

    public PhotoView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate layout
        initView();

        // set some attributes
        extractAttributes(attrs);
    }

    public PhotoView(final Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Obtain bitmap from {@link ImageConverter} or the cache and display it
     *
     * @param bitmap If bitmap == null image recycle and show state no_photo
     */
    private final void setBitmap(final Bitmap bitmap) {
        // A null bitmap from the converter ends in the no-photo state, and mImage is cleared too.
        if (bitmap == null) {
            //nullifying images
            recycleImage();
        } else {
            mImgView.setImageBitmap(bitmap);
            displayContent(State.DOWNLOADED);
        }
    }


    public void scaleImage() {
        mImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void setImageWidthAsParent() {
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mImgView.setLayoutParams(params);
    }

    /**
     * {@see Picasso#load(String)}
     */
    private final void setUrl(final String url) {
        // Hides the image and, only if withProgress is set, shows the progress wheel until Picasso
        // calls back.
        displayContent(State.LOADING);
        if (mImgView.asCircle()) {
            L.verbose("PhotoView. asCircle");
            Picasso.with(getContext()).load(url).transform(new CircleTransformation()).into(mTarget);
        } else {
            L.verbose("PhotoView. not as Circle");
            Picasso.with(getContext()).load(url).into(mTarget);
        }
    }

    /**
     * Receive stream and set it to image view
     *
     * @param stream
     */
    private final void setStream(final String stream) {
        final Image image = mImage;
        displayContent(State.LOADING);

        // On a cache hit the bitmap is shown synchronously; on a miss it is decoded off the UI
        // thread and delivered back on it.
        if (ImageCache.getInstance().load(stream) == null) {
            AsyncExecutor.startTaskInCached(new ImageConverter(stream, AbstractApplication.buildUiMessage(new UICallback<Bitmap>() {
                @Override
                public void onUiThread(Bitmap bitmap) {
                    // recycleImage may have run while decoding; in that case the result is
                    // discarded and the view stays in the no-photo state. If another image was
                    // set meanwhile, the result is only cached and that image stays shown.
                    if (mImage == null) {
                        // image can be already reset
                        recycleImage();
                    } else {
                        // add bitmap to mem cache
                        if (bitmap != null) {
                            ImageCache.getInstance().add(stream, bitmap);
                        }
                        // show bitmap
                        if (mImage == image) {
                            setBitmap(bitmap);
                        }
                    }
                }
            })));
        } else {
            // load bitmap from cache
            setBitmap(ImageCache.getInstance().load(stream));

        }


    }

    public void withProgress(boolean withProgress) {
        this.withProgress = withProgress;
    }

    /**
     * Clear all bitmaps and set PhotoViewState to NO_PHOTO
     */
    public final void recycleImage() {
        // mImage is cleared first so that hasPhoto returns false and pending stream decodes
        // discard their result; a pending url download is cancelled.
        Picasso.with(getContext()).cancelRequest(mTarget);
        mImage = null;
        mImgView.setImageDrawable(null);
        displayContent(State.NO_PICTURE);
    }

    /**
     * Check for image or image source is specified for this view
     *
     * @return
     */
    public final boolean hasPhoto() {
        return mImage != null;
    }

    /**
     * Gets the photo specified
     *
     * @return
     */
    public final Image getImage() {
        return mImage;
    }

    /**
     * A url takes precedence over a stream; an image with neither shows the no-photo state.
     */
    public final void setImage(Image image) {
        // A url download still pending for the previous image must not show up for this one.
        Picasso.with(getContext()).cancelRequest(mTarget);
        mImage = image;
        if (mImage == null) {
            // This branch does not clear the current drawable the way recycleImage does.
            displayContent(State.NO_PICTURE);
        } else if (!TextUtils.isEmpty(mImage.getUrl())) {
            setUrl(mImage.getUrl());
        } else if (!TextUtils.isEmpty(mImage.getStream())) {
            setStream(mImage.getStream());
        } else {
            displayContent(State.NO_PICTURE);
        }
    }

    public final void setOnPhotoLoadListener(OnPhotoLoadListener mListener) {
        this.mListener = mListener;
    }

    public final void withCircle(boolean asCircle) {
        mImgView.setAsCircle(asCircle);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.photo_view, this);
        mImgView = (DownloadableImageView) findViewById(R.id.photo_view__img);
        mNoPhotoLayout = (RelativeLayout) findViewById(R.id.photo_view_no_photo_layout);
        mProgressView = (ProgressWheel) findViewById(R.id.photo_view__progress);
        mNoPhotoImageView = (ImageView) findViewById(R.id.photo_view_no_image);
        // Runs before any listener is set, so the initial no-photo state fires no callback.
        displayContent(State.NO_PICTURE);
    }

    /**
     * The listener is called for DOWNLOADED and NO_PICTURE only; LOADING never notifies it.
     */
    private void displayContent(final State state) {
        if (state == State.DOWNLOADED) {
            mImgView.setVisibility(View.VISIBLE);
            mNoPhotoLayout.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onPhotoLoaded();
            }
        } else if (state == State.LOADING) {
            mImgView.setVisibility(View.GONE);
            mNoPhotoLayout.setVisibility(View.GONE);
            if (withProgress) {
                mProgressView.setVisibility(View.VISIBLE);
            } else {
                mProgressView.setVisibility(View.GONE);
            }
        } else if (state == State.NO_PICTURE) {
            mProgressView.setVisibility(View.GONE);
            mImgView.setVisibility(View.GONE);
            mNoPhotoLayout.setVisibility(View.VISIBLE);
            if (mListener != null) {
                mListener.onNoPhotoLoaded();
            }
        }
    }

    private void extractAttributes(AttributeSet attrs) {
        // Views built in code with null attrs skip this step, so withProgress stays false and the
        // circle setting keeps whatever the image view had by default.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PhotoView);
            try {
                mImgView.setAsCircle(a.getBoolean(R.styleable.PhotoView_withCircle, false));
                withProgress(a.getBoolean(R.styleable.PhotoView_withProgress, true));
            } finally {
                // The TypedArray is recycled even if reading an attribute throws.
                a.recycle();
            }
        }
    }

    public final void setNoPhotoDrawable(@DrawableRes int res) {
        this.mNoPhotoImageView.setImageResource(res);
    }

}
