/*
 * Gson model of the Restore reply: each field is bound to its capitalized JSON key and exposed by
 * a getter. Validity comes from noError in BaseResponse, not from which fields are present.
 */
package taxi.gps.client.core.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import taxi.gps.client.core.data.Benefits;
import taxi.gps.client.core.data.City;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Ticket;

/**
 * Ответ на сообщение "Restore": ticket, own profile, city, the order in progress (or null),
 * nearby profiles and benefits.
 */
public class RestoreResponse extends BaseResponse {

    @SerializedName("Ticket")
    private Ticket ticket;

    @SerializedName("Profile")
    private Profile profile;

    @SerializedName("City")
    private City city;

    /**
     * Null when Restore reports no order in progress.
     */
    @SerializedName("Order")
    private DriverAcceptedOrder order;

    @SerializedName("Profiles")
    private List<Profile> profiles;

    @SerializedName("Benefits")
    private Benefits benefits;

    public RestoreResponse() {
        super();
    }

    /**
     * A reply without an error counts as valid even when some keys are missing, and the getters
     * for those keys then return null.
     */
    public boolean isValid() {
        return noError();
    }

    public Ticket getTicket() {
        return ticket;
    }

    public Profile getProfile() {
        return profile;
    }

    public City getCity() {
        return city;
    }

    public DriverAcceptedOrder getOrder() {
        return order;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    public Benefits getBenefits() {
        return benefits;
    }
}
