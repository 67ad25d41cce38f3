/*
 * Shows a photo gallery in a pager whose pages mirror the mImages list, with next and previous
 * arrows and a number indicator that all follow one cursor, mCurrentPosition. The arrow clicks
 * call nextImage and previousImage, while addImage, removeImage and setImages edit the list at or
 * around that cursor and then call updateGallery, which recomputes arrow visibility and makes
 * PhotoAdapter rebuild its pages. On creation, on setImages with no images and on removing
 * position 0, initCurrentPositionAndImage resets the cursor to 0 and appends a blank Image, so in
 * those cases the pager still has a page.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import taxi.gps.client.core.R;
import taxi.gps.client.core.data.Image;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.L;

public class GalleryPhotoView extends FrameLayout {
    /**
     * PhotoAdapter reads its pages and count straight from mImages, so a list change shows only
     * after updateGallery notifies the adapter.
     */
    private final PhotoAdapter mAdapter;
    private final List<Image> mImages;

    private NonSwipeableViewPager mPager;

    private ImageView mNextArrow;
    private ImageView mPrevArrow;
    private NumberIndicatorView mNumberIndicator;

    /**
     * Index of the shown image; init sets it to 0 and the arrow methods keep it between 0 and
     * mImages.size() - 1.
     */
    private int mCurrentPosition;
    /**
     * Caps the positions addImage may fill: it stores an image only while mCurrentPosition + 1 <=
     * 5, so indexes 0 to 4.
     */
    private static final int MAX_SIZE = 5;

    /**
     * Offset of one between an index and a count, e.g. position 2 is the third image, so nextImage
     * moves only while 2 + 1 < size.
     */
    private static final int INDEX_ADD_OPERATION_RESERVE = 1;

    /**
     * mImages and mAdapter must exist before init, which appends the first blank Image and hands
     * the adapter to the pager.
     */
    public GalleryPhotoView(Context c, AttributeSet attr) {
        super(c, attr);

        mImages = new ArrayList<>();
        mAdapter = new PhotoAdapter();

        init();
    }

    public GalleryPhotoView(Context c) {
        this(c, null);
    }

    public GalleryPhotoView(Context c, AttributeSet attr, int defStyle) {
        this(c, attr);
    }

    /**
     * Adds image to gallery at {@link taxi.gps.client.core.widget.GalleryPhotoView#mCurrentPosition},
     * replacing the image already stored there.
     *
     * @param image - a source of needed image
     */
    public final void addImage(final Image image) {
        if (image != null) {
            // Positions 5 and above store nothing, yet the log and updateGallery below still run.
            if (mCurrentPosition + INDEX_ADD_OPERATION_RESERVE <= MAX_SIZE) {
                if (mCurrentPosition < mImages.size()) {
                    // A non-null entry is overwritten, keeping the size; a null entry gets the new
                    // image inserted before it, shifting it up by one.
                    if (mImages.get(mCurrentPosition) != null) {
                        mImages.set(mCurrentPosition, image);

                    } else {
                        mImages.add(mCurrentPosition, image);
                    }
                } else {
                    mImages.add(mCurrentPosition, image);
                }


            }

            L.verbose("GalleryNavigation. addImage : [%s]", mCurrentPosition);
            // Refreshes arrows and pages only; the indicator count is set solely by setImages.
            updateGallery();
        }
    }

    /**
     * Removes an image at {@link taxi.gps.client.core.widget.GalleryPhotoView#mCurrentPosition}
     */
    public final void removeImage() {
        if (mCurrentPosition > -1) {
            mImages.remove(mCurrentPosition);

            // Removing the first image resets the cursor and appends a blank, e.g. [A, B, C] at 0
            // becomes [B, C, blank]; removing at position 2 of [A, B, C] gives [A, B] at position
            // 1.
            if (mCurrentPosition == 0) {
                initCurrentPositionAndImage();
            } else if (mCurrentPosition > 0) {
                mCurrentPosition--;
                displayNumberIndicator();
            }
            updateGallery();
            // Called after notifyDataSetChanged so the pager jumps to the cursor among the rebuilt
            // pages.
            mPager.setCurrentItem(mCurrentPosition);
        }
    }

    private final void nextImage() {
        if (mCurrentPosition + INDEX_ADD_OPERATION_RESERVE < mImages.size()) {
            mCurrentPosition++;
            displayNumberIndicator();

            // Only the arrows are refreshed, not the adapter, since the list is unchanged.
            analyzeNavigation();
            mPager.setCurrentItem(mCurrentPosition);
        }

        L.verbose("GalleryNavigation. nextImage : [%s]", mCurrentPosition);
    }

    private final void previousImage() {
        // Stops at position 0; unlike nextImage this also notifies the adapter through
        // updateGallery.
        if (mCurrentPosition - INDEX_ADD_OPERATION_RESERVE >= 0) {
            mCurrentPosition--;
            displayNumberIndicator();

            mPager.setCurrentItem(mCurrentPosition);
            updateGallery();
        }
    }

    /**
     * Returns gallery images
     *
     * @return a list of {@link taxi.gps.client.core.data.Image}
     */
    public final List<Image> getImages() {
        // Returns the live list, so a caller's edits skip updateGallery and show only after the
        // next edit made through this class.
        return mImages;
    }

    /**
     * Clears and puts current and new images in {@link taxi.gps.client.core.widget.GalleryPhotoView}.
     * At this case {@link taxi.gps.client.core.widget.GalleryPhotoView#mCurrentPosition} == 0.
     *
     * @param images - new array if images which would be displayed
     */
    public final void setImages(final List<Image> images) {
        // The new images are copied into this list, so later changes to the caller's list do not
        // reach the gallery.
        mImages.clear();

        if (!CollectionUtil.isEmpty(images)) {
            mImages.addAll(images);
            mNumberIndicator.initIndicators(images.size());
        }

        // An empty or null list leaves a single blank entry at position 0, with no dots.
        if (CollectionUtil.isEmpty(images)) {
            mNumberIndicator.initIndicators(0);
            initCurrentPositionAndImage();
        } else {
            mCurrentPosition = 0;
            displayNumberIndicator();
        }

        updateGallery();
        mPager.setCurrentItem(mCurrentPosition);
    }

    /**
     * The indicator is found before initCurrentPositionAndImage runs, or its
     * displayNumberIndicator call would do nothing.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gallery_photo_view, this);

        mNextArrow = (ImageView) findViewById(R.id.gallery_photo_view__next);
        mNextArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextImage();
            }
        });

        mPrevArrow = (ImageView) findViewById(R.id.gallery_photo_view__prev);
        mPrevArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previousImage();
            }
        });

        mPager = (NonSwipeableViewPager) findViewById(R.id.gallery_photo_view__pager);

        mNumberIndicator = (NumberIndicatorView) findViewById(R.id.gallery_photo_view__indicator);

        initCurrentPositionAndImage();

        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current page alive instead of recreating
        // them on every step.
        mPager.setOffscreenPageLimit(3);
        analyzeNavigation();
    }

    private final void initCurrentPositionAndImage() {
        // Yields 0 (-1 + 1); the blank Image is appended at the end, which is position 0 only when
        // the list is empty.
        mCurrentPosition = -1;

        mCurrentPosition += INDEX_ADD_OPERATION_RESERVE;
        displayNumberIndicator();

        mImages.add(new Image());
    }

    private boolean canAddEmptyImage() {
        boolean canAdd = true;

        if (!CollectionUtil.isEmpty(mImages)) {
            if (mImages.size() < MAX_SIZE) {
                for (final Image g : mImages) {
                    if (!g.isValid()) {
                        canAdd = false;
                        break;
                    }
                }
            } else {
                canAdd = false;
            }
        }

        return canAdd;
    }

    private void analyzeNavigation() {
        // At position 0 a valid photo shows only the next arrow; otherwise both arrows are hidden.
        if (mCurrentPosition == 0) {
            if (hasCurrentItemGotPhoto()) {
                displayNavigationContollers(Navigation.START);
            } else {
                displayNavigationContollers(Navigation.NONE);
            }
        } else if (mCurrentPosition + INDEX_ADD_OPERATION_RESERVE >= mImages.size()) {
            // The last position, e.g. 2 of 3 images since 2 + 1 >= 3, shows only the previous
            // arrow; positions between show both.
            displayNavigationContollers(Navigation.END);
        } else {
            displayNavigationContollers(Navigation.MIDDLE);
        }
    }

    /**
     * INVISIBLE keeps a hidden arrow's space so the other does not shift; NONE uses GONE to remove
     * both.
     */
    private void displayNavigationContollers(final Navigation navigation) {
        switch (navigation) {
            case START:
                mNextArrow.setVisibility(View.VISIBLE);
                mPrevArrow.setVisibility(View.INVISIBLE);
                break;

            case MIDDLE:
                mNextArrow.setVisibility(View.VISIBLE);
                mPrevArrow.setVisibility(View.VISIBLE);
                break;

            case END:
                mNextArrow.setVisibility(View.INVISIBLE);
                mPrevArrow.setVisibility(View.VISIBLE);
                break;
            case NONE:
                mNextArrow.setVisibility(View.GONE);
                mPrevArrow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * With getItemPosition returning POSITION_NONE, notifyDataSetChanged discards every page and
     * rebuilds it from mImages.
     */
    private void updateGallery() {
        analyzeNavigation();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the current item has gotten a valid {@link taxi.gps.client.core.data.Image}
     *
     * @return false if there are no images or <code>anItem.isValid() == false</code>
     */
    public final boolean hasCurrentItemGotPhoto() {
        if (CollectionUtil.isEmpty(mImages)) {
            return false;
        } else {
            final Image image = mImages.get(mCurrentPosition);
            return image.isValid();
        }
    }

    private void displayNumberIndicator() {
        if (mNumberIndicator != null) {
            mNumberIndicator.setIndicatorPosition(mCurrentPosition);
        }
    }

    private enum Navigation {
        START,
        END,
        MIDDLE,
        NONE
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(View collection, int position) {
            // Inflated without a parent and added to the pager by hand; the layout is returned as
            // the page key that isViewFromObject matches by identity.
            final FrameLayout layout = (FrameLayout) LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.item_gallery_photo_view, null);

            final PhotoView iv = (PhotoView) layout.findViewById(R.id.item_gallery_photo_view__img);
            iv.setImageWidthAsParent();
            iv.scaleImage();
            iv.setImage(mImages.get(position));
            iv.setNoPhotoDrawable(R.drawable.no_photo_auto);

            ((ViewPager) collection).addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
