package taxi.gps.client.core.util;

import android.location.Location;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;

import java.util.List;

import taxi.gps.client.core.data.Position;

/**
 * Map helpers: map view setup, zoom, distance and polygon tests.
 */
public final class MapUtil {

    /** Equator length in metres. */
    private static final double EQUATOR_LENGTH = 40075016.686;
    /** Tile size in dp the zoom levels are based on. */
    private static final int TILE_SIZE = 256;

    private MapUtil() {
        throw new AssertionError("Constructor is not allowed!");
    }

    /**
     * Common setup: OSM Mapnik tiles and no zoom buttons (zoom is by gestures).
     */
    public static void buildMapView(final MapView mapView) {
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setBuiltInZoomControls(false);
    }

    /**
     * The largest zoom level at which the screen width still covers the passed distance.
     *
     * @param screenWidthPx screen width in pixels
     * @param distance      distance in metres
     * @param density       display density
     */
    public static int calculateZoomLevel(final int screenWidthPx, final int distance, final float density) {
        final double widthDp = screenWidthPx / density;
        final int maxZoom = TileSourceFactory.MAPNIK.getMaximumZoomLevel();
        double metresPerDp = EQUATOR_LENGTH / TILE_SIZE;
        int zoom = 0;
        while (zoom < maxZoom && widthDp * metresPerDp / 2 >= distance) {
            metresPerDp /= 2;
            zoom++;
        }
        return zoom;
    }

    /**
     * The zoom level that shows both positions with the map centred on the first one.
     *
     * @return -1 if either position is null
     */
    public static int calculateZoomLevel(final Position center, final Position other,
                                         final int screenWidthPx, final float density) {
        if (center == null || other == null) {
            return -1;
        }
        final float distance = getDistance(center.getLatitude(), center.getLongitude(),
                other.getLatitude(), other.getLongitude());
        // The other point is at most half the screen width away from the centre.
        return calculateZoomLevel(screenWidthPx, (int) Math.ceil(2 * distance), density);
    }

    /**
     * @return the distance between the two points in metres
     */
    public static float getDistance(final double lat1, final double lng1, final double lat2, final double lng2) {
        final float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /**
     * Ray casting test: whether the point lies inside the polygon. False for an empty polygon.
     */
    public static boolean isInPolygon(final List<Position> polygon, final double lat, final double lng) {
        if (CollectionUtil.isEmpty(polygon)) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            final double latI = polygon.get(i).getLatitude();
            final double lngI = polygon.get(i).getLongitude();
            final double latJ = polygon.get(j).getLatitude();
            final double lngJ = polygon.get(j).getLongitude();
            if ((latI > lat) != (latJ > lat)
                    && lng < (lngJ - lngI) * (lat - latI) / (latJ - latI) + lngI) {
                inside = !inside;
            }
        }
        return inside;
    }
}
