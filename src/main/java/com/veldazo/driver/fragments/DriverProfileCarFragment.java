/*
 * Shows the driver's car details (model, number, color and photos) in read-only inputs and a
 * gallery, and rebuilds a Car from whatever those widgets currently hold. bindViews must run
 * first, because every other method uses the fields it fills. displayProfileInfo copies mProfile's
 * car into the widgets, and createCar reads them back while dropping invalid images. A loaded
 * bitmap is scaled, converted on a cached background executor, and its resulting string reaches
 * the gallery through mStreamCallback.
 */
package com.veldazo.driver.fragments;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.InputType;
import android.view.View;

import com.veldazo.driver.R;

import java.util.Iterator;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.data.Car;
import taxi.gps.client.core.data.Image;
import taxi.gps.client.core.fragments.base.BaseProfileFragment;
import taxi.gps.client.core.util.BitmapUtils;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.ImageConverter;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;
import taxi.gps.client.core.widget.GalleryPhotoView;
import taxi.gps.client.core.widget.TextInput;

public class DriverProfileCarFragment extends BaseProfileFragment {

    private TextInput mModelInput;
    private TextInput mNumberInput;
    private TextInput mColorInput;
    private GalleryPhotoView mCarGallery;

    /**
     * Receives the string produced by ImageConverter through the message built in
     * processAndDisplayLoadedBitmap, wraps it in a new Image and appends it to the gallery.
     */
    private final UICallback<String> mStreamCallback = new UICallback<String>() {
        @Override
        public void onUiThread(String stream) {
            final Image image = new Image();
            image.setStream(stream);
            mCarGallery.addImage(image);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment__driver_profile_car;
    }

    @Override
    protected void bindViews(View v) {
        mModelInput = (TextInput) v.findViewById(R.id.fragment__driver_profile_car__model_et);
        mModelInput.getEditText().setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        mModelInput.setFocusable(true);
        // All three inputs are disabled for editing, so their text only changes through
        // displayProfileInfo; createCar still reads whatever they show.
        mModelInput.setInputEnabled(false);

        mNumberInput = (TextInput) v.findViewById(R.id.fragment__driver_profile_car_number_et);
        mNumberInput.setInputEnabled(false);

        mColorInput = (TextInput) v.findViewById(R.id.fragment__driver_profile_car_color_et);
        mColorInput.setInputEnabled(false);

        mCarGallery = (GalleryPhotoView) v.findViewById(R.id.fragment__driver_profile_car_car_photo_view);
    }

    @Override
    protected void displayProfileInfo() {
        // With no profile or no car the widgets are left untouched, so they keep any earlier
        // contents.
        if (mProfile != null) {
            final Car car = mProfile.getCar();
            if (car != null) {
                mModelInput.setText(car.getModel());
                mColorInput.setText(car.getColor());
                mNumberInput.setText(car.getNumber());
                mCarGallery.setImages(car.getImages());
            }
        }
    }

    private void processAndDisplayLoadedBitmap(Bitmap bitmap) {
        // A null bitmap removes an image from the gallery instead of adding one.
        if (bitmap == null) {
            mCarGallery.removeImage();
        } else {
            // The bitmap is scaled to the height from getImageHeight before conversion, so the
            // converter only works on the reduced image.
            bitmap = BitmapUtils.scaleBitmap(bitmap, getImageHeight(), true);
            // The message targets mStreamCallback, so the converted string is handed back to it
            // once the background task finishes.
            final Message msg = AbstractApplication.buildUiMessage(mStreamCallback);
            ImageConverter task = new ImageConverter(bitmap, msg);
            AsyncExecutor.startTaskInCached(task);
        }
    }

    @Override
    public boolean validate() {
        return true;
    }

    /**
     * Converts the gallery height dimension to pixels and passes it through
     * calculateHeightPercentageOfScreen.
     */
    private int getImageHeight() {
        return BitmapUtils.calculateHeightPercentageOfScreen(getResources().getDimensionPixelSize(R.dimen.height_photo_gallery));
    }

    /**
     * Builds a new Car from the current input text and gallery images.
     */
    public final Car createCar() {
        final Car car = new Car();

        car.setModel(mModelInput.getText().toString());
        car.setNumber(mNumberInput.getText().toString());
        car.setColor(mColorInput.getText().toString());
        final List<Image> images = mCarGallery.getImages();

        if (CollectionUtil.isEmpty(images)) {
            car.setImages(null);
        } else {
            // Invalid images are removed from the list that getImages returned, through its
            // iterator, while walking it.
            for (final Iterator<Image> it = images.iterator(); it.hasNext(); ) {
                final Image image = it.next();
                if (!image.isValid()) {
                    it.remove();
                }
            }
            // Checked again after filtering: for example, two images that are both invalid leave
            // an empty list, and the car then gets null instead of an empty list.
            if (CollectionUtil.isEmpty(images)) {
                car.setImages(null);
            } else {
                car.setImages(images);
            }
        }
        return car;
    }
}
