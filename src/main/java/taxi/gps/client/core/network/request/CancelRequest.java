/*
 * Request body pairing a ticket, serialized as "token", with an integer reason code under
 * "reason"; both fields are fixed at construction.
 */
package taxi.gps.client.core.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Ticket;

public class CancelRequest extends BaseRequest {
    public CancelRequest(Ticket ticket, int reason) {
        super();
        this.ticket = ticket;
        this.reason = reason;
    }

    @SerializedName("token")
    private final Ticket ticket;
    @SerializedName("reason")
    private final int reason;
}
