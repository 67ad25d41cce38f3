package taxi.gps.client.core.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Route returned by ReserveOrder, drawn as a polyline through its segments.
 */
public class Routing {

    @SerializedName("Segments")
    private List<Segment> segments;

    public List<Segment> getSegments() {
        return segments;
    }
}
