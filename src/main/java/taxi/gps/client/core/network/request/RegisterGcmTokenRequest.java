/*
 * Request body that ties a push token to a ticket: the token string is wrapped in a nested Device
 * object, so the JSON nests it under "device" beside the top-level "token".
 */
package taxi.gps.client.core.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Ticket;

/**
 * Запрос для регистрации токена Gcm
 * 
 * 
 */
public class RegisterGcmTokenRequest extends BaseRequest {
    public RegisterGcmTokenRequest(Ticket token, String gcmToken) {
        super();
        this.token = token;
        device = new Device(gcmToken);
    }

    public static final String URL_REQUEST = "RegisterDevice";

    @SerializedName("token")
    private final Ticket token;
    @SerializedName("device")
    private final Device device;

    public static class Device {
        public Device(String udid) {
            super();
            this.udid = udid;
        }

        /**
         * This field has no SerializedName, so Gson uses the Java field name udid as the key.
         */
        private final String udid;

    }
}
