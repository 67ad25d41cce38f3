/*
 * A Gson-mapped, Serializable address whose fields come from snake_case JSON keys, with entrance
 * matched by its own field name. isValid sets the minimum content an address needs. formatAddress,
 * formatStreet and formatSearchStreets each combine the parts into a different one-line text, and
 * getValidCity supplies the city part.
 */
package taxi.gps.client.core.api2;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OSMAddress implements Serializable {

    @SerializedName("house_number")
    private String houseNumber;

    @SerializedName("road")
    private String road;


    @SerializedName("suburb")
    private String suburb;

    @SerializedName("state")
    private String state;

    @SerializedName("country")
    private String country;

    @SerializedName("city")
    private String city;

    @SerializedName("pedestrian")
    private String pedestrian;

    @SerializedName("monument")
    private String monument;

    /**
     * No SerializedName here, so Gson matches the JSON key "entrance" by the field name.
     */
    @Expose
    private String entrance;

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPedestrian() {
        return pedestrian;
    }

    public void setPedestrian(String pedestrian) {
        this.pedestrian = pedestrian;
    }

    public String getMonument() {
        return monument;
    }

    public void setMonument(String monument) {
        this.monument = monument;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public final boolean isValid() {
        // A road alone is enough. Without a road, a country plus a state or a city is needed; for
        // example, a city alone is invalid.
        return !TextUtils.isEmpty(road) || (!TextUtils.isEmpty(country) && (!TextUtils.isEmpty(state) || !TextUtils.isEmpty(city)));
    }

    /**
     * Does not check isValid. For example, road "Main St", house number "12" and entrance "2" give
     * "Main St 12, 2". A house number alone gives " 12" with a leading space.
     */
    public final String formatStreet() {
        final StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(road)) {
            builder.append(road);
        } else if (!TextUtils.isEmpty(suburb)) {
            builder.append(suburb);
        }

        if (!TextUtils.isEmpty(houseNumber)) {
            builder.append(" ").append(houseNumber);
        }

        if (!TextUtils.isEmpty(entrance)) {
            builder.append(", ").append(entrance);
        }

        return builder.toString();
    }

    public final String formatAddress() {

        String result;
        // An invalid address formats to an empty string instead of partial text.
        if (!isValid()) {
            result = "";
        } else {
            final StringBuilder builder = new StringBuilder();

            if (!TextUtils.isEmpty(monument)) {
                builder.append(monument).append(", ");
            }

            if (!TextUtils.isEmpty(pedestrian)) {
                builder.append(pedestrian).append(", ");
            }


            if (!TextUtils.isEmpty(road)) {
                builder.append(road);
            }


            if (!TextUtils.isEmpty(houseNumber)) {
                builder.append(" ").append(houseNumber);
            }


            // The state takes priority, and the city is used only when the state is empty.
            if (!TextUtils.isEmpty(state)) {
                builder.append(", ").append(state);
            } else if (!TextUtils.isEmpty(city)) {
                builder.append(", ").append(city);
            }
            if (!TextUtils.isEmpty(entrance)) {
                builder.append(", ").append(entrance);
            }

            // trim removes a leading space left when the road is empty but a house number follows.
            // The next step drops one trailing comma.
            result = builder.toString().trim();

            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
        }

        return result;
    }


    public final String getValidCity() {
        // Prefers the city, falls back to the state, and returns an empty string when both are
        // empty.
        return TextUtils.isEmpty(city) ? TextUtils.isEmpty(state) ? "" : state : city;
    }

    public final String formatSearchStreets() {
        String result = "";
        if (!TextUtils.isEmpty(road)) {
            // For example, city "Springfield", road "Main St" and number "12" give "Springfield
            // Main St 12". A road already containing "12" gives just "Main St 12". With neither
            // city nor state, the result starts with a space.
            result = !TextUtils.isEmpty(houseNumber) && !road.contains(houseNumber) ? (getValidCity() + " " + road + " " + houseNumber) : road;
        }

        return result;
    }

}
