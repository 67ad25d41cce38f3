/*
 * Position holds a latitude/longitude pair that Gson maps from the keys "Latitude" and
 * "Longtitude". It can be built from an Android Location, from doubles or from decimal strings.
 * Equality and hashing compare both coordinates exactly, with no tolerance.
 */
package taxi.gps.client.core.data;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Position implements Serializable {

    private static final long serialVersionUID = 629918484251231492L;

    /**
     * The JSON key must stay spelled exactly as written for the coordinate to map.
     */
    @SerializedName("Longtitude")
    private double logntitude;

    @SerializedName("Latitude")
    private double latitude;

    /**
     * A null Location leaves both coordinates at 0.0.
     */
    public Position(Location location) {
        if (location != null) {
            this.latitude = location.getLatitude();
            this.logntitude = location.getLongitude();
        }
    }

    public Position(double lat, double lon) {
        latitude = lat;
        logntitude = lon;
    }

    /**
     * The arguments come latitude first, while toString prints longitude first. Double.parseDouble
     * throws NumberFormatException for non-numeric text and NullPointerException for null.
     */
    public Position(String lat, String lon) {
        latitude = Double.parseDouble(lat);
        logntitude = Double.parseDouble(lon);
    }

    public double getLongitude() {
        return logntitude;
    }

    public void setLongitude(double longitude) {
        this.logntitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public String toString() {
        return "Position [Longitude=" + logntitude + ", Latitude=" + latitude + "]";
    }

    /**
     * EqualsBuilder compares doubles by their bit patterns, so 0.0 and -0.0 are not equal and the
     * comparison is exact.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.logntitude).append(this.latitude).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;

        if (obj instanceof Position) {

            Position other = (Position) obj;
            isEquals = new EqualsBuilder().append(this.logntitude, other.logntitude).append(this.latitude, other.latitude).isEquals();
        }
        return isEquals;
    }
}
