package taxi.gps.client.core.data;

/**
 * One vertex of a route polyline. Same JSON keys as Position ("Latitude", "Longtitude").
 */
public class Segment extends Position {

    private static final long serialVersionUID = 1L;

    private Segment() {
        super(0, 0);
    }
}
