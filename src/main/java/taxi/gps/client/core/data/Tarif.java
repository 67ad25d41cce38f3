/*
 * Tarif holds four float rates read from the JSON keys City, Reservation, Outcity and Wait, and it
 * has getters only. Gson fills the fields directly, and any rate whose key is missing stays 0.0f.
 * Equality and hashing cover all four rates.
 */
package taxi.gps.client.core.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Tarif implements Serializable {

    /**
     * Type lists the four rate kinds. Nothing in this class links a constant to one of the
     * getters.
     */
    public static enum Type{
        WAIT, CITY, OUTCITY, RESERVE;
    }

    @SerializedName("City")
    private float city;

    @SerializedName("Reservation")
    private float reservation;

    @SerializedName("Outcity")
    private float outcity;

    @SerializedName("Wait")
    private float wait;

    public float getCity() {
        return city;
    }

    public float getReservation() {
        return reservation;
    }

    public float getOutcity() {
        return outcity;
    }

    public float getWait() {
        return wait;
    }

    /**
     * EqualsBuilder compares floats by their bit patterns, so the rates must match exactly; 0.0f
     * and -0.0f count as different.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.city).append(this.reservation).append(this.outcity).append(this.wait).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj instanceof Tarif) {
            Tarif other = (Tarif) obj;
            isEquals = new EqualsBuilder().append(this.city, other.city).append(this.reservation, other.reservation).append(this.outcity, other.outcity).append(this.wait, other.wait).isEquals();
        }
        return isEquals;
    }
}
