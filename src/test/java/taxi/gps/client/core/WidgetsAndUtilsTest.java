/*
 * Checks four core helpers directly. These are BitmapUtils.rotateBitmap against EXIF orientation
 * tags, the doubled size tags of ScalableTextAppearance, what the iterator of Text returns over
 * nested composites, and how the line limits of EllipsizingTextView change when default text
 * replaces ellipsized text. Native graphics mode gives real pixels for the photo test.
 */
package taxi.gps.client.core;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.view.View;

import com.veldazo.driver.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import taxi.gps.client.core.util.BitmapUtils;
import taxi.gps.client.core.util.composition.text.Text;
import taxi.gps.client.core.util.composition.text.TextComponent;
import taxi.gps.client.core.util.composition.text.TextItem;
import taxi.gps.client.core.util.textappearance.DefaultTextAppearance;
import taxi.gps.client.core.util.textappearance.ScalableTextAppearance;
import taxi.gps.client.core.widget.EllipsizingTextView;

/** Core widgets and utilities that no screen reaches on plain input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsAndUtilsTest {

    /** A photo turns by its EXIF orientation: an upright one not at all, 90 a quarter clockwise, 180 a half. */
    @Test
    public void photoTurnsByItsExifOrientation() throws Exception {
        // The temp JPEG only carries the EXIF tag. rotateBitmap reads the orientation from the
        // file and turns the separate 16x8 photo.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bitmap photo = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // A default Paint fills opaque black, so x 0 to 7 is black and x 8 to 15 is white.
        new Canvas(photo).drawRect(0, 0, 8, 8, new Paint()); // left half black
        // orientation, width after the turn, and a point of the black half after it
        int[][] cases = {{ExifInterface.ORIENTATION_NORMAL, 16, 2, 4}, {ExifInterface.ORIENTATION_ROTATE_90, 8, 4, 2},
                {ExifInterface.ORIENTATION_ROTATE_180, 16, 13, 4}};
        // For 90, the 16x8 photo becomes 8x16 and the black left half becomes the top half, so (4,
        // 2) is black. For 180, it moves to the right half, so (13, 4) is black.
        for (int[] c : cases) {
            // Each case reopens the file and rewrites its tag, so the orientation of the previous
            // case does not carry over.
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            Bitmap turned = BitmapUtils.rotateBitmap(file, photo);
            assertEquals("orientation " + c[0], c[1], turned.getWidth());
            assertEquals("orientation " + c[0], Color.BLACK, turned.getPixel(c[2], c[3]));
        }
    }

    @Test
    public void twoLevelSizeClosesBothTags() {
        // Each two-step size must nest its tag twice and close both in reverse order.
        assertEquals("<big><big>a</big></big>", new ScalableTextAppearance(ScalableTextAppearance.AppearanceSize.BIG_TWO).display("a"));
        assertEquals("<small><small>a</small></small>", new ScalableTextAppearance(ScalableTextAppearance.AppearanceSize.SMALL_TWO).display("a"));
    }

    /** A text two composites deep gives each of its parts once. */
    @Test
    public void nestedTextIteratesEachPartOnce() {
        Text outer = new Text(null), middle = new Text(null), inner = new Text(null);
        TextItem item = new TextItem(new DefaultTextAppearance(), "x");
        outer.add(middle);
        middle.add(inner);
        inner.add(item);
        List<TextComponent> parts = new ArrayList<>();
        for (Iterator<TextComponent> it = outer.createIterator(); it.hasNext(); ) {
            parts.add(it.next());
        }
        // The iterator goes depth first and returns each nested composite as well as the leaf, but
        // not outer itself.
        assertEquals(List.of(middle, inner, item), parts);
    }

    /** Default text after ellipsized text is shown unrestricted: all its lines, no minimum. */
    @Test
    public void defaultTextAfterEllipsizedTextIsUnrestricted() {
        EllipsizingTextView view = new EllipsizingTextView(Device.app());
        // After a one-line ellipsized text, a three-line default text measured at a fixed 500 px
        // width must lay out all three lines.
        view.setEllipsizedText("a b c", 1);
        view.setDefaultText("a\nb\nc");
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(3, view.getLineCount());
        // Ellipsized text limited to 3 lines must leave no minimum line count once default text
        // replaces it.
        view.setEllipsizedText("a b c", 3);
        view.setDefaultText("a");
        assertEquals(0, view.getMinLines());
    }
}
