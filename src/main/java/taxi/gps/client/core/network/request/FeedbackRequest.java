package taxi.gps.client.core.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Ticket;

/**
 * Body of the end-of-order feedback. An empty message means "complete only". The ticket is set
 * just before sending.
 */
public class FeedbackRequest extends BaseRequest {

    public FeedbackRequest(int customerId, String message, int orderId) {
        super();
        this.customerId = customerId;
        this.message = message;
        this.orderId = orderId;
    }

    @SerializedName("token")
    private Ticket ticket;
    @SerializedName("CustomerId")
    private final int customerId;
    @SerializedName("Message")
    private final String message;
    @SerializedName("OrderId")
    private final int orderId;

    public String getMessage() {
        return message;
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }
}
