package taxi.gps.client.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import taxi.gps.client.core.AbstractApplication;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public class BitmapUtils {
    private static final int MAX_DIMENSION = 1024;


    private BitmapUtils() {
        // NOP
    }

    /**
     * Decode URI to the Bitmap object.
     *
     * @param context {@link Context}
     * @param uri     to decode
     * @return {@link Bitmap}, null if the stream can't be read
     */
    public static Bitmap decodeUri(Context context, Uri uri) {
        Bitmap result = null;
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode. Either caught exception also
            // leaves the result null.
            Bitmap decoded = BitmapFactory.decodeStream(input);
            input.close();
            result = decoded;
        } catch (FileNotFoundException e) {
            // Unreadable source, null is returned
        } catch (IOException e) {
            // Unreadable source, null is returned
        }

        return result;
    }

    /**
     * Scale passed bitmap to new size, calculated by passed
     * percentage of screen height.
     *
     * @param src         to scale
     * @param percentage  is a % of screen height
     * @param fiilToWidth define if needs to scale bitmap by width
     * @return scaled {@link Bitmap}
     */
    public static Bitmap scaleBitmap(Bitmap src, int percentage, boolean fiilToWidth) {
        // Accepts 1 to 100 inclusive; 0 and anything outside that range throw.
        if (percentage <= 0 || percentage > 100) {
            throw new IllegalArgumentException("You must provide valid percentage value between [0, 100]");
        }

        // Multiply before dividing so integer division loses less. On a 1920 px screen, 25% gives
        // 480. Without fill, an 800x600 source becomes 800*480/600 = 640 wide, which keeps the
        // aspect ratio.
        int height = (AbstractApplication.getRes().getDisplayMetrics().heightPixels * percentage) / 100;
        int width = !fiilToWidth ? src.getWidth() * height / src.getHeight() : AbstractApplication.getRes().getDisplayMetrics().widthPixels;
        return Bitmap.createScaledBitmap(src, width, height, false);

    }

    /**
     * Rotate bitmap.
     *
     * @param file image file holding the EXIF data
     * @param src  to rotate
     * @return rotated {@link Bitmap}
     * @throws IOException if the EXIF data can't be read
     */
    public static final Bitmap rotateBitmap(File file, Bitmap src) throws IOException {

        // required to rotate the image from exif data.
        ExifInterface ei = new ExifInterface(file.getAbsolutePath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        int rotationAngle = 0;
        // ROTATE_90, ROTATE_180 and ROTATE_270 turn by 90, 180 and -90 degrees. Every other value,
        // including UNDEFINED and the NORMAL default, leaves the image upright.
        switch (orientation) {
            case ExifInterface.ORIENTATION_UNDEFINED:
                rotationAngle = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationAngle = -90;
                break;
            default:
                rotationAngle = 0;
                break;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);
        // Returns a rotated copy with filtering on, or an immutable src itself when no turn is
        // needed; src is not changed.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static int calculateHeightPercentageOfScreen(int height) {
        // Inverse of the height in scaleBitmap: 480 px on a 1920 px screen gives 25. Integer
        // division truncates.
        return (height * 100) / AbstractApplication.getRes().getDisplayMetrics().heightPixels;
    }
}
