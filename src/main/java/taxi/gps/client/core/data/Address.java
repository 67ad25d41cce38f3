/*
 * Pairs a Position with its text. There are no setters, so the values come either from the
 * constructor or from Gson filling the fields from the "Position" and "Description" keys.
 */
package taxi.gps.client.core.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A point plus its human-readable text. The description may be null.
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Position")
    private Position position;

    @SerializedName("Description")
    private String description;

    public Address(Position position, String description) {
        this.position = position;
        this.description = description;
    }

    public Position getPosition() {
        return position;
    }

    public String getDescription() {
        return description;
    }
}
