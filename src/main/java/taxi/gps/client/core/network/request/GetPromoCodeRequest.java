package taxi.gps.client.core.network.request;

import com.google.gson.annotations.SerializedName;

/**
 * Asks the server to send a promo code by SMS to the phone.
 */
public class GetPromoCodeRequest extends BaseRequest {

    public GetPromoCodeRequest(String phone) {
        super();
        this.phone = phone;
    }

    @SerializedName("phone")
    private final String phone;
}
