package taxi.gps.client.core.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Generic status reply. On Error.ILLEGAL_OPERATION the order status carries the server's real
 * order status (an OrderStatus id).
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
