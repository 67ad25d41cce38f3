/*
 * Request body sending a ticket under the JSON key "token" together with a position under
 * "position"; both are final, set once in the constructor and have no getters.
 */
package taxi.gps.client.core.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Ticket;

public class FindProfilesRequest extends BaseRequest {
    public FindProfilesRequest(Ticket token, Position position) {
        super();
        this.token = token;
        this.position = position;
    }

    @SerializedName("token")
    private final Ticket token;
    @SerializedName("position")
    private final Position position;
}
