package taxi.gps.client.core.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Ticket;

/**
 * Body that pairs the ticket, sent as "token", with the edited profile sent as "profile".
 */
public class UpdateProfileRequest extends BaseRequest {

    public UpdateProfileRequest(Ticket token, Profile profile) {
        super();
        this.token = token;
        this.profile = profile;
    }

    @SerializedName("token")
    private final Ticket token;
    @SerializedName("profile")
    private final Profile profile;
}
