package taxi.gps.client.core.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Generic status reply, with the order status (an OrderStatus id) when the server sends one. An
 * error reply carries no data (HttpRequest reads "Data" only when ErrorCode is 0), so its order
 * status is 0.
 */
public class StatusResponse extends BaseResponse {

    @SerializedName("Status")
    private int orderStatus;

    public StatusResponse() {
        super();
    }

    public boolean isValid() {
        return noError();
    }

    public int getOrderStatus() {
        return orderStatus;
    }
}
