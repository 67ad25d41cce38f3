package taxi.gps.client.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Converts between a Base64 image stream and a {@link Bitmap} off the UI thread. The result is
 * sent in {@link Message#obj}: a Bitmap for a stream, a stream for a Bitmap, null on failure.
 */
public class ImageConverter implements Runnable {

    private static final int JPEG_QUALITY = 90;

    private final String mStream;
    private final Bitmap mBitmap;
    private final Message mMessage;

    /**
     * Decodes the stream into a Bitmap.
     */
    public ImageConverter(final String base64Stream, final Message message) {
        mStream = base64Stream;
        mBitmap = null;
        mMessage = message;
    }

    /**
     * Encodes the bitmap into a stream (JPEG, Base64).
     */
    public ImageConverter(final Bitmap bitmap, final Message message) {
        mStream = null;
        mBitmap = bitmap;
        mMessage = message;
    }

    @Override
    public void run() {
        mMessage.obj = mBitmap == null ? decode(mStream) : encode(mBitmap);
        mMessage.sendToTarget();
    }

    private static Bitmap decode(final String stream) {
        if (stream == null) {
            return null;
        }
        try {
            final byte[] bytes = Base64.decode(stream, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            // not a Base64 stream
            return null;
        }
    }

    private static String encode(final Bitmap bitmap) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
