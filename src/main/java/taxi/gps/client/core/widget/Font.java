package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.R;
import taxi.gps.client.core.util.L;

/**
 * Available fonts list. Every enum item <code>font</code> has a unique integer ID.
 * <p/>
 * The Roboto font is used in two styles:
 * <ul>
 * <li>regular - {@link taxi.gps.client.core.widget.Font#LIGHT}</li>
 * <li>bold - {@link taxi.gps.client.core.widget.Font#MEDIUM}</li>
 * </ul>
 */
public enum Font {
    /**
     * Ids must stay unique; findById returns the first enum item whose id matches.
     */
    LIGHT(2, R.raw.light),
    MEDIUM(6, R.raw.medium);

    private static final String DIR_TEMP = "/tmp";
    private static final String EXT_RAW = ".raw";

    private final int mResource;
    private final int mId;

    Font(int id, int resource) {
        mResource = resource;
        mId = id;
    }

    /**
     * Gets a unique font identifier
     *
     * @return a number that represents font style
     */
    public int getId() {
        return mId;
    }

    /**
     * Gets resource identifier of font
     *
     * @return a resource
     */
    public int getRawResource() {
        return mResource;
    }

    /**
     * Gets font item by its unique identifier
     *
     * @param id an id of font
     * @return a font with provided <code>id</code> if exists, otherwise returns {@link taxi.gps.client.core.widget.Font#LIGHT}
     */
    public static Font findById(final int id) {
        for (final Font font : values()) {
            if (font.getId() == id) {
                return font;
            }
        }

        // Unknown ids fall back to LIGHT; the result is never null.
        return LIGHT;
    }

    /**
     * Gets the typeface from the specified font style, loading it into the cache when needed.
     *
     * @param font needed typeface
     * @return a mannually loaded typeface
     */
    public static Typeface getTypeface(final Font font) {
        return Cache.getTypeface(font);
    }

    /**
     * Loads a {@link android.graphics.Typeface} by copying the raw resource to a temporary file
     *
     * @param cacheDir - a directory of application
     * @param res      - a resources to load raw data of typeface
     * @return a typeface or null
     */
    public Typeface loadTypefaceFromRaw(File cacheDir, Resources res) {
        // Typeface.createFromFile needs a file path, so the raw resource is copied to a file,
        // loaded and then deleted. A missing resource or an I/O error returns null.
        Typeface tmp = null;
        InputStream is = null;
        try {
            is = res.openRawResource(getRawResource());
            // The name joins directly onto the cache directory. For example,
            // "<cacheDir>/tmp1234.raw" is a file inside cacheDir, not in a tmp subfolder. The time
            // stamp keeps names apart for calls in different milliseconds.
            String outPath = cacheDir
                    + DIR_TEMP
                    + System.currentTimeMillis()
                    + EXT_RAW;
            int l = 0;
            byte[] buffer = new byte[is.available()];
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(outPath));

            while ((l = is.read(buffer)) > 0)
                bos.write(buffer, 0, l);

            bos.close();

            tmp = Typeface.createFromFile(outPath);

            // The copy is only needed for createFromFile and is removed once the typeface has been
            // built.
            new File(outPath).delete();

        } catch (Resources.NotFoundException e) {
            L.error("Could not find font in resources!");
            e.printStackTrace();

        } catch (IOException e) {
            L.error("Error reading in font!");
            e.printStackTrace();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    L.error("Error while closin input stream!");
                }
            }
        }

        return tmp;
    }

    /**
     * Returns the raw resource's available() byte count as the entry size, or 0 if an IOException
     * occurs.
     */
    public int getLengthOfTypeface(final Context ctx) {
        int length = 0;
        try {
            InputStream is = ctx.getResources().openRawResource(getRawResource());
            length = is.available();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return length;
    }

    /**
     * LRU cache with a 1 MB limit, with each entry weighed in bytes of its raw font resource. An
     * entry heavier than the limit is evicted as soon as it is put.
     */
    public static class Cache {
        private static final int MAX_CACHE_SIZE = 1024 * 1024; //1mb
        private static final LruCache<Font, Typeface> sCache = new LruCache<Font, Typeface>(MAX_CACHE_SIZE) {

            @Override
            protected int sizeOf(Font font, Typeface typeface) {
                // LruCache calls this on every put and removal, so the raw resource is opened each
                // time. The size is stable because it depends only on the font.
                return font.getLengthOfTypeface(AbstractApplication.getApp());
            }
        };


        private static void addTypeface(final Font font, final Typeface typeface) {
            sCache.put(font, typeface);
        }

        private static Typeface loadTypeface(final Font font) {
            // LruCache.put rejects null values. A failed load therefore throws
            // NullPointerException here instead of returning null.
            final Typeface typeface = font.loadTypefaceFromRaw(AbstractApplication.getApp().getCacheDir(), AbstractApplication.getRes());
            addTypeface(font, typeface);

            return typeface;
        }

        public static Typeface getTypeface(final Font font) {
            Typeface typeface = sCache.get(font);

            if (typeface == null) {
                typeface = loadTypeface(font);
            }

            return typeface;
        }
    }
}
