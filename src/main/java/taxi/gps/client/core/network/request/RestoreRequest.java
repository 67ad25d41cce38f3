/*
 * Authentication request body holding phone, promo code, service type, license and a coordinate
 * pair, with URL_POSTFIX naming its endpoint. Only serviceType can change after construction.
 */
package taxi.gps.client.core.network.request;

import com.google.gson.annotations.SerializedName;

/**
 * Запрос для аутентификации клиента.
 * 
 * 
 */
public class RestoreRequest extends BaseRequest {

    public static final String URL_POSTFIX = "Restore";

    public RestoreRequest(String phone, String promoCode, int serviceType,
            String license, float latitude, float longtitude) {
        super();
        this.phone = phone;
        this.promo = promoCode;
        this.serviceType = serviceType;
        this.license = license;
        this.latitude = latitude;
        this.longtitude = longtitude;
    }

    /**
     * в терминах апи - Email
     */
    @SerializedName("phone")
    private String phone;
    @SerializedName("promo")
    private String promo;
    /**
     * ServiceType and License use capitalized JSON keys, unlike the lower-case keys of the other
     * fields, so each key must match the server's spelling exactly.
     */
    @SerializedName("ServiceType")
    private int serviceType;
    @SerializedName("License")
    private final String license;
    @SerializedName("latitude")
    private final float latitude;
    /**
     * The JSON key is spelled longtitude; changing either the annotation or the spelling changes
     * the body the server receives.
     */
    @SerializedName("longtitude")
    private final float longtitude;

    /**
     * Exposes the phone value under the email name.
     */
    public String getEmail() {
        return phone;
    }

    public String getPromo() {
        return promo;
    }

    public String getLicense() {
        return license;
    }

    public int getServiceType() {
        return serviceType;
    }

    /**
     * serviceType is the only field with a setter; phone and promo are not final but have no
     * setters, and license and the coordinates are final.
     */
    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

}
